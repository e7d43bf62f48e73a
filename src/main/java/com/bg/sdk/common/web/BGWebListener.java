/*
 * Callback telling whether a web page finished loading, passed as load.
 */
package com.bg.sdk.common.web;

public interface BGWebListener {
    void onFinishWebLoad(boolean load);
}
