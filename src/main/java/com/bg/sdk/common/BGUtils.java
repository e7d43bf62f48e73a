/*
 * Finds a resource id by type and name in the app's own package; Android gives 0 when none exists.
 */
package com.bg.sdk.common;

import android.content.Context;

public class BGUtils {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
