/*
 * Lays a full-window standby view over the main activity's decor view while an ad runs, mutes the
 * music stream and removes the view when it is tapped. start() posts its work to the main handler.
 * After a reset, the first view it adds is kept as the game mask and later ones as ad masks, so
 * onDestroy(true) and onDestroy(false) remove different views. currentActivity is remembered only
 * when the main activity's class is in BGAdConfig's list. clearActivity() finishes that activity
 * if its class is still listed; otherwise it removes both masks and reports code "200" to the
 * listener.
 */
package com.bg.adsdk.common.standby;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bg.adsdk.common.hepler.BGFramesAnimationHelper;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.helper.BGUIHelper;

import java.lang.ref.WeakReference;

public class BGStandbyHelper {

    private WeakReference<Activity> currentActivity;
    /**
     * Holds whether the music stream was already muted when it was sampled; while true,
     * setStreamVolumeMute changes nothing.
     */
    private boolean defaultStreamVolume;
    /**
     * -1 means the mute state has not been sampled since the last reset; start() samples it once
     * and moves this to 0.
     */
    private int isGetStreamVolume=-1;
    /**
     * True until start() runs, and true again after the mask is tapped.
     */
    private boolean isFinishStandby=true;
    private boolean isAddGameMask=false;
    /**
     * A single drawable id that takes priority over resIds in start(); -1 means unset.
     */
    private int resId=-1;
    private int[] resIds;
    private BGSDKListener listener;
    private View gameMaskView;
    private View adMaskView;
    //单例
    private static BGStandbyHelper instance;
    private BGStandbyHelper() {
    }

    public static BGStandbyHelper getInstance() {
        if (instance == null) {
            synchronized (BGStandbyHelper.class){
                if (instance == null) {
                    instance = new BGStandbyHelper();
                }
            }
        }
        return instance;
    }

    public void setListener(BGSDKListener listener) {
        this.listener = listener;
    }

    public boolean isFinishStandby() {
        return isFinishStandby;
    }

    /**
     * 设置待机图
     */
    public  void  setGameMaskView(int resId){
        this.resId=resId;
    }

    /**
     * 设置待机图序列
     */
    public  void  setGameMaskView(int[] resIds){
        this.resIds=resIds;
    }

    /**
     * 设置背景动画
     * @param view
     */
    private  void setImageViewBackground(View view,int[] ids){
        // The view must be an ImageView, or the cast throws ClassCastException.
        new BGFramesAnimationHelper((ImageView) view , ids, 500).start();
    }
    /**
     * 设置背景动画
     */
    private  void setImageViewBackground(View view,String[] strs){
       new BGFramesAnimationHelper((ImageView) view , strs, 500).start();
    }




