/*
 * Sends signed requests and file downloads through BigunHttp and turns the results into maps
 * handed to a BGSDKListener. A post first swaps the base domain when BGUrl.REPLACE_DOMIN is set.
 * It then adds itx_key and an MD5 sign to the caller's params and builds a JSON or file-upload
 * Request. The callback logs the exchange with the key masked and routes to requestSuccess or
 * requestFail, which dismiss the BGLoading dialog before reporting. The map the listener receives
 * is keyed by the MSG and DATA constants, plus code on success.
 */
package com.bg.sdk.common.http;

import com.bg.sdk.common.BGException;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGSecureHelper;
import com.bg.sdk.common.ui.BGLoading;
import com.bigun.http.BigunHttp;
import com.bigun.http.IHttpListener;
import com.bigun.http.Request;
import com.bigun.http.RequestType;
import com.bigun.http.Response;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BGHttp {
    /**
     * Keys under which requestSuccess and requestFail place the server payload and message in the
     * map given to the listener.
     */
    public static final String DATA = "data";
    public static final String MSG = "msg";

    /**
     * Delegates with no files, so the request type stays JSON.
     */
    public static void post(String url, Map<String,String> params, boolean shouldLoading, BGSDKListener listener) {
        post(url, params, null, shouldLoading, listener);
    }

    /**
     * params must be non-null and mutable, because the itx_key and sign entries are put into the
     * caller's own map.
     */
    public static void post(String url, final Map<String, String> params, List<File> files,
                            boolean shouldLoading, final BGSDKListener listener) {
        if (shouldLoading) {
            BGLoading.show();
        }

        // String.replace swaps every occurrence of DOMIN, so an endpoint keeps its
        // "/v2/user/login" style tail and only the host prefix changes.
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        // The key is added before signing so the digest covers it; when getKey() is empty no
        // itx_key entry is sent.
        if (BGSecureHelper.getKey().length() > 0) {
            params.put("itx_key", BGSecureHelper.getKey());
        }
        // Signed after every other entry is in place, so fileKey and itx_key are part of the
        // digest and the sign entry is added only after it is computed.
        params.put("sign", sign(params));


        final Request request = Request.create().setParams(params).
                setEncode(true).
                setReadTimeOut(6000).
                setRequestType(RequestType.JSON).
                setUrl(url);
        // A null or empty list keeps the JSON request type; only a non-empty list switches to file
        // upload.
        if (files != null && files.size()>0) {
            request.setRequestType(RequestType.FileUpload);
            request.setFiles(files);
            //参数中指定了fileKey时使用该fileKey
            if (params.get("fileKey")!=null && params.get("fileKey").length()>0) {
                request.setFileKey(params.get("fileKey"));
            }
        }

        // url was reassigned above, so a final copy is needed for capture by the anonymous
        // listener.
        final String finalUrl = url;
        BigunHttp.post(request, new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl,params,response.responseCode,response.result);
                requestSuccess(finalUrl,response.result,listener);
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl,params,responseCode,e.toString());
                requestFail(finalUrl,e.getLocalizedMessage(),""+responseCode,listener);
            }
        });
    }

    /**
     * Deletes any file already at filePath, then downloads into it; on success the listener gets
     * file_path set to the library's result string and the HTTP status as the code.
     */
    public static void download(String url,String filePath, final BGSDKListener listener) {
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }

        //以下代码不能删除，否则打印printRequest会出错
        final Map params = new HashMap();

        final String finalUrl = url;
        BigunHttp.get(Request.create().setParams(params).
                setMethod("GET").
                setReadTimeOut(6000).
                setUrl(url).setDownloadFilePath(filePath).setRequestType(RequestType.Download), new IHttpListener() {
            @Override
            public void onSuccess(Response response) {
                printRequest("POST请求成功", finalUrl,params,response.responseCode,response.result);
                BGLoading.dismiss();
                Map map = new HashMap();
                map.put("file_path", response.result);
                listener.onFinish(map, response.responseCode+"");
            }

            @Override
            public void onFailure(Exception e, int responseCode) {
                printRequest("POST请求失败", finalUrl,params,responseCode,e.toString());
                requestFail(finalUrl,e.getLocalizedMessage(),""+responseCode,listener);
            }
        });
    }

    /**
     * Parses the body as JSON: msg and code come through optString, so a missing field becomes an
     * empty string, and data is null unless that field is a JSON object. For a body with code "0",
     * msg "ok" and an object under data, the map holds those three values and the listener's
     * second argument is "0".
     */
    private static void requestSuccess(String url, String response, BGSDKListener listener) {
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }

        BGLoading.dismiss();
        // Dismissal runs before this check, so a null listener still closes the dialog.
        if (listener == null) return;

        Map map = new HashMap();

        try {
            JSONObject jsonObject = new JSONObject(response);
            map.put(MSG, jsonObject.optString(MSG));
            map.put(DATA, jsonObject.optJSONObject(DATA));

            String code = jsonObject.optString("code");
            map.put("code",code);
            listener.onFinish(map,  code);
        } catch (Exception e) {
            e.printStackTrace();
            map.put(MSG,e.toString());
            listener.onFinish(map, BGException.netWorkFail(url,"802",response));
        }
    }

    /**
     * errStr is the exception message; when it is null or not a JSON object msg keeps the default
     * text, otherwise the object's msg field is used if present.
     */
    private static void requestFail(String url, String errStr, String errCode, BGSDKListener listener) {
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }

        BGLoading.dismiss();
        if (listener == null) return;

        String msg = "未知错误";
        if (errStr != null) {
            try {
                msg = new JSONObject(errStr).optString("msg", msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map map = new HashMap();
        map.put(MSG,msg);

        listener.onFinish(map, BGException.netWorkFail(url,errCode,errStr));
    }

    /**
     * Copies params before masking so the map that was sent keeps its real itx_key; request and
     * result are logged as two separate BGLog.d lines.
     */
    private static void printRequest(String title, String url, Map params, int responseCode, String result) {
        if (BGUrl.REPLACE_DOMIN != null && BGUrl.REPLACE_DOMIN.length() > 0) {
            url = url.replace(BGUrl.DOMIN, BGUrl.REPLACE_DOMIN);
        }
        //日志中隐藏密钥
        Map logParams = params;
        if (params != null && params.containsKey("itx_key")) {
            logParams = new HashMap(params);
            logParams.put("itx_key", "***");
        }
        String str = "\n=================" + title + ":\n"
                + "url:" + url + "\n" + "参数:" + new JSONObject(logParams);
        BGLog.d(str);
        BGLog.d("\n================= 结果:" +  responseCode + "\n" + result);
    }

    /**
     * Joins key=value& pairs in ascending key order, skipping null values, then hashes them; for
     * example {b=2, a=1} becomes "a=1&b=2&", trailing ampersand kept, before MD5. Any exception
     * yields an empty sign.
     */
    private static String  sign(Map<String, String> map){
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(map.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            StringBuilder str = new StringBuilder();
            for(Map.Entry<String, String> item : infoIds) {
                if (item.getKey() != null) {
                    String key = item.getKey();
                    String val = item.getValue();
                    if (val != null)
                        str.append(key + "=" + val+"&");
                }
            }
            return stringToMD5(str.toString());
        }catch (Exception e)
        {
            return "";
        }
    }

    /**
     * 返回字符串的32位小写md5值
     */
    public static String stringToMD5(String string) {
        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each byte becomes two hex digits, with a leading zero below 0x10, so byte 0x0A gives
        // "0a" and MD5's 16 bytes give 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString().toLowerCase();
    }
}
