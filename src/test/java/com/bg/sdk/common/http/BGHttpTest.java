/*
 * Checks the parameters BGParamsHelper.deviceParams builds, and how BGHttp posts, signs, reports
 * failures, downloads and uploads against the test server. call() starts a post, or a download
 * when params is null, then blocks until the listener gives a code and returns {map, code}. Static
 * helper state and the itx_key param are restored in finally blocks.
 */
package com.bg.sdk.common.http;

import android.os.Build;

import com.bg.h5.SdkTestBase;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelperTest;
import com.prisara.union.ITXUnionSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device params requests start from, and BGHttp against the stand-in. */
public class BGHttpTest extends SdkTestBase {
    private static final String LOG = "/v2/report/log";

    /** Posts (or with a null params map downloads url to file) and waits for the listener: {map, code}. */
    private static Object[] call(String url, Map<String, String> params, List<File> files, File file) throws Exception {
        final Object[] got = new Object[2];
        BGSDKListener listener = new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String code) {
                got[0] = map;
                got[1] = code;
            }
        };
        if (params == null) BGHttp.download(url, file.getPath(), listener);
        else BGHttp.post(url, params, files, false, listener);
        // Only the code slot is watched, so the reply counts as arrived once a code is set.
        await("reply of " + url, () -> got[1] != null);
        return got;
    }

    private static Map<String, String> lastRequest(String path) {
        List<Map<String, String>> list = server.requests(path);
        // Throws IndexOutOfBoundsException if the server recorded no request for the path.
        return list.get(list.size() - 1);
    }

    @Test
    public void deviceParamsLayersInOrderWithoutNullsAndSendTempOnce() throws Exception {
        final Map<String, String> fromListener = new HashMap<>();
        fromListener.put("package_version", "L");
        fromListener.put("manufacturer", "L");
        fromListener.put("board", "L");
        fromListener.put("x_null", null);
        BGParamsHelper.setExtendParamsListener(new BGParamsHelper.ExtendParamsListener() {
            @Override
            public Map<String, String> getSpecialExtParams() {
                return fromListener;
            }
        });
        BGParamsHelper.addExtendParams("board", "E");
        BGParamsHelper.addExtendParams("x_ext", "E");
        BGParamsHelper.addTempParams("x_ext", "T");
        // The layering checked below works like this. Listener values fill keys the device does
        // not set, so manufacturer stays Build.MANUFACTURER. Extend params override the listener
        // (board is E). Temp params override extend params for one call. A null value comes out as
        // "".
        try {
            Map<String, String> p = BGParamsHelper.deviceParams();
            assertEquals("1001", p.get("ad_position_id"));
            assertEquals("L", p.get("package_version"));
            assertEquals(Build.MANUFACTURER, p.get("manufacturer"));
            assertEquals("E", p.get("board"));
            assertEquals("T", p.get("x_ext"));
            assertEquals("", p.get("x_null"));
            assertEquals(ITXUnionSDK.VERSION, p.get("tx_sdk_version"));
            assertEquals(ITXUnionSDK.VERSION, BGParamsHelper.getSDKVersion());
            // The second call gives E, so the temp value was used once and then dropped.
            assertEquals("E", BGParamsHelper.deviceParams().get("x_ext"));
        } finally {
            BGParamsHelper.setExtendParamsListener(null);
            // The two extend keys are removed through the private map, since no remover is used
            // here and the static state would reach other tests.
            Field f = BGParamsHelper.class.getDeclaredField("extendParams");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).keySet().removeAll(Arrays.asList("board", "x_ext"));
        }
    }

    @Test
    public void signIsMd5OfSortedPairsWithoutNullsAndKeyIsHiddenInLog() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        // The null-valued key must be left out of both the request and the signature.
        params.put("n", null);
        setParam("itx_key", "k-secret");
        try {
            assertEquals("200", call(BGUrl.BG_URL_LOG, params, null, null)[1]);
        } finally {
            setParam("itx_key", null);
        }
        Map<String, String> got = lastRequest(LOG);
        // Rebuilds the signed string from the recorded request: keys sorted, each written as
        // key=value& with sign skipped. sign must be the MD5 of that string as 32 lower-case hex
        // digits.
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(got).entrySet()) {
            if (!e.getKey().equals("sign")) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        assertEquals("a=1&b=2&itx_key=k-secret&", s.toString());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        // %032x keeps the leading zeros that a plain hex conversion would drop.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), got.get("sign"));

        // No log line may contain the key's value, and at least one must show it masked as ***.
        boolean hidden = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains("k-secret"));
            hidden |= item.msg.contains("\"itx_key\":\"***\"");
        }
        assertTrue(hidden);
        // Once itx_key is cleared, new requests no longer carry it.
        call(BGUrl.BG_URL_LOG, new HashMap<String, String>(), null, null);
        assertFalse(lastRequest(LOG).containsKey("itx_key"));
    }

    @Test
    public void nonJsonReplyGives802AndFailedRequestItsCode() throws Exception {
        // A reply that is not JSON gives 802. A failed request gives its HTTP status, with the
        // server's message under BGHttp.MSG.
        server.replyRawNext(LOG, "<html>busy</html>");
        assertEquals("802", call(BGUrl.BG_URL_LOG, new HashMap<String, String>(), null, null)[1]);
        server.failNext(LOG, 500);
        Object[] failed = call(BGUrl.BG_URL_LOG, new HashMap<String, String>(), null, null);
        assertEquals("500", failed[1]);
        assertEquals("failed by test", ((Map<?, ?>) failed[0]).get(BGHttp.MSG));
    }

    @Test
    public void downloadWritesFileAndUploadSendsFilesUnderFileKey() throws Exception {
        server.addPatch("m", "dl.bin", "patch bytes".getBytes(StandardCharsets.UTF_8));
        File file = new File(app().getCacheDir(), "dl/dl.bin");
        Object[] got = call(BGUrl.DOMIN + "/patch/dl.bin", null, null, file);
        assertEquals("200", got[1]);
        // A download reports its target path under file_path.
        assertEquals(file.getPath(), ((Map<?, ?>) got[0]).get("file_path"));
        assertEquals("patch bytes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        Map<String, String> params = new HashMap<>();
        // fileKey names the part the file is uploaded under, and the server records the file's
        // content under that name.
        params.put("fileKey", "avatar");
        assertEquals("200", call(BGUrl.BG_URL_LOG, params, Collections.singletonList(file), null)[1]);
        assertEquals("avatar", lastRequest(LOG).get("fileKey"));
        assertEquals("patch bytes", server.files().get("avatar"));
    }
}
