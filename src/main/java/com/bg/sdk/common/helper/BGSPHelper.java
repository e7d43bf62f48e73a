/*
 * Wraps Android SharedPreferences for the SDK's persisted data: account history with encrypted
 * passwords, the current login token, pending orders and their details, hot-fix patch paths,
 * real-name time, incremental-update values, shortcut state and free-form custom values. Each
 * store lives in its own preferences file whose name comes from a getSP_* method. When BGSession
 * reports the SDK is running inside a game, the inside package id is prefixed to that name, so the
 * embedded copy keeps separate files. The token methods also read and write the unprefixed
 * "biguoSPToken" file, which lets an embedded game share a login with the SDK itself when both
 * hold the same account. Every method needs BGSession.getApplicationContext() to be set before
 * use.
 */
package com.bg.sdk.common.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.hotfix.Patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGSPHelper {

    private static final String SP_History = "biguoSPHistory";

    /**
     * Inside a game with package id "77", this yields "77biguoSPHistory"; otherwise it yields the
     * bare constant. Every other getSP_* method follows the same rule.
     */
    public static String getSP_History() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_History;
    }

    private static final String SP_Token = "biguoSPToken";

    public static String getSP_Token() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Token;
    }

    private static final String SP_RealName = "biguoSPRealName";

    public static String getSP_RealName() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_RealName;
    }

    private static final String SP_Orders = "biguoSPOrders";

    public static String getSP_Orders() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Orders;
    }

    private static final String SP_OrderInfo = "biguoSPOrderInfo";

    public static String getSP_OrderInfo() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_OrderInfo;
    }

    private static final String SP_Custom = "biguoSPCustom";

    public static String getSP_Custom() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Custom;
    }

    private static final String SP_Switch_Login_History = "biguoSPSwitchLoginHistory";

    public static String getSP_Switch_Login_History() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Switch_Login_History;
    }

    private static final String SP_HotFix = "biguoSPHotFix";

    public static String getSP_HotFix() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_HotFix;
    }

    private static final String SP_Incre_Update = "biguoSPIncreUpdate";

    public static String getSP_Incre_Update() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Incre_Update;
    }

    private static final String SP_Shortcut = "biguoSPShortcut";

    public static String getSP_Shortcut() {
        String header = "";
        if (BGSession.isIsInsideGame()) {
            header = BGSession.getInsidePackageId();
        }
        return  header + SP_Shortcut;
    }

    public static void saveShortcutInfo(String key, String value) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Shortcut(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously, unlike the apply() used elsewhere in this class, so the
        // value is on disk when this method returns.
        editor.commit();
    }

    public static String loadShortcutInfo(String key) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Shortcut(), Context.MODE_PRIVATE);
        // Returns "0" when the key was never saved.
        return sPreferences.getString(key, "0");
    }

    public static void saveIncreUpdateInfo(String key, String value) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Incre_Update(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Reads the "flag" key written through saveIncreUpdateInfo and returns "0" when it is absent.
     */
    public static String loadIncreUpdateFlag() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Incre_Update(), Context.MODE_PRIVATE);
        return sPreferences.getString("flag", "0");
    }

    public static String loadIncreUpdateVersion() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Incre_Update(), Context.MODE_PRIVATE);
        return sPreferences.getString("tx_sdk_version", "");
    }

    /**
     * Each order id maps to its amount, so saving the same id again replaces the earlier amount.
     */
    public static void saveOrder(String orderId, int money) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putInt(orderId, money);
        editor.apply();
    }

    /**
     * Returns every order-id-to-amount entry, with Integer values as written by saveOrder.
     */
    public static Map<String, ?> loadOrders() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        return sPreferences.getAll();
    }

    public static void delOrder(String orderId) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Orders(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.remove(orderId);
        editor.apply();
    }

    public static void saveOrderInfo(String orderId, String params) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(orderId, params);
        editor.apply();
    }

    public static String loadOrderInfo(String orderId) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        // Returns "" when no info was saved for the order.
        return sPreferences.getString(orderId, "");
    }

    public static Map<String, ?> loadOrderInfos() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        return sPreferences.getAll();
    }

    public static void delOrderInfo(String orderId) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_OrderInfo(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.remove(orderId);
        editor.apply();
    }

    // 历史账号

    public static void saveAccountHistory(String account, String password) {
        // 清除相同账号
        clearAccount(account);
        // The key holds the save time in milliseconds ahead of the account, such as "1000,alice".
        // loadAccountHistory sorts on this key and splits it on the comma. clearAccount has
        // already removed older entries for the same account, so only this newest one remains.
        String key = System.currentTimeMillis() + "," + account;
        String encry_pass = null;
        try {
            encry_pass = BGAES.encrypt(password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        // An empty password is stored as "". Otherwise the ciphertext is stored, and it is null if
        // encryption threw; putString with null acts as remove, so in that case no history entry
        // is kept.
        editor.putString(key, password.equals("") ? "" : encry_pass);
        editor.apply();
    }

    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> list = new ArrayList<>();
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> account_info = sPreferences.getAll();

        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, ?> entry : account_info.entrySet()) {
            try {
                // An entry whose decryption throws, or whose value is not a String, is skipped and
                // left out of the result.
                map.put(entry.getKey(), BGAES.decrypt((String) entry.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //排序
        List<Map.Entry<String, String>> mapList = new ArrayList<Map.Entry<String, String>>(map.entrySet());
        // Keys are compared as strings in descending order. With timestamps of equal digit count
        // this lists the most recent account first: "2000,bob" sorts before "1000,alice".
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                //降序排序
                return o2.getKey().compareTo(o1.getKey());
            }
        });

        for (Map.Entry<String, String> mapping : mapList) {
            if (mapping.getKey() == null && mapping.getKey() == "") {
                continue;
            }

            String keys = mapping.getKey();
            // keyList[1] is the text after the first comma, up to any second comma. A key with no
            // comma would throw here, so every key in this file must come from saveAccountHistory.
            String[] keyList = keys.split(",");
            String key = keyList[1]; //账号
            String value = mapping.getValue();
            if (value == null) {
                continue;
            }

            Map<String, String> mapTemp = new HashMap<>();
            mapTemp.put(key, value);
            // Each list item is a one-entry map from account to decrypted password, kept in the
            // sorted order.
            list.add(mapTemp);
        }

        return list;
    }

    public static void saveToken(String account, String token) {
        String encry_token = null;
        try {
            encry_token = BGAES.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Token(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        // Clearing first leaves at most one account-token pair in the file, which loadToken relies
        // on when it reads the first entry.
        editor.clear();
        editor.putString(account, encry_token);
        editor.apply();

        // 内嵌游戏时，同账号同步更新SDK自身的token
        if (BGSession.isIsInsideGame()) {
            // Inside a game, the SDK's own token file is updated too, but only when it already
            // holds this same account.
            String[] sdk_login = loadSDKToken();
            if (sdk_login != null && sdk_login.length > 0 && account.equals(sdk_login[0])) {
                saveSDKToken(account, token);
            }
        }
    }

    // 写入SDK自身的token文件
    private static void saveSDKToken(String account, String token) {
        String encry_token = null;
        try {
            encry_token = BGAES.encrypt(token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Application context = BGSession.getApplicationContext();
        // Targets the SDK's own token file by its bare name, bypassing the package-id prefix that
        // getSP_Token() adds.
        SharedPreferences sdk_sPreferences = context.getSharedPreferences("biguoSPToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor sdk_edit = sdk_sPreferences.edit();
        sdk_edit.clear();
        sdk_edit.putString(account, encry_token);
        sdk_edit.apply();
    }


    public static String[] loadToken() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Token(), Context.MODE_PRIVATE);
        Map<String, ?> account_info = sPreferences.getAll();

        if (account_info.size() > 0) {
            // If decryption throws, this array of two nulls is what gets returned, so callers can
            // receive [null, null].
            String[] account = new String[2];
            try {
                account = new String[]{(String) account_info.keySet().toArray()[0],
                        BGAES.decrypt((String) account_info.values().toArray()[0])};
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 内嵌游戏时，同账号优先使用SDK自身的token
            if (BGSession.isIsInsideGame()) {
                // Inside a game, a matching account in the SDK's own file takes precedence, so the
                // SDK's copy of the token for that account is returned instead.
                String account_name = account[0];
                String[] sdk_login = loadSDKToken();
                if (sdk_login != null && sdk_login.length > 0 && account_name != null && account_name.equals(sdk_login[0])) {
                    return sdk_login;
                }
            }
            return account;
        } else {
            // Inside a game with no stored token, this falls back to the SDK's own login unless
            // BGSession reports a switch in progress, in which case it returns null. Outside a
            // game, an empty file yields null.
            if (BGSession.isIsInsideGame() && account_info.size() == 0 && !BGSession.isSwitching()) {
                return loadSDKToken();
            }
        }
        return null;
    }

    /**
     * Follows the same layout as loadToken. It returns [account, token] from the single entry,
     * [null, null] when decryption fails, and null when the file is empty.
     */
    private static String[] loadSDKToken() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sdk_sPreferences = context.getSharedPreferences("biguoSPToken", Context.MODE_PRIVATE);
        Map<String, ?> sdk_account_info = sdk_sPreferences.getAll();

        if (sdk_account_info.size() > 0) {
            String[] sdk_account = new String[2];
            try {
                sdk_account = new String[]{(String) sdk_account_info.keySet().toArray()[0],
                        BGAES.decrypt((String) sdk_account_info.values().toArray()[0])};

            } catch (Exception e) {
                e.printStackTrace();
            }
            return sdk_account;
        }
        return null;
    }

    public static void clearToken() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Token(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Matches on the text after the first comma of each history key, and removes every entry for
     * this account whatever its timestamp.
     */
    public static void clearAccount(String account) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
        Map<String, ?> account_info = sPreferences.getAll();

        for (String key : account_info.keySet()) {
            if (key.substring(key.indexOf(',') + 1).equals(account)) {
                SharedPreferences sp = context.getSharedPreferences(getSP_History(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(key);
                editor.apply();
            }
        }
    }

    public static void saveAndUpdateHotFixPathInfo(List<Patch> hotFixList) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences pf = context.getSharedPreferences(getSP_HotFix(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pf.edit();
        // The whole file is cleared and rewritten so it mirrors hotFixList exactly. Patches are
        // keyed by md5, so for two patches with the same md5 only the last one's file is kept.
        editor.clear();
        for (Patch patch : hotFixList) {
            editor.putString(patch.getMd5(), patch.getFile());
        }
        editor.apply();
    }

    public static List<Patch> loadHotFixPathInfo() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences pf = context.getSharedPreferences(getSP_HotFix(), Context.MODE_PRIVATE);
        Map<String, ?> info = pf.getAll();
        List<Patch> hotFixList = new ArrayList<>();
        for (String key :
                info.keySet()) {
            // Rebuilds one Patch per stored md5. The list follows the preferences map's iteration
            // order, not the order the patches were saved in.
            Patch patch = new Patch();
            patch.setMd5(key);
            patch.setFile((String) info.get(key));
            hotFixList.add(patch);
        }

        return hotFixList;
    }

    public static void savePassRealnameTime(long realNameTime) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        // Clearing first keeps only the latest real-name time in the file.
        editor.clear();
        editor.putLong("real_name", realNameTime);
        editor.apply();
    }

    public static long loadPassRealnameTime() {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_RealName(), Context.MODE_PRIVATE);
        // 0 means no time has been saved.
        return sPreferences.getLong("real_name", 0);
    }

    public static void saveCustom(String key, String value) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String loadCustom(String key) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        return sPreferences.getString(key, "");
    }

    /**
     * Reads the value and then removes the key, so a second call for the same key returns "".
     */
    public static String loadCustomOnce(String key) {
        Application context = BGSession.getApplicationContext();
        SharedPreferences sPreferences = context.getSharedPreferences(getSP_Custom(), Context.MODE_PRIVATE);
        String value = sPreferences.getString(key, "");
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.remove(key);
        editor.apply();
        return value;
    }
}
