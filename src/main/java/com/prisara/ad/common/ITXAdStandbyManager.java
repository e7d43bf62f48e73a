package com.prisara.ad.common;

import com.bg.adsdk.common.standby.BGAdConfig;
import com.bg.adsdk.common.standby.BGStandbyHelper;

/**
 * Joins the activity lifecycle to BGStandbyHelper for the ad activities BGAdConfig lists.
 */
public class ITXAdStandbyManager {
    private static ITXAdStandbyManager instance;

    private ITXAdStandbyManager() {
    }

    public static ITXAdStandbyManager getInstance() {
        if (instance == null) {
            instance = new ITXAdStandbyManager();
        }
        return instance;
    }

    private boolean isAd(String clsName) {
        return BGAdConfig.getInstance().getClsNameList().contains(clsName);
    }

    // An ad activity was created: it gets the standby mask and is muted.
    public void updateCurClassName(String clsName) {
        if (isAd(clsName)) {
            BGStandbyHelper.getInstance().start();
        }
    }

    // The game is back: its standby mask goes.
    public void removeMaskView(String clsName) {
        if (!isAd(clsName)) {
            BGStandbyHelper.getInstance().onDestroy(true);
        }
    }

    // An ad activity stopped: the sound comes back.
    public void pause(String clsName) {
        if (isAd(clsName)) {
            BGStandbyHelper.getInstance().setStreamVolumeMute(false);
        }
    }
}
