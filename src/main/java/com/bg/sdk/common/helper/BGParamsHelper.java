/*
 * Builds the flat string map of device, build, network, location and package attributes that the
 * SDK sends as request parameters. deviceParams() gathers these values from BGDeviceHelper,
 * BGSession, BGCHParams and BGLocationHelper. It then layers caller-supplied values on top in a
 * fixed order: the registered ExtendParamsListener, then the fixed extra fields, then the
 * persistent extendParams, then the one-shot tempParams, so each later source overwrites earlier
 * keys. All state is static and shared across callers, so addExtendParams and addTempParams must
 * run before deviceParams() for their values to appear. Finally every null value is turned into an
 * empty string.
 */
package com.bg.sdk.common.helper;

import android.app.Application;
import android.hardware.Camera;
import android.os.Build;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;

import java.util.HashMap;
import java.util.Map;

public class BGParamsHelper {
    /**
     * Lets the host add keys on each call. Its map is merged after the oaid fields but before the
     * extra fields, so any key it sets that is also written below, such as uuid or model, is
     * overwritten.
     */
    public interface ExtendParamsListener {
        Map<String, String> getSpecialExtParams();
    }

    private static ExtendParamsListener extendParamsListener;

    public static void setExtendParamsListener(ExtendParamsListener listener) {
        extendParamsListener = listener;
    }

    /**
     * Persistent additions kept for the life of the process and merged into every deviceParams()
     * result. They override all collected values and the listener's keys, and only tempParams can
     * override them.
     */
    private static Map<String, String> extendParams = new HashMap<>();

