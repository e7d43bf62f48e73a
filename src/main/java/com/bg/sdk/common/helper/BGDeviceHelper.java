/*
 * Gathers device and app facts, with each method reading one value straight from Android. Methods
 * that take a Context use the one given. getBluetoothInfo, getPhone, getSim, getSerialNumber and
 * loadUUID use BGSession's application context instead, so BGSDK.appInit must run first.
 * Permission-gated reads check the permission with granted before touching the API, and most also
 * turn a thrown exception into "". Only loadUUID writes anything, and only when no id is stored
 * yet.
 */
package com.bg.sdk.common.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bg.sdk.common.BGSession;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts from Android's own APIs. Values the device does not give, or that need a permission
 * the app lacks, are "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class BGDeviceHelper {

    // Checks whether the app itself, or the process calling it, holds the permission.
    static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // Returns null without ACCESS_WIFI_STATE; WifiManager is fetched from the application context
    // so that no activity is held.
    private static WifiInfo wifiInfo(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) return null;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getIMEI(Context context) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) return "";
        try {
            // A null TelephonyManager would throw here and also end in "".
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return ""; // not given to ordinary apps since Android 10
        }
    }

    public static int getBuildLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean hasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    // The gyroscope's name, or "" when the device has none.
    public static String gyroSensorInfo(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return gyro == null ? "" : orEmpty(gyro.getName());
    }

    public static String getSimpleCpuInfo() {
        return orEmpty(Build.HARDWARE);
    }

    public static String getBluetoothInfo() {
        // From Android 12 (API 31) reading the adapter name needs BLUETOOTH_CONNECT; before that
        // it needs BLUETOOTH.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth.
        if (adapter == null || !granted(BGSession.getApplicationContext(), permission)) return "";
        return orEmpty(adapter.getName());
    }

    public static String getMacAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        // Newer Android versions hand out a fixed placeholder here, not the real MAC.
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static String getWifiName(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // The SSID comes wrapped in quotes, so "\"Office\"" is returned as Office; the
        // unknown-SSID marker becomes "".
        return ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) ? "" : ssid.replace("\"", "");
    }

    public static String getConnectedType(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_NETWORK_STATE)) return "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A type name such as WIFI or MOBILE, or "" when no network is connected.
        return info == null || !info.isConnected() ? "" : orEmpty(info.getTypeName());
    }

    // Returns the first non-loopback IPv4 address in the order the interfaces are listed; IPv6
    // addresses are skipped and context is not used.
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no network interfaces to read
        }
        return "";
    }

    public static String getDeviceDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The pixels of the given context's display, as in "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDensity() {
        // The system density as a float string, such as "2.75".
        return "" + Resources.getSystem().getDisplayMetrics().density;
    }

    public static int deviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int deviceHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getPhoneModel() {
        return orEmpty(Build.MODEL);
    }

    public static String getPhoneBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getScreenBrightness(Context context) {
        try {
            // The stored brightness setting, normally 0 to 255.
            return "" + Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return "";
        }
    }

    /** Battery level in percent. */
    public static String getElectricity(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Capacity in percent. A missing manager gives -1, and getIntProperty gives a negative
        // value when the property is unsupported; both become "".
        int level = bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return level < 0 ? "" : "" + level;
    }

    /** "1" when the build looks like an emulator's, else "0". */
    public static String isEmulator(Context context) {
        // Any single match marks an emulator; context is not used.
        boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk");
        return emulator ? "1" : "0";
    }

    public static String getPhone() {
        Context context = BGSession.getApplicationContext();
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) return "";
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSim() {
        TelephonyManager tm = telephony(BGSession.getApplicationContext());
        // The SIM operator's name, which needs no permission.
        return tm == null ? "" : orEmpty(tm.getSimOperatorName());
    }

    public static String getSerialNumber() {
        if (!granted(BGSession.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) return "";
        try {
            // Build.getSerial from Android 8 (API 26) needs READ_PHONE_STATE; older versions read
            // the Build.SERIAL field.
            return orEmpty(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (Exception e) {
            return ""; // not given to ordinary apps since Android 10
        }
    }

    public static String getCountryCode() {
        // Gives "" when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getCpuABI() {
        // The first ABI is the one the device prefers.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getSupportABI() {
        // All ABIs in order of preference, such as "arm64-v8a,armeabi-v7a".
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /** A random id made once and kept in the app's preferences. */
    public static String loadUUID() {
        SharedPreferences sp = BGSession.getApplicationContext().getSharedPreferences("biguoSPDevice", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        // BGUtil.clearData empties every preferences file, this one too, so the next call makes a
        // new id.
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionCode(Context context) {
        try {
            return "" + packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // A manifest without a versionName gives "".
            return orEmpty(packageInfo(context).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
