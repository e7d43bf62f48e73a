/*
 * Reads the channel params lazily into one static Properties; any key that is missing or
 * unreadable gives "".
 */
package com.bg.sdk.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The channel params: assets/itx_params.properties (plain key=value), read once.
 */
public class BGCHParams {
    private static Properties params;

    public static String getParams(String key) {
        // Before appInit sets the context nothing loads and "" comes back, so a later call tries
        // again; a failed load keeps the empty Properties and is not retried.
        if (params == null && BGSession.getApplicationContext() != null) {
            params = new Properties();
            try {
                InputStream in = BGSession.getApplicationContext().getAssets().open("itx_params.properties");
                params.load(new InputStreamReader(in, "UTF-8"));
                in.close();
            } catch (Exception e) {
                BGLog.e("读取渠道参数失败：" + e);
            }
        }
        return params == null ? "" : params.getProperty(key, "");
    }
}
