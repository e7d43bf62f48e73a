/*
 * Implements ITXApi by handing each call to BGSDK. On the way, it converts the union layer's order
 * and data entities into BGOrderInfo and BGDataEntity. Its channelInfo is "bg". Among the
 * lifecycle hooks, only onDestroy does work: it releases the user center and the user-agreement
 * window.
 */
package com.prisara.union.common;

import android.app.Activity;
import android.app.Application;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.ui.BGUserAgreePopWindow;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.prisara.union.entity.ITXDataEntity;
import com.prisara.union.entity.ITXOrderEntity;
import com.prisara.union.listener.ITXExitGameListener;
import com.prisara.union.listener.ITXInitListener;
import com.prisara.union.listener.ITXLoginListener;

/**
 * The SDK's own channel, used when no third-party channel is packaged: every call goes to BGSDK.
 */
public class ITXDefaultChannel extends ITXApi {

    public ITXDefaultChannel() {
        channelInfo = "bg";
    }

    @Override
    public void appInit(Application application) {
        BGSDK.appInit(application);
    }

    @Override
    public void mainInit(Activity activity, int screenOrientation, ITXInitListener initListener) {
        // screenOrientation is not passed on; BGSDK.init receives only the activity and the
        // listener.
        BGSDK.init(activity, initListener);
    }

    @Override
    public void login(ITXLoginListener loginListener) {
        BGSDK.login(loginListener);
    }

    @Override
    public void pay(ITXOrderEntity order) {
        // Copies the order field by field into a new BGOrderInfo. The currency arrives as "CNY"
        // unless the game set another value on ITXOrderEntity.
        BGSDK.pay(new BGOrderInfo().setTradeNo(order.getTradeNo()).setRoleName(order.getRoleName()).setMoney(order.getMoney())
                .setRoleId(order.getRoleId()).setProductName(order.getProductName()).setRoleLevel(order.getRoleLevel())
                .setServerId(order.getServerId()).setServerName(order.getServerName()).setProductValue(order.getProductValue())
                .setNotifyUrl(order.getNotifyUrl()).setPayFrom(order.getPayFrom()).setCustom(order.getCustom())
                .setCurrency(order.getCurrency()));
    }

    @Override
    public void loginOut() {
        BGSDK.loginOut();
    }

    @Override
    public void exit(ITXExitGameListener exitListener) {
        BGSDK.exit(exitListener);
    }

    @Override
    public void reportData(ITXDataEntity data) {
        // Copies the data type and role fields one by one. Role fields the game left unset arrive
        // as null and replace BGDataEntity's empty-string defaults.
        BGSDK.dataUpload(BGDataEntity.create().setDataType(data.getDataType()).setRoleName(data.getRoleName())
                .setRoleId(data.getRoleId()).setRoleLevel(data.getRoleLevel()).setServerId(data.getServerId())
                .setServerName(data.getServerName()));
    }

    @Override
    public void extraEvent() {
        // The extra event opens the user center, passing an empty string.
        BGUserCenterManager.getInstance().showUserCenter("");
    }

    @Override
    public void onDestroy() {
        // Releases the user center and the user-agreement window when the activity is destroyed.
        BGUserCenterManager.getInstance().onDestory();
        BGUserAgreePopWindow.getInstance().onDestroy();
    }
}
