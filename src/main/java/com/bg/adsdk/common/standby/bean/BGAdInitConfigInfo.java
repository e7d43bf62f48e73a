package com.bg.adsdk.common.standby.bean;

/**
 * The ad standby config (Gson): the standby image's address, "" for none.
 */
public class BGAdInitConfigInfo {
    private String img_url = "";

    public String getImg_url() {
        return img_url;
    }
}
