/*
 * Checks that starting the H5 shell activity through create, start, resume and visible builds its
 * screen. The singleton WebView fills the content view, the window is full screen, both JavaScript
 * bridges are registered on the WebView, and a bitmap splash is set as its background.
 */
package com.bg.h5;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BGH5GameActivityStartTest extends SdkTestBase {
    @Test
    public void startsFullScreenWebViewWithBridgesAndSplash() {
        BGH5GameActivity activity = startShell();
        WebView webView = BGH5InvokeJs.getInstance().getWebView();
        // Child 0 of the content root means the WebView was added directly there, not inside
        // another layout.
        assertEquals(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shadowOf(webView).getJavascriptInterface(BGH5JsInterface.INTERFACE_NAME) instanceof BGH5JsInterface);
        assertNotNull(shadowOf(webView).getJavascriptInterface("BiguoSDK"));
        assertTrue(webView.getBackground() instanceof BitmapDrawable);
    }
}
