/*
 * Callback pair for logout results; ITXSession can hold one instance of it.
 */
package com.prisara.union.listener;

public interface ITXLoginOutListener {
    void loginOutSuccess(Object object);

    void loginOutFail(Object object);
}
