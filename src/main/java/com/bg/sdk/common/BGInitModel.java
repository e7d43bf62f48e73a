/*
 * Holds the init reply's switches and urls. BGSDK.init fills it from JSON, and
 * BGSession.getInitModel hands it out, empty before init. Keys missing from the reply leave an int
 * at 0 and a string at null.
 */
package com.bg.sdk.common;

/**
 * The init reply's data (read with Gson; fields are named as the JSON keys).
 */
public class BGInitModel {
    /**
     * The switches stay ints as the server sends them, and a 0 looks the same as a missing key.
     */
    private int is_h5_game, is_recommend, is_find, is_gift_package, is_news, is_coupon, is_vip, is_discount, is_red_envelope;
    private String h5_game_url, float_ex_url, float_icon_url, router, user_url, customer_url, recommend_url, find_url;
    private String gift_package_url, news_url, coupon_url, vip_url, discount;

    public int getIs_h5_game() { return is_h5_game; }
    public String getH5_game_url() { return h5_game_url; }
    public String getFloat_ex_url() { return float_ex_url; }
    /**
     * float_icon_url and router can be set from code but have no getter here.
     */
    public void setFloat_icon_url(String float_icon_url) { this.float_icon_url = float_icon_url; }
    public void setRouter(String router) { this.router = router; }
    /**
     * Resets router to "", not to null.
     */
    public void resetRouterStatus() { router = ""; }
    public String getUser_url() { return user_url; }
    public String getCustomer_url() { return customer_url; }
    public int getIs_recommend() { return is_recommend; }
    public String getRecommend_url() { return recommend_url; }
    public int getIs_find() { return is_find; }
    public String getFind_url() { return find_url; }
    public int getIs_gift_package() { return is_gift_package; }
    public String getGift_package_url() { return gift_package_url; }
    public int getIs_news() { return is_news; }
    public String getNews_url() { return news_url; }
    public int getIs_coupon() { return is_coupon; }
    public String getCoupon_url() { return coupon_url; }
    public int getIs_vip() { return is_vip; }
    public String getVip_url() { return vip_url; }
    public int getIs_discount() { return is_discount; }
    public String getDiscount() { return discount; }
    public int getIs_red_envelope() { return is_red_envelope; }
}
