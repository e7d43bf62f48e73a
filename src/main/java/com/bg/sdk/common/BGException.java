package com.bg.sdk.common;

public class BGException {

    /** Logs a failed request and returns its code for the caller to pass on. */
    public static String netWorkFail(String url, String code, String response) {
        BGLog.e("网络请求失败 url:" + url + " code:" + code + " 返回:" + response);
        return code;
    }
}
