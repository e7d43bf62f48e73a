/*
 * Holds process-wide ad settings behind a lazily created instance: an init config, a pop config
 * and a list of activity class names that BGStandbyHelper compares with the current activity's
 * local class name. Each getter builds an empty bean or list when its field is null and keeps it,
 * so the getters never return null, even after a setter stores null.
 */
package com.bg.adsdk.common.standby;

import com.bg.adsdk.common.standby.bean.BGAdInitConfigInfo;
import com.bg.adsdk.common.standby.bean.BGAdPopConfigInfo;

import java.util.ArrayList;

public class BGAdConfig {

    /**
     * Filled through an instance initializer; entries are fully qualified activity class names and
     * are matched by exact string equality, so any difference in the name means no match.
     */
    ArrayList<String> clsNameList = new ArrayList<String>() {
        {
            add("com.sigmob.sdk.base.common.AdActivity");
            add("com.mbridge.msdk.reward.player.MBRewardVideoActivity");
            add("com.qq.e.ads.RewardvideoPortraitADActivity");
            add("com.baidu.mobads.sdk.api.MobRewardVideoActivity");
            add("com.kwad.sdk.api.proxy.app.KsRewardVideoActivity");
            add("com.kwad.sdk.api.proxy.app.FeedDownloadActivity");
            add("com.bytedance.sdk.openadsdk.activity.base.TTFullScreenExpressVideoActivity");
            add("com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity");
        }
    };

    //单例
    public static BGAdConfig instance;
    private BGAdConfig (){}
    /**
     * Created on the first call; the public instance field can also be read directly and is null
     * until then.
     */
    public static BGAdConfig getInstance() {
        if (instance == null) {
            instance = new BGAdConfig();
        }
        return instance;
    }

    private BGAdInitConfigInfo adConfig;

    /**
     * With nothing set, a default bean is created and kept, so later calls share that same object.
     */
    public BGAdInitConfigInfo getAdConfig() {
        if(adConfig==null){
            adConfig =new BGAdInitConfigInfo();
        }
        return adConfig;
    }

    public void setAdConfig(BGAdInitConfigInfo adConfig) {
        this.adConfig = adConfig;
    }

    /**
     * 可配置开屏
     */
    private BGAdPopConfigInfo popConfig;

    public BGAdPopConfigInfo getPopConfig() {
        if(popConfig==null){
            popConfig =new BGAdPopConfigInfo();
        }
        return popConfig;
    }

    public void setPopConfig(BGAdPopConfigInfo popConfig) {
        this.popConfig = popConfig;
    }

    public ArrayList<String> getClsNameList() {
        if(clsNameList==null){
            clsNameList=new ArrayList<>();
        }
        return clsNameList;
    }

    public void setClsNameList(ArrayList<String> clsNameList) {
        this.clsNameList = clsNameList;
    }


}
