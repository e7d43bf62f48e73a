package com.bg.adsdk.common.standby.bean;

/**
 * The configurable splash popup's config (Gson); the first commit reads none of its fields.
 */
public class BGAdPopConfigInfo {
}
