/*
 * Checks the device snapshot, the table that turns game language codes into locale codes,
 * byte-size formatting and gzip decompression. Each test first calls startGame from the harness so
 * that DeviceInfo, LocaleUtil, DataTools and GzipUtils are read only after the game's activity is
 * up. The expected values are built partly from live platform values, such as the screen size,
 * Settings.Secure.ANDROID_ID and Build.SERIAL, so the assertions hold on any device configuration
 * the runner picks.
 */
package com.utils.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.pelmenix.gloryofthrones.GameHarness;
import com.utils.network.NetTools;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class DeviceInfoTest extends GameHarness {
    @Test
    public void snapshotHoldsScreenLocaleAppAndTheUnpackFolders() {
        startGame();
        assertTrue(DeviceInfo.getScreenWidth() > 0);
        // Both scales divide against a 750 by 1334 design size: a 1080-pixel-wide screen, for
        // example, must give 1080 / 750 = 1.44, within 0.0001.
        assertEquals(DeviceInfo.getScreenWidth() / 750f, DeviceInfo.getWidthScale(), 0.0001f);
        assertEquals(DeviceInfo.getScreenHeight() / 1334f, DeviceInfo.getHeightScale(), 0.0001f);
        assertEquals("en", DeviceInfo.getLanguage());
        assertEquals("US", DeviceInfo.getCountry2());
        assertEquals("Glory of Thrones", DeviceInfo.getAppName());
        assertEquals("1.0", DeviceInfo.getVersionName());
        // Only the tail is fixed, so under API level 28 the version must end in "_SDK_28" and
        // whatever comes before it is not checked.
        assertTrue(DeviceInfo.getOsVersion().endsWith("_SDK_" + Build.VERSION.SDK_INT));
        assertEquals(DataTools.originalDataPath, DeviceInfo.getAppPath());
        assertEquals(DataTools.documentsPath, DeviceInfo.getDocPath());
        assertTrue(new File(DeviceInfo.getAppPath()).isDirectory());
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id must be the MD5 text from NetTools.md5Encode of ANDROID_ID followed directly by
        // Build.SERIAL, so changing either source or their order changes every UDID.
        assertEquals(NetTools.md5Encode(androidId + Build.SERIAL), DeviceInfo.getUdid());
    }

    @Test
    public void gameLanguageCodesMapToLocaleCodes() {
        startGame();
        // "de" and upper-case "JP" are not game codes in this table, so both expect the "en"
        // fallback; since "jp" gives "ja" and "JP" does not, the lookup is case-sensitive.
        String[][] codes = {{"cn", "zh_Hans"}, {"zh", "zh_Hant"}, {"jp", "ja"}, {"ger", "de"}, {"kr", "ko"},
                {"po", "pt"}, {"sp", "es"}, {"ru", "ru"}, {"de", "en"}, {"JP", "en"}};
        for (String[] code : codes) {
            // The game code is passed as the failure message, so a broken row names the code that
            // failed.
            assertEquals(code[0], code[1], LocaleUtil.toLocaleCode(code[0]));
        }
        // Only these two cases are pinned: "ZH" becomes "cn", and a code with no mapping, such as
        // "fr", comes back unchanged.
        assertEquals("cn", LocaleUtil.localizeLanguage("ZH"));
        assertEquals("fr", LocaleUtil.localizeLanguage("fr"));
    }

    @Test
    public void sizesScaleAtNineHundredAndGzipFailsToNull() throws Exception {
        startGame();
        // 900 bytes stays in bytes, while 1000 bytes already switches to kilobytes: 1000 / 1024 =
        // 0.977, printed as "0.98KB". 1,500,000 / 1,048,576 = 1.43, giving "1.43MB". Expected
        // strings go through String.format so the decimal separator follows the default locale,
        // just as the code under test must.
        assertEquals("900B", DataTools.formatSize(900));
        assertEquals(String.format("%.2fKB", 0.98f), DataTools.formatSize(1000));
        assertEquals(String.format("%.2fMB", 1.43f), DataTools.formatSize(1500000));
        // With true, 1.5 million bytes print with one decimal, "1.4MB", and an exact 51200 / 1024
        // = 50 prints with no decimals as "50KB"; with false the same 50 keeps two decimals.
        assertEquals(String.format("%.1fMB", 1.4f), DataTools.formatSizeDetailed(1500000, true));
        assertEquals("50KB", DataTools.formatSizeDetailed(51200, true));
        assertEquals(String.format("%.2fKB", 50f), DataTools.formatSizeDetailed(51200, false));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // Closing the stream through try-with-resources writes the gzip trailer before toByteArray
        // is read; reading the bytes inside the block would give an incomplete stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("game data".getBytes(StandardCharsets.UTF_8));
        }
        assertArrayEquals("game data".getBytes(StandardCharsets.UTF_8), GzipUtils.decompress(zipped.toByteArray()));
        // Bytes that are not gzip must give null rather than an exception.
        assertNull(GzipUtils.decompress("not gzip".getBytes(StandardCharsets.UTF_8)));
    }
}