    public static Map<String, String> deviceParams() {

        Application context = BGSession.getApplicationContext();
        Map<String, String> deviceParams = new HashMap<>();
        // These three stay empty, so idfa and udid are always sent as empty strings. uuid is
        // replaced further down by loadUUID().
        String advertising_id = "";
        String device_id = "";
        String uid = "";

        deviceParams.put("ad_position_id", BGCHParams.getParams("TX_AD_POSITION_ID"));
        deviceParams.put("package_version", "1");
        deviceParams.put("package_id", BGCHParams.getParams("TX_PACKAGE_ID"));

        // 设备参数
        long time = BGTimeHelper.getTimestampForSecond();
        deviceParams.put("event_time", "" + time);
        deviceParams.put("imei", BGDeviceHelper.getIMEI(context));
        deviceParams.put("idfa", advertising_id);
        deviceParams.put("uuid", uid);
        deviceParams.put("udid", device_id);
        deviceParams.put("build_level", "" + BGDeviceHelper.getBuildLevel());
        deviceParams.put("camera", "" + Camera.getNumberOfCameras());
        String hasLight = BGDeviceHelper.hasLightSensorManager(context) ? "1" : "0";
        deviceParams.put("has_light_sensor", hasLight);
        deviceParams.put("cpu", BGDeviceHelper.getSimpleCpuInfo());
        deviceParams.put("gyro", BGDeviceHelper.gyroSensorInfo(context));
        deviceParams.put("blueteeth", BGDeviceHelper.getBluetoothInfo());
        deviceParams.put("system_version", BGDeviceHelper.getBuildVersion().replace(" ", ""));
        deviceParams.put("mac", BGDeviceHelper.getMacAddress(context) == null ? "" : BGDeviceHelper.getMacAddress(context));
        deviceParams.put("network", BGDeviceHelper.getConnectedType(context));
        deviceParams.put("display_size", BGDeviceHelper.getDeviceDisplaySize(context));
        deviceParams.put("model", BGDeviceHelper.getPhoneModel());
        deviceParams.put("brand", BGDeviceHelper.getPhoneBrand());
        deviceParams.put("screen_light", "" + BGDeviceHelper.getScreenBrightness(context));
        deviceParams.put("battery_power", "" + BGDeviceHelper.getElectricity(context));
        deviceParams.put("is_emulator", BGDeviceHelper.isEmulator(context));
        deviceParams.put("ext_params", "");
        deviceParams.put("user_agent", "");
        deviceParams.put("ip", BGDeviceHelper.getIPAddress(context));
        deviceParams.put("package_name", BGDeviceHelper.getPackageName(context));

        String oaid = "";
        String aaid = "";
        String vaid = "";
        // Each lookup is cast to String. If a cast throws, the fields read before it keep their
        // values and the rest stay empty: a non-String aaid leaves oaid set and aaid and vaid as
        // "". A null lookup result stays null until removeNullParams turns it into "".
        if (BGSession.getOaidInfo() != null) {
            try {
                oaid = (String) BGSession.getOaidInfo().get("oaid");
                aaid = (String) BGSession.getOaidInfo().get("aaid");
                vaid = (String) BGSession.getOaidInfo().get("vaid");
            } catch (Exception e) {
                BGLog.e("获取oaid异常：" + e.toString());
            }
        }

        deviceParams.put("oaid", oaid);
        deviceParams.put("aaid", aaid);
        deviceParams.put("vaid", vaid);
        deviceParams.put("tools_version", BGCHParams.getParams("TX_PACKTOOL_VERSION"));

        if (extendParamsListener != null) {
            Map<String, String> specialExtParams = extendParamsListener.getSpecialExtParams();
            // The listener must return a non-null map, since putAll dereferences it.
            deviceParams.putAll(specialExtParams);
        }

        //额外字段
        deviceParams.put("phone_number", BGDeviceHelper.getPhone());
        // Overwrites the empty uuid put earlier and any uuid supplied by the listener.
        deviceParams.put("uuid", BGDeviceHelper.loadUUID());
        deviceParams.put("gaid", BGSession.getGaid());
        deviceParams.put("sim", BGDeviceHelper.getSim());
        deviceParams.put("serial", BGDeviceHelper.getSerialNumber());
        deviceParams.put("country_code", BGDeviceHelper.getCountryCode());
        deviceParams.put("density", BGDeviceHelper.getDensity());
        deviceParams.put("manufacturer", Build.MANUFACTURER);
        deviceParams.put("board", Build.BOARD);
        deviceParams.put("device_name", Build.DEVICE);
        deviceParams.put("display", Build.DISPLAY);
        deviceParams.put("product", Build.PRODUCT);
        deviceParams.put("fingerprint", Build.FINGERPRINT);
        deviceParams.put("cpu_abi1", Build.CPU_ABI);
        deviceParams.put("cpu_abi2", Build.CPU_ABI2);
        deviceParams.put("build_id", Build.ID);
        deviceParams.put("build_tags", Build.TAGS);
        deviceParams.put("bootloader", Build.BOOTLOADER);
        deviceParams.put("host", Build.HOST);
        deviceParams.put("cpu_abi", BGDeviceHelper.getCpuABI());
        deviceParams.put("support_abi", BGDeviceHelper.getSupportABI());
        deviceParams.put("wifi_name", BGDeviceHelper.getWifiName(context));
        deviceParams.put("longitude", BGLocationHelper.getInstance().getLongitude());
        deviceParams.put("latitude", BGLocationHelper.getInstance().getLatitude());
        deviceParams.put("altitude", BGLocationHelper.getInstance().getAltitude());
        deviceParams.put("version_code", BGDeviceHelper.getVersionCode(context));
        deviceParams.put("version_name", BGDeviceHelper.getVersionName(context));

        // extendParams and then tempParams are merged last so they win on duplicate keys.
        // tempParams is cleared right after, so its entries reach only the next call.
        deviceParams.putAll(extendParams);
        deviceParams.putAll(tempParams);
        tempParams.clear();

        deviceParams = removeNullParams(deviceParams); //null值替换为空字符串

        return deviceParams;
    }

    private static String mSDKVersion = "";

    public static String getSDKVersion() {
        return mSDKVersion;
    }

    public static void addExtendParams(String name, String value) {
        extendParams.put(name, value);
        // Besides being merged into every request, tx_sdk_version is mirrored into mSDKVersion for
        // getSDKVersion(). name must be non-null, since equals is called on it.
        if (name.equals("tx_sdk_version")) {
            mSDKVersion = value;
        }
    }

    private static HashMap<String, String> tempParams = new HashMap<>();

    public static void addTempParams(String name, String value) {
        tempParams.put(name, value);
    }

    /**
     * Copies into a new HashMap instead of editing the argument in place. Keys are kept as they
     * are and each null value becomes "".
     */
    public static Map<String, String> removeNullParams(Map<String, String> params) {
        Map<String, String> temp = new HashMap<>();
        for (String key : params.keySet()) {
            String value = params.get(key);
            value = value == null ? "" : value;
            temp.put(key, value);
        }

        return temp;
    }
}
