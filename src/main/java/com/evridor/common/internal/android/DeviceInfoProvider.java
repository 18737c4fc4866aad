/*
 * Collects phone, model, carrier, display and identifier details from the Android system into one
 * ServiceConfig and exposes it through the ConfigStore interface. The constructor does all the
 * gathering. It reads and normalises the line number, cleans up the model and carrier, and parses
 * the service name into the token and host. It then falls back to the hardware serial when no
 * number was found and records display size and density. The ConfigStore methods then forward to
 * that ServiceConfig, except openStream, which switches to a bundled resource when no phone number
 * was found.
 */
package com.evridor.common.internal.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evridor.common.internal.ConfigStore;
import com.evridor.common.internal.ResourceLoader;
import com.evridor.common.internal.ServiceConfig;
import com.evridor.common.internal.ServiceId;

import java.io.InputStream;
import java.lang.reflect.Field;

import evridor.sdk.SdkConfig;

/**
 * Provides the device information to LTK.
 */
public class DeviceInfoProvider implements ConfigStore {

    /**
     * Built once in the constructor and the target of every forwarded ConfigStore call.
     */
    private ServiceConfig deviceInfo;
    /**
     * Normalised line number, or null when none could be read; openStream decides on it later.
     */
    private String phoneNumber;

    public DeviceInfoProvider(Context context, String serviceName,
            String user_unique_id) {
        phoneNumber = this.getPhoneNumber(context);
        deviceInfo = new ServiceConfig(0);
        deviceInfo.setUserIdentifier(phoneNumber);
        // Hyphens and spaces are stripped, so a model reported as "AB-12 X" is stored as "AB12X".
        deviceInfo.setDevice(Build.MODEL.replaceAll("-", "").replaceAll(" ", ""));
        deviceInfo.setCarrier(this.getCarrierName(context));
        deviceInfo.setAppName("Android");

        // The parsed service name supplies the auth token, and its suffix supplies the server
        // host.
        ServiceId id = new ServiceId(serviceName);
        id.parseName();

        deviceInfo.setAuthToken(id.name());
        deviceInfo.setServerHost(id.getSuffix());

        // With no phone number, identity falls back to the hardware serial plus placeholder
        // fields.
        if (phoneNumber == null) {
            fillFromSerial();
        }

        // Set after fillFromSerial, so the caller's id replaces any serial stored there.
        deviceInfo.setDeviceUniqueId(user_unique_id);

        // fill in the retry policy based on the physical device.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                int width = display.getWidth();
                int height = display.getHeight();
                DisplayMetrics dispMetrics = new DisplayMetrics();
                display.getMetrics(dispMetrics);
                // density is a scale factor against 160 dpi, so 2.0 becomes 320 and 1.5 becomes
                // 240.
                int density = (int) (dispMetrics.density * 160);
                deviceInfo.setRetryPolicy(width, height, density);
            }
        }

    }

    /**
     * Matches only these two product names.
     */
    private boolean isEmulator() {
        return ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT));
    }

    /** Determine if in a kindle */
    public static boolean isKindle() {
        // Case-insensitive substring test on the model name.
        return Build.MODEL.toLowerCase().contains("kindle");
    }

    /**
     * Reads Build.SERIAL by reflection, and any exception is swallowed, leaving serial null. Only
     * a non-empty serial changes deviceInfo: it sets the unique id, a fixed min value and
     * placeholder values for the other mandatory fields.
     */
    private void fillFromSerial() {
        String serial = null;
        try {
            Class aClass = Class.forName("android.os.Build");
            Field f = aClass.getField("SERIAL");
            serial = (String) f.get(null);
        }
        catch (Exception e) {
        }

        if (deviceInfo != null && serial != null && serial.length() > 0) {
            byte[] minBytes = new byte[] {
                123
            };

            deviceInfo.setDeviceUniqueId(serial);
            deviceInfo.setMin(new String(minBytes));

            // fill in other mandatory fields
            deviceInfo.setOsVersion("\0");
            deviceInfo.setFirmwareVersion("N/A");
            deviceInfo.setProductName("\0");
            deviceInfo.setBuildId("\0");
            deviceInfo.setAdsAppId("N/A");
        }
    }

    /**
     * Reads the line number, replaces it with a fixed value on an emulator, turns an empty string
     * into null and drops a leading plus. When SdkConfig.useLocalCache is set, a fixed value
     * overrides all of that, so the result is never null in that mode. Runs before deviceInfo
     * exists.
     */
    private String getPhoneNumber(Context context) {
        TelephonyManager tmgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String phoneNumber = tmgr.getLine1Number();

        if (isEmulator()) {
            phoneNumber = "9991119100";
        }

        if (phoneNumber != null) {
            // some provider may have empty one.
            if (phoneNumber.length() == 0) {
                phoneNumber = null;
            }
            // in case there is country code
            else if (phoneNumber.startsWith("+")) {
                phoneNumber = phoneNumber.substring(1);
            }
        }

        if (com.evridor.common.internal.SdkConfig.useLocalCache) {
            phoneNumber = "5555550100";
        }
        return phoneNumber;
    }

    /**
     * Starts from a vendor build field read by reflection and falls back to the lowercased
     * Build.BRAND when that is missing or empty. The result becomes one canonical carrier name
     * when the device reports that carrier's system features, or when the carrier or network
     * operator name contains it in any case. Otherwise the lowercased value is returned.
     */
    private String getCarrierName(Context context) {
        String carrier = null;
        try {
            Class aClass = Class.forName("com.motorola.os.Build");
            Field f = aClass.getField("CUSTOMERID");
            carrier = (String) f.get(null);
            carrier = carrier.toLowerCase();
        }
        catch (Exception e) {
        }

        if (carrier == null || carrier.length() == 0) {
            carrier = Build.BRAND.toLowerCase();
        }

        TelephonyManager tmgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasVerizonIntents = hasVerizonFeature(context);

        String networkOperator = tmgr.getNetworkOperatorName().toLowerCase();
        String name = "Verizon".toLowerCase();
        if (hasVerizonIntents || carrier.contains(name) || networkOperator.contains(name)) {
            carrier = "Verizon";
        }

        return carrier;
    }

    /**
     * Check for support of Verizon specific features.
     */
    private boolean hasVerizonFeature(Context context) {
        // True if any one of the four feature names is reported; false also when there is no
        // PackageManager.
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            if (pm.hasSystemFeature("com.verizon.hardware.telephony.lte")
                    || pm.hasSystemFeature("com.vzw.hardware.lte")
                    || pm.hasSystemFeature("com.verizon.hardware.telephony.ehrpd")
                    || pm.hasSystemFeature("com.vzw.hardware.ehrpd")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * From here on, each method forwards to deviceInfo unchanged, except openStream.
     */
    @Override
    public SdkConfig getCache() {
        return deviceInfo.getCache();
    }

    @Override
    public InputStream openStream() {
        // Without a phone number the device-derived config does not supply the stream; a bundled
        // resource is opened instead.
        if (phoneNumber == null) {
            return ResourceLoader.openResource(0);
        }
        return deviceInfo.openStream();
    }

    @Override
    public String getUrl(Object z) {
        return deviceInfo.getUrl(z);
    }

    @Override
    public String getPath(Object z) {
        return deviceInfo.getPath(z);
    }

    @Override
    public String getString(Object z) {
        return deviceInfo.getString(z);
    }

    @Override
    public Object get(String class_name) {
        return deviceInfo.get(class_name);
    }

    @Override
    public long getNativeContext() {
        return deviceInfo.getNativeContext();
    }

    @Override
    public boolean isEnabled(int index) {
        return deviceInfo.isEnabled(index);
    }

    @Override
    public String getName(int index) {
        return deviceInfo.getName(index);
    }

    @Override
    public void put(String class_name, Object o) {
        deviceInfo.put(class_name, o);
    }
}
