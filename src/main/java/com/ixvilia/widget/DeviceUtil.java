/*
 * Collects device and locale details: screen size, the Android ID, build fields, the SDK level and
 * the default language. Each method reads the platform on every call and keeps no state.
 * getDeviceId is the Android ID under another name, and the IMSI, IMEI and MAC getters always give
 * the empty string.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceUtil {
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width first, then height, joined by a slash; for example a 1080 by 2400 display gives
        // "1080/2400".
        return dm.widthPixels + "/" + dm.heightPixels;
    }

    public static String getAndroidId(Context context) {
        // toStr maps a null setting to the empty string, so callers never receive null.
        return StringUtil.toStr(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    // IMSI, IMEI and the MAC address are not given to apps since Android 10.
    public static String getImsi(Context context) {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getHost() {
        return Build.HOST;
    }

    public static String getSerial() {
        // Always returns the platform's constant for an unknown value, never a real serial.
        return Build.UNKNOWN;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getLanguage() {
        // ISO 639 language code of the default locale, for example "en" for English.
        return Locale.getDefault().getLanguage();
    }
}
