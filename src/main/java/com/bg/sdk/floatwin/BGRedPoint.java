package com.bg.sdk.floatwin;

/**
 * Which user center entries carry a red point.
 */
public class BGRedPoint {
    public boolean recommend;
    public boolean coupont;
    public boolean customer;
    public boolean find;
    public boolean news;
    public boolean user;
    public boolean vip;
    public boolean gift_package;
}
