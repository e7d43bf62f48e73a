package com.bg.h5;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGUrl;
import com.bg.stub.StubServer;
import com.bg.stub.StubSocket;
import com.prisara.union.ITXUnionSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: the stand-in server (one per test JVM) receives every BGHttp call, and the app is created
 * lazily after the domain is replaced, so no request leaves loopback.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class SdkTestBase {
    protected static StubServer server;
    private static StubSocket socket;

    @Before
    public void startApp() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start();
        }
        BGUrl.REPLACE_DOMIN = server.url();
        // Singletons outlive a test in Robolectric's sandbox: start each test from a fresh app state.
        ITXUnionSDK.isInit = false;
        BGSession.setLoginInfo(null);
        BGSession.setUserInfo(null);
        BGSession.setInitModel(null);
        for (String name : new String[]{"com.bg.sdk.common.ui.BGUserAgreePopWindow", "com.bg.sdk.common.ui.BGWebview",
                "com.bg.sdk.usercenter.BGUserCenterManager", "com.bg.sdk.common.ui.BGToastView"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        app();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static StubSocket socket() {
        if (socket == null) {
            socket = new StubSocket();
            socket.start();
        }
        return socket;
    }

    /** The H5 shell as Android starts it: created, started, resumed and shown. */
    protected static BGH5GameActivity startShell() {
        return Robolectric.buildActivity(BGH5GameActivity.class).create().start().resume().visible().get();
    }

    /** Runs the main looper (where HTTP callbacks land) until the condition holds, at most 10 s. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the main looper's clock on, running what was posted with a delay. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sets a channel param in BGCHParams' loaded params (null removes it); returns the old value or "". */
    protected static String setParam(String key, String value) throws Exception {
        BGCHParams.getParams(key);
        java.lang.reflect.Field field = BGCHParams.class.getDeclaredField("params");
        field.setAccessible(true);
        java.util.Properties params = (java.util.Properties) field.get(null);
        Object old = value == null ? params.remove(key) : params.setProperty(key, value);
        return old == null ? "" : (String) old;
    }

    protected static Activity mainActivity() {
        return BGSession.getMainActivity();
    }
}
