/*
 * Gathers device, memory, screen, locale, app-version and storage-path facts into one shared
 * instance and exposes them through static getters. init builds that instance from
 * AppActivity.instance. The constructor takes the activity and connectivity services, then initAll
 * runs the steps in a fixed order: build info (plus the phone identifier outside the Google Play
 * channel), memory, screen scale, locale, package version and directory creation. Many getters
 * dereference instance without a check, so init must run before them and they throw after release.
 * imei and imeiBackup are static, so readImei can refill them later without building a new
 * instance.
 */
package com.utils.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.ChannelUtils;
import com.utils.network.NetTools;
import com.zeus.sdk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    static private DeviceInfo instance = null;

    /**
     * Static, so it outlives release and init, and readImei writes it directly; it stays "" until
     * a read succeeds.
     */
    private static String imei = "";

    private static String imeiBackup = "";

    private ActivityManager activityManager = null;

    private ConnectivityManager connectivityManager = null;

    private int screenWidth;
    private int screenHeight;
    /**
     * These 640x960 defaults never reach the scales, because initScreen overwrites them with
     * 750x1334 before dividing.
     */
    private float designWidth = 640;
    private float designHeight = 960;
    private String osVersion = "";
    private String deviceModel = "";
    private long cpuMaxFreq = 0;
    private String macAddress = "";
    private String udid = "";
    private String androidId = "";
    private long totalMemory = 0;
    private int heapSize = 0;
    private long availMemory = 0;
    private long memoryThreshold = 0;
    /**
     * Both stay 1.0 until initScreen runs.
     */
    private float heightScale = 1.0f;
    private float widthScale = 1.0f;
    /**
     * language, country and timeZone stay null until initLocale runs.
     */
    private String language = null;
    private String country = null;
    private String timeZone = null;
    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private String appName = "";
    private String docPath = null;
    private String appPath = null;
    private String homePath = null;
    private String tempPath = null;

    /**
     * Only the two system services come from act; every later init step reads AppActivity.instance
     * instead, and init passes that same activity.
     */
    public DeviceInfo(Activity act) {
        activityManager = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        initAll();
    }

    private void initMemory() {
        // readTotalMemory returns kilobytes, so multiplying by 1024 gives bytes: 3891124 kB
        // becomes 3984510976 bytes. A failed read gives 0.
        totalMemory = readTotalMemory() * 1024;
        // getMemoryClass is the per-app heap limit in megabytes, which is why the log prints it
        // with an MB suffix.
        heapSize = activityManager.getMemoryClass();
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // availMem and threshold are a one-time snapshot taken at init and are never refreshed.
        availMemory = memInfo.availMem;
        memoryThreshold = memInfo.threshold;
        LogUtils.logDebug("DeviceInfo", String.format("Total memory: %s", DataTools.formatSize(totalMemory)));
        LogUtils.logDebug("DeviceInfo", String.format("Heapsize per app: %dMB", heapSize));
        LogUtils.logDebug("DeviceInfo", String.format("Current available memory: %s", DataTools.formatSize(availMemory)));
        LogUtils.logDebug("DeviceInfo", String.format("Threshold of available memory: %s", DataTools.formatSize(memoryThreshold)));
        LogUtils.logDebug("DeviceInfo", "Is current state low memory: " + memInfo.lowMemory);
    }

    private void initScreen() {
        Display display = AppActivity.instance.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        designWidth = 750;
        designHeight = 1334;
        // For a 1080x1920 display, widthScale = 1080/750 = 1.44 and heightScale = 1920/1334 ≈
        // 1.439.
        widthScale = (float) screenWidth / designWidth;
        heightScale = (float) screenHeight / designHeight;
        LogUtils.logDebug("DeviceInfo", String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f"
                , screenWidth, screenHeight, widthScale, heightScale));
    }

    private void initLocale() {
        language = DataTools.getDefaultLanguage();
        country = Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
        LogUtils.logDebug("DeviceInfo", "Language: " + language);
        LogUtils.logDebug("DeviceInfo", "Country: " + country);
        LogUtils.logDebug("DeviceInfo", "TimeZone: " + timeZone);
    }

    private void initAppInfo() {
        appName = AppActivity.instance.getString(R.string.app_name);
        packageName = AppActivity.instance.getPackageName();
        PackageManager pm = AppActivity.instance.getPackageManager();
        PackageInfo pi = null;
        try {
            // If the package lookup fails, versionName stays "" and versionCode stays 0, and the
            // log below still runs.
            pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException("DeviceInfo", e);
        }
        LogUtils.logDebug("DeviceInfo", String.format("VersionName: %s, versionCode: %d", versionName, versionCode));
    }

    private void initPaths() {
        File sdcard = Environment.getExternalStorageDirectory();
        homePath = AppActivity.instance.getFilesDir().getAbsolutePath();
        tempPath = AppActivity.instance.getCacheDir().getAbsolutePath();
        // appPath and docPath come from static DataTools fields, so they must already be set when
        // init runs.
        appPath = DataTools.originalDataPath;
        docPath = DataTools.documentsPath;
        // create paths if necessary
        ensureDirectory(appPath);
        ensureDirectory(docPath);
        ensureDirectory(homePath);
        ensureDirectory(tempPath);
        LogUtils.logWarning("DeviceInfo", String.format("appPath: %s\ndocPath: %s\nhomePath: %s\ntempPath: %s", appPath, docPath, homePath, tempPath));
    }

    /**
     * Replaces any existing instance, so every init step runs again on a repeat call.
     */
    public static void init() {
        instance = new DeviceInfo(AppActivity.instance);
    }

    /**
     * The boolean returned by mkdirs is ignored, so an existing directory and a failed creation
     * look the same here; only thrown exceptions reach the log.
     */
    private void ensureDirectory(String path) {
        try {
            File dir = new File(path);
            dir.mkdirs();
        } catch (Exception ex) {
            LogUtils.logException("DeviceInfo", ex);
        }
    }

    /**
     * imei and imeiBackup end up "" whenever READ_PHONE_STATE is not granted, getDeviceId throws,
     * or it returns null. In the first two cases the permission is requested on the UI thread; its
     * granted branch calls readImei again.
     */
    public static void readImei() {
        String tmpImei = "";
        try {
            TelephonyManager tm = (TelephonyManager) AppActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
            boolean permissionGot = true;
            if (ActivityCompat.checkSelfPermission(AppActivity.instance, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    // getDeviceId may return null. If it throws, the code falls into the same
                    // permission-request path as the not-granted case.
                    tmpImei = tm.getDeviceId();
                } catch (Exception e2) {
                    AppActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppActivity.instance.requestPermissions("android.permission.READ_PHONE_STATE");
                        }
                    });
                    permissionGot = false;
                }
            } else {
                AppActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.instance.requestPermissions("android.permission.READ_PHONE_STATE");
                    }
                });
                permissionGot = false;
            }
            // Turns a null result into "" and discards any value once the permission path was
            // taken.
            if (tmpImei == null || !permissionGot) {
                tmpImei = "";
            }

        } catch (Exception e) {
            // Even after this outer catch, imei is still assigned whatever tmpImei holds, which is
            // usually "".
            System.out.print(e.toString());
        }
        imei = tmpImei;
        imeiBackup = imei;
    }

    public static String getDocPath() {
        return instance.docPath;
    }

    public static String getAppPath() {
        return instance.appPath;
    }

    public static float getWidthScale() {
        return instance.widthScale;
    }

    public static float getHeightScale() {
        return instance.heightScale;
    }

    public static int getScreenWidth() {
        // Only the two screen-size getters tolerate a missing instance, and they return 0 in that
        // case.
        return instance != null ? instance.screenWidth : 0;
    }

    public static int getScreenHeight() {
        return instance != null ? instance.screenHeight : 0;
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getCountry2() {
        return instance.country;
    }

    public static String getTimeZone() {
        return instance.timeZone;
    }

    public static String getOsVersion() {
        return instance.osVersion;
    }

    public static String getDeviceModel() {
        return instance.deviceModel;
    }

    public static String getMacAddress() {
        return instance.macAddress;
    }

    public static String getUdid() {
        return instance.udid;
    }

    public static String getAndroidId() {
        return instance.androidId;
    }

    public static String getImei() {
        return instance.imei;
    }

    public static String getAppName() {
        return instance.appName;
    }

    public static String getPackageName() {
        return instance.packageName;
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    public static ConnectivityManager getConnectivityManager() {
        return instance.connectivityManager;
    }

    /**
     * Clears instance, so afterwards the getters that dereference instance throw until init runs
     * again.
     */
    public static void release() {
        if (instance != null) {
            instance.activityManager = null;
            instance = null;
        }
    }

    /**
     * initBuildInfo runs first; the screen, app-info and path steps each depend on
     * AppActivity.instance being set.
     */
    private void initAll() {
        initBuildInfo();
        initMemory();
        initScreen();
        initLocale();
        initAppInfo();
        initPaths();
    }

    private void initBuildInfo() {
        // For example, RELEASE "10" with SDK 29 gives "10_SDK_29". deviceModel joins brand, model
        // and product with underscores.
        osVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        deviceModel = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
        cpuMaxFreq = readCpuMaxFreq();
        androidId = Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        // udid is NetTools.md5Encode of ANDROID_ID joined directly with Build.SERIAL. A null
        // androidId joins as the text "null".
        udid = NetTools.md5Encode(androidId + Build.SERIAL);

        // The phone identifier is only read, and the permission only requested, when the channel
        // is not the Google Play store.
        if (!ChannelUtils.isGooglePlayStore()) {
            readImei();
        }

        LogUtils.logDebug("DeviceInfo", String.format("osVersion: %s", osVersion));
        LogUtils.logDebug("DeviceInfo", String.format("deviceVersion: %s", deviceModel));
        LogUtils.logDebug("DeviceInfo", String.format("CPU max frequence: %d", cpuMaxFreq));
        LogUtils.logDebug("DeviceInfo", String.format("Mac Address: %s", macAddress));
        LogUtils.logDebug("DeviceInfo", String.format("UDID: %s", udid));
        LogUtils.logDebug("DeviceInfo", String.format("CPU_ABI: %s", Build.CPU_ABI));
        LogUtils.logDebug("DeviceInfo", String.format("CPU_ABI2: %s", Build.CPU_ABI2));
    }

    /**
     * Parses only the first line of /proc/meminfo. For "MemTotal:   3891124 kB", the text after
     * ':' is trimmed, cut before " kB" and parsed as 3891124.
     */
    private long readTotalMemory() {
        long bootMemory = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String firstLine = br.readLine();
            String value = firstLine.substring(firstLine.indexOf(":") + 1);
            String usefulValue = value.trim();
            String kb = usefulValue.substring(0, usefulValue.indexOf(" kB"));
            bootMemory = Long.valueOf(kb);
            br.close();
        } catch (java.io.IOException e) {
            LogUtils.logException("DeviceInfo", e);
        }
        return (bootMemory);
    }

    private long readCpuMaxFreq() {
        long ret = 0;
        String result = "";
        // Runs cat on cpu0's cpuinfo_max_freq, which the kernel reports in kHz.
        String[] CMDs = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
        try {
            ProcessBuilder process = new ProcessBuilder(CMDs);
            Process p = process.start();
            InputStream in = p.getInputStream();
            byte[] re = new byte[24];
            // Each read appends the whole 24-byte buffer. For one short read such as "1800000"
            // plus a newline, the rest of the fresh buffer is zero bytes, and trim below strips
            // those along with the newline.
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException e) {
            LogUtils.logException("DeviceInfo", e);
            result = "";
        }
        // Empty output or text that won't parse both give 0.
        if (result.equals("")) ret = 0;
        else {
            try {
                ret = Long.valueOf(result.trim());
            } catch (Exception e) {
                LogUtils.logException("DeviceInfo", e);
                ret = 0;
            }
        }
        return ret;
    }
}
