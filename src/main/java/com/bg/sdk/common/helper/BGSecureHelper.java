package com.bg.sdk.common.helper;

import com.bg.sdk.common.BGCHParams;

public class BGSecureHelper {

    /** The channel's request key ("itx_key" in the channel params), "" when none. */
    public static String getKey() {
        return BGCHParams.getParams("itx_key");
    }
}
