/*
 * Gives the current Unix time in whole seconds, dropping the milliseconds.
 */
package com.bg.sdk.common.helper;

public class BGTimeHelper {

    public static long getTimestampForSecond() {
        return System.currentTimeMillis() / 1000;
    }
}
