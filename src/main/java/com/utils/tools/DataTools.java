/*
 * Holds the app's SharedPreferences and unpacks the bundled game data from assets. initDefaults
 * must run first, since it creates the prefs and prefsEditor that the put methods and
 * getUserLanguage read; clearPrefs nulls them again. The path constants are computed when the
 * class loads, so AppActivity.instance must already exist then. isVersionUpgraded records the
 * installed versionCode, and startDataUnzip stores that same value once the unzip succeeds. Along
 * the way it reports start, progress, failure and completion to AppActivity.handler as messages
 * 8000 to 8003.
 */
package com.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelmenix.gloryofthrones.AppActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataTools {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    public static final String originalDataPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/samplestudio/aow/en/AppOriginalData";
    public static final String documentsPath = AppActivity.instance.getFilesDir().getAbsolutePath() + "/samplestudio/aow/en/Documents";

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static final String KEY_BUILD       = "BUILD";
    public static final String KEY_COMBAT      = "COMBAT";
    public static final String KEY_LANGUAGE    = "KEY_USER_SET_LANGUAGE";

    /**
     * commit() writes to disk synchronously on the calling thread before returning.
     */
    public static void putIntPref(String key, int value) {
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
    }

    public static void putStringPref(String key, String value) {
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public static void putBooleanPref(String key, boolean value) {
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    public static void initDefaults() {
        initPrefs();
        // Defaults are written whenever no extraction has completed, including after an
        // interrupted one, since startDataUnzip clears this flag before starting. They overwrite
        // any stored build, combat and language values.
        boolean initOk = prefs.getBoolean("KEY_HAS_UNZIP_DATA", false);
        if(!initOk) {
            // build
            prefsEditor.putBoolean(KEY_BUILD, true);
            // combat
            prefsEditor.putBoolean(KEY_COMBAT, true);
            // language
            prefsEditor.putString(KEY_LANGUAGE, getDefaultLanguage());
            prefsEditor.commit();
        }
    }

    public static String formatSize(long length) {
        return formatSizeDetailed(length, false);
    }

    /**
     * Divides by 1024 each time the value exceeds 900, so 950 bytes becomes 0.93KB rather than
     * 950B. For 1,500,000 bytes, 1464.84 KB exceeds 900 and becomes 1.43 MB. That is below 10, so
     * detail false prints "1.43MB" and detail true prints "1.4MB". String.format uses the default
     * locale, so the decimal separator may be a comma.
     */
    public static String formatSizeDetailed(long length, boolean detail) {
        final float K = 1024f;
        float size = length;
        String unit = "B";

        if(size > 900f) { // start exchange
            unit = "KB";
            size /= K;
        }

        if(size > 900f) { // start exchange kb
            unit = "MB";
            size /= K;
        }

        if(size > 900f) { // start exchange mb
            unit = "GB";
            size /= K;
        }

        if(size > 900f) { // start exchange gb
            unit = "TB";
            size /= K;
        }

        if(size > 900f) { // start exchange tb
            unit = "PB";
            size /= K;
        }

        String formated;
        // Values under 1 keep two decimals and values of 100 or more keep none, whatever detail
        // is.
        if(size < 1) {
            formated = String.format("%.2f", size);
        }
        else if(size < 10) {
            if(detail) {
                formated = String.format("%.1f", size);
            }
            else {
                formated = String.format("%.2f", size);
            }
        }
        else if(size < 100) {
            if(detail) {
                formated = String.format("%.0f", size);
            }
            else {
                formated = String.format("%.2f", size);
            }
        }
        else {
            formated = String.format("%.0f", size);
        }

        return formated + unit;
    }

    public static void unzipAssets(Context ctx, String srcZipAssets, String dstPath, boolean overwrite) throws IOException {
        // Progress divides the running total of decompressed bytes, across all entries, by this
        // constant. After 7,239,739 bytes pc is 10. Content larger than the constant drives the
        // percentage past 100.
        final int zipFileTotalSize = 72397390;

        int temp = 0;
        float currentPosition = 0;

        File mDstPath = new File(dstPath);
        if(!mDstPath.exists()) {
            mDstPath.mkdirs();
        }

        InputStream assets = ctx.getAssets().open(srcZipAssets);
        CheckedInputStream checksumIn = new CheckedInputStream(assets, new Adler32());
        BufferedInputStream bufferedIn = new BufferedInputStream(checksumIn);
        ZipInputStream zipIn = new ZipInputStream(bufferedIn);
        ZipEntry zipE;

        // Reusable data buffer
        byte[] buf = new byte[20 * 1024];
        FileOutputStream fos;
        CheckedOutputStream csum;
        OutputStream out;
        int count, pc = 0;

        // Entries are written in archive order. A file's parent directory must already exist from
        // an earlier directory entry, since createNewFile does not create parents.
        while((zipE = zipIn.getNextEntry()) != null) {
            if(zipE.isDirectory()) {
                File dir = new File(dstPath + File.separator + zipE.getName());

                // With overwrite false, an existing entry is skipped without reading its data, and
                // getNextEntry then moves past it.
                if(!overwrite && dir.exists()) {
                    continue;
                }
                dir.mkdir();
            }
            else {
                File file = new File(dstPath + File.separator + zipE.getName());

                if(!overwrite && file.exists()) {
                    continue;
                }

                file.createNewFile();

                fos = new FileOutputStream(file);
                csum = new CheckedOutputStream(fos, new Adler32());
                out = new BufferedOutputStream(csum);

                while((count = zipIn.read(buf)) > 0) {
                    out.write(buf, 0, count);

                    currentPosition += count;
                    temp = (int) (100 * currentPosition / (float) zipFileTotalSize);

                    // A message goes out only when the integer percentage changes, so the handler
                    // gets one per new value rather than one per 20 KB buffer.
                    if(pc != temp) {
                        pc = temp;
                        AppActivity.handler.sendMessage(AppActivity.handler.obtainMessage(8002, pc, 0));
                    }
                }
                out.close();
            }
        }

        zipIn.close();
    }
    private static int currentVersionCode = 0;

    /**
     * Recursively deletes files whose names contain no dot, plus glv.gec, gv.gec and rc.gec; every
     * other file is kept. Each directory is deleted after its children. File.delete fails quietly
     * on a directory that still holds kept files, so those directories remain.
     */
    private static void deleteCachedFiles(final File file) {
        if (file.exists()) {
            if (file.isFile()) {
                if (file.getName().indexOf(".") == -1 || "glv.gec".equals(file.getName()) || "gv.gec".equals(file.getName()) || "rc.gec".equals(file.getName())) {
                    file.delete();
                }
            }
            else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for(int i = 0; i < files.length; i++) {
                    deleteCachedFiles(files[i]);
                }
                file.delete();
            }
        }
    }

    public static boolean isVersionUpgraded() {
        PackageManager pm = AppActivity.instance.getPackageManager();
        try {
            currentVersionCode = pm.getPackageInfo(AppActivity.instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException("DataTools", e);
        }
        // A missing key gives -1, so a first launch counts as an upgrade for any versionCode of 0
        // or more. If the package lookup fails, currentVersionCode keeps its earlier value, which
        // is 0 on first use.
        int lastVersionCode = getPrefs().getInt("KEY_CURRENT_VERSION_CODE", -1);
        return lastVersionCode < currentVersionCode;
    }

    public static void startDataUnzip() {
        // Clearing the flag first means a failure or crash mid-extraction leaves it false. The
        // next initDefaults then rewrites the defaults.
        putBooleanPref("KEY_HAS_UNZIP_DATA", false);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs on its own thread so the caller is not blocked. Cached files are
                    // removed before the archive is laid over the files directory with overwrite
                    // true.
                    deleteCachedFiles(new File(documentsPath));
                    AppActivity.handler.sendEmptyMessage(8000);
                    unzipAssets(AppActivity.instance, "gamedata.zip", AppActivity.instance.getFilesDir().getAbsolutePath(), true);
                }
                catch (Exception e) {
                    // On any failure only message 8001 is sent, and neither the flag nor the
                    // version code is saved.
                    LogUtils.logException("DataTools", e);
                    AppActivity.handler.sendEmptyMessage(8001);
                    return;
                }
                putBooleanPref("KEY_HAS_UNZIP_DATA", true);
                putIntPref("KEY_CURRENT_VERSION_CODE", currentVersionCode);
                AppActivity.handler.sendEmptyMessage(8003);
            }
        };
        thread.start();
    }

    public static String getDefaultLanguage() {
        // Passes the system locale's language code through LocaleUtil.localizeLanguage.
        // getUserLanguage falls back to this when nothing is stored.
        return  LocaleUtil.localizeLanguage(Locale.getDefault().getLanguage());
    }

    public static String getUserLanguage() {
        return prefs.getString(KEY_LANGUAGE, getDefaultLanguage());
    }

    public static void clearPrefs() {
        prefs = null;
        prefsEditor = null;
    }

    private static void initPrefs() {
        prefs = AppActivity.instance.getSharedPreferences("ageofwarriors_config", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
}