    /**
     * 开始待机
     */
    public void start() {
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Samples the mute state only on the first start after a reset, so a mute applied
                // by this helper is not taken for the user's own setting.
                if(isGetStreamVolume==-1){
                    isGetStreamVolume++;
                    AudioManager audioManager = (AudioManager) BGSession.getMainActivity().getSystemService(Context.AUDIO_SERVICE);
                     defaultStreamVolume=audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
                }
                if(isFinishStandby){
                    isFinishStandby=false;
                }
                //清除广告用Activity
                clearActivity();

                //移除待机页
                onDestroy(false);
                //获取到当前窗口视图
                ViewGroup windowView=(ViewGroup) BGSession.getMainActivity().getWindow().getDecorView();
                //构建待机页面view
                View maskView = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_splash_view"), null);
                //添加点击监听
                maskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clearActivity nulls currentActivity whenever its activity is still
                        // reachable. The finish callback below therefore fires on every tap,
                        // except when a stored weak reference has already been cleared.
                        BGStandbyHelper.this.reset();
                        BGStandbyHelper.this.clearActivity();

                        if (currentActivity == null) {
                            if (listener != null) {
                                listener.onFinish(null,"200");
                            }
                            onDestroy(true);
                        }
                    }
                });
                //判断是否有待机资源
                if (resId != -1) {
                    // A set drawable id wins; the frame sequence is used only when no id is set.
                    View imageView = maskView.findViewById(BGUIHelper.ID("bg_imageview"));
                    imageView.setBackgroundResource(resId);
                } else if (resIds != null) {
                    View imageView = maskView.findViewById(BGUIHelper.ID("bg_imageview"));
                    setImageViewBackground(imageView, resIds);
                }
                // The URL check is independent of the local resources, so a local image and a
                // remote one can both be applied to the same view.
                if(BGAdConfig.getInstance().getAdConfig().getImg_url().length()>0){
                    View imageView = maskView.findViewById(BGUIHelper.ID("bg_imageview"));
                    BGImageHelper.loadImage(BGAdConfig.getInstance().getAdConfig().getImg_url(),imageView);
                }
                //判断是否添加过待机页面  游戏层或者广告层  设置相应view
                if(!isAddGameMask){
                    // The first mask after a reset becomes the game mask. Each further start()
                    // before a reset adds an ad mask, which takes the place of the one removed by
                    // onDestroy(false) earlier in this task.
                    isAddGameMask=true;
                    //优先置顶
                    maskView.bringToFront();
                    gameMaskView=maskView;
                    windowView.addView(maskView);
                }else{
                    adMaskView=maskView;
                    windowView.addView(maskView);
                }

                // Has no effect when the music stream was already muted at sampling time.
                setStreamVolumeMute(true);
                //保持屏幕常亮
                BGSession.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                //保存当前窗体
                if (BGAdConfig.getInstance().getClsNameList().contains(BGSession.getMainActivity().getLocalClassName())) {
                    // Only listed ad activity classes are remembered; the weak reference does not
                    // keep the activity from being collected.
                    currentActivity = new WeakReference<>(BGSession.getMainActivity());
                }
            }
        });
    }

    //重置数据
    private  void reset(){
        // resIds is not cleared, so a frame sequence set once stays in use across standby cycles
        // unless a drawable id is set again.
        isFinishStandby=true;
        isAddGameMask=false;
        resId=-1;
        isGetStreamVolume=-1;
    }

    /**
     * 销毁待机
     * @param isRemoveGame  false移除广告页待机页面 true 移除游戏页待机页面
     */
    public void onDestroy(boolean isRemoveGame) {
        //获取当前窗体视图
        ViewGroup windowView=(ViewGroup) BGSession.getMainActivity().getWindow().getDecorView();
        // The mask fields keep their views after removal, so a repeated call passes the same view
        // again.
        if(isRemoveGame){
            //移除游戏待机页面
            windowView.removeView(gameMaskView);
        }else{
            //移除广告待机页面
            windowView.removeView(adMaskView);
        }

    }

    /**
     * 控制系统声音  解除/开启静音
     */
    public void setStreamVolumeMute(boolean isMute) {
        // Skips both muting and unmuting when the stream was already muted at sampling, so the
        // user's own mute is left as it is.
        if(defaultStreamVolume){
            return;
        }
        AudioManager audioManager = (AudioManager) BGSession.getMainActivity().getSystemService(Context.AUDIO_SERVICE);
        int direction = isMute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE; // 控制的方向:ADJUST_MUTE 静音；ADJUST_UNMUTE 解除静音
        int flags = 0; // 不显示音量界面
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, flags);
    }

    public void clearActivity() {
        // Works only while the referenced activity still exists; a cleared weak reference leaves
        // currentActivity set.
        if (currentActivity != null && currentActivity.get() != null) {
            //判断Activity是否广告用Activity
            String localClassName = currentActivity.get().getLocalClassName();
            if (BGAdConfig.getInstance().getClsNameList().contains(localClassName)) {
                currentActivity.get().finish();
            } else {
                // A remembered activity whose class is no longer listed is not finished. Instead,
                // both masks are removed and the listener gets code "200".
                onDestroy(false);
                onDestroy(true);
                if (listener != null) {
                    listener.onFinish(null,"200");
                }
            }
            currentActivity.clear();
            currentActivity = null;
        }
    }

}
