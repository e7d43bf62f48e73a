package com.bg.sdk.floatwin;

import com.bg.sdk.common.BGSession;

public class BGFloatWinManager {
    private static BGFloatWinManager instance;

    private BGFloatWinManager() {
    }

    public static BGFloatWinManager getInstance() {
        if (instance == null) {
            instance = new BGFloatWinManager();
        }
        return instance;
    }

    /**
     * Whether the red envelope is on, as the init data says.
     */
    public boolean isRedEnvelopeState() {
        return BGSession.getInitModel().getIs_red_envelope() == 1;
    }
}
