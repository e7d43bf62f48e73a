/*
 * On the first init call, posts the device params to the hot-fix URL, parses the reply's "patches"
 * array with Gson and downloads the patches one at a time into files/hotfix, each file named by
 * its md5. The chain of download callbacks carries the index and a list of finished patches; once
 * the index passes the end, that list of local paths is saved through BGSPHelper. A failed query
 * logs and stops, while a failed patch is logged and skipped.
 */
package com.bg.sdk.common.hotfix;

import android.app.Application;

import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches the patch list, downloads each patch into the app's files dir and stores the list of
 * local files. Loading the patches into the runtime is left to the device.
 */
public class BGHotFixManager {
    private static final BGHotFixManager INSTANCE = new BGHotFixManager();
    /**
     * Set by the first init so later calls return at once; nothing resets it.
     */
    private boolean started;

    public static BGHotFixManager getInstance() {
        return INSTANCE;
    }

    public void init(final Application application) {
        if (started) return;
        started = true;
        // This runs before the channel's appInit: the request's device params need the context.
        if (BGSession.getApplicationContext() == null) {
            BGSession.setApplicationContext(application);
        }
        BGHttp.post(BGUrl.BG_URL_HOT_FIX, BGParamsHelper.deviceParams(), false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                JSONObject data = (JSONObject) params.get(BGHttp.DATA);
                JSONArray patches = data == null ? null : data.optJSONArray("patches");
                // A non-200 code and a missing array both end the flow here, so
                // saveAndUpdateHotFixPathInfo is not called for this run.
                if (!"200".equals(code) || patches == null) {
                    BGLog.e("热更新查询失败：" + params.get(BGHttp.MSG));
                    return;
                }
                List<Patch> list = new BGGsonUtil().fromJson(patches.toString(), new TypeToken<List<Patch>>() {
                }.getType());
                download(application, list, 0, new ArrayList<Patch>());
            }
        });
    }

    /** Downloads the patches one after another, then stores the ones that arrived. */
    private void download(final Application application, final List<Patch> patches, final int index, final List<Patch> done) {
        // With three patches, indexes 0, 1 and 2 download and index 3 saves done; an empty list
        // saves an empty list at once.
        if (index >= patches.size()) {
            BGSPHelper.saveAndUpdateHotFixPathInfo(done);
            return;
        }
        final Patch patch = patches.get(index);
        File file = new File(new File(application.getFilesDir(), "hotfix"), patch.getMd5());
        BGHttp.download(patch.getFile(), file.getPath(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> params, String code) {
                if ("200".equals(code)) {
                    // A new Patch keeps the md5 but holds the local path reported by the download
                    // in place of the server URL.
                    done.add(new Patch().setMd5(patch.getMd5()).setFile((String) params.get("file_path")));
                } else {
                    BGLog.e("补丁下载失败：" + patch.getFile());
                }
                // Recursing from the callback whatever the result keeps the downloads sequential
                // and makes sure the final save runs.
                download(application, patches, index + 1, done);
            }
        });
    }
}
