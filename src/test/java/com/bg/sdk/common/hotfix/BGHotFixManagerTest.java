/*
 * Checks that BGHotFixManager.init queries the hot-update endpoint, downloads each listed patch
 * into files/hotfix under its md5, and stores the patch list. It also checks that a repeated init
 * does not query again. The private started flag is reset by reflection first, because an earlier
 * init in this JVM has already set it.
 */
package com.bg.sdk.common.hotfix;

import com.bg.h5.SdkTestBase;
import com.bg.sdk.common.helper.BGSPHelper;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Loading the stored patches into the runtime is the device's part and is not followed here. */
public class BGHotFixManagerTest extends SdkTestBase {
    private static final String HOT = "/v2/util/hotUpdate";

    @Test
    public void initFetchesDownloadsAndStoresPatchesOnce() throws Exception {
        // appInit's own init fetched once in this JVM; let it land before counting.
        await("the app's own patch query", () -> server.requests(HOT).size() >= 1);
        // The count is taken after the earlier query has landed, so exactly one new query can be
        // measured.
        int before = server.requests(HOT).size();
        byte[] bytes = "dex bytes".getBytes(StandardCharsets.UTF_8);
        server.addPatch("md5one", "one.dex", bytes);
        Field started = BGHotFixManager.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(BGHotFixManager.getInstance(), false);

        BGHotFixManager.getInstance().init(app());
        BGHotFixManager.getInstance().init(app());
        await("the patch list stored", () -> !BGSPHelper.loadHotFixPathInfo().isEmpty());
        assertEquals(before + 1, server.requests(HOT).size());
        String file = null;
        for (Patch patch : BGSPHelper.loadHotFixPathInfo()) {
            if (patch.getMd5().equals("md5one")) file = patch.getFile();
        }
        // The file is named after the md5, not after the served name, and holds the served bytes.
        assertEquals(app().getFilesDir() + "/hotfix/md5one", file);
        assertArrayEquals(bytes, Files.readAllBytes(Paths.get(file)));
    }
}
