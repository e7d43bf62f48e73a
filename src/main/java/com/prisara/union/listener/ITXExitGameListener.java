/*
 * Callback for ITXApi.exit; it receives an untyped result object.
 */
package com.prisara.union.listener;

public interface ITXExitGameListener {
    void onExitFinish(Object object);
}
