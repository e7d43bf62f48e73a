/*
 * Callback for ITXApi.mainInit; it receives an untyped object when initialization ends.
 */
package com.prisara.union.listener;

public interface ITXInitListener {
    void onInitFinish(Object object);
}
