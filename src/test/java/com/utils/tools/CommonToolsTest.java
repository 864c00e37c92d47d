/*
 * Tests the CommonTools calls the engine makes and their effects on the device: clipboard,
 * intents, manifest values, network state, alerts, the in-game web view and the portrait upload
 * flow. Calls that touch views run through onEngineThread, and outside results are fed back with
 * Robolectric shadows. A photo, taken or picked, goes through ControlSelectedPic and reaches the
 * engine as bytes.
 */
package com.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pelmenix.gloryofthrones.GameHarness;
import com.pelmenix.gloryofthrones.R;
import com.utils.uploadpic.ControlSelectedPic;
import com.utils.view.WebViewTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonToolsTest extends GameHarness {
    /**
     * Finds the first WebView among the game layout's direct children, or null when there is none.
     */
    private WebView webView() {
        for (int i = 0; i < activity.getGameLayout().getChildCount(); i++) {
            if (activity.getGameLayout().getChildAt(i) instanceof WebView) {
                return (WebView) activity.getGameLayout().getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Builds a solid red image and encodes it as lossless PNG bytes, to stand for a photo.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void engineUtilitiesReachThePlatform() {
        startGame();
        CommonTools.AddToPasteboard("invite-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        CommonTools.OpenGooglePlayStore();
        assertEquals("market://details?id=com.pelmenix.gloryofthrones",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(CommonTools.sendMail("help@example.com", "Bug", "It broke"));
        // The mail intent is wrapped in a chooser, so the actual send intent is taken from
        // EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("YUNBU", CommonTools.GetValueFromPlist("CHANNEL_TYPE"));
        // A missing key comes back as the string "null", not as a null reference.
        assertEquals("null", CommonTools.GetValueFromPlist("NO_SUCH_KEY"));
        CommonTools.setLocale("jp");
        // The code "jp" is stored as the language "ja".
        assertEquals("ja", DataTools.getUserLanguage());
        assertEquals("com.pelmenix.gloryofthrones", CommonTools.Gelib_AppBundleIdentifier());
        assertEquals("1.0", CommonTools.Gelib_GetAppVersion());
        assertEquals("Glory of Thrones", CommonTools.Gelib_SysAPPName());
        // The system language stays "en" after setLocale; only the user language changed.
        assertEquals("en", CommonTools.Gelib_SysLanguage());
        // The length is counted in UTF-8 bytes: é takes two.
        assertEquals(2, CommonTools.getByteLength("é"));
        CommonTools.SetFrameInterval(2);
        // A frame interval of 2 gives 30 frames per second.
        assertEquals(30, CommonTools.GetMaxFPS());
        // Set back to 1 before the remaining checks.
        CommonTools.SetFrameInterval(1);
        assertEquals(7, CommonTools.getDragPixes());
        assertEquals(1, CommonTools.Gelib_IsNetWorking());
        // The device counts as online at first, but WiFi does not count until a connected WiFi
        // network is set below.
        assertEquals(0, CommonTools.Gelib_IsAviableWifi());
        shadowOf(DeviceInfo.getConnectivityManager()).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(1, CommonTools.Gelib_IsAviableWifi());
    }

    @Test
    public void alertViewOkReportsItsIdToEngine() {
        startGame();
        onEngineThread(() -> CommonTools.showAlertView("Server busy", 7));
        // button1 is the dialog's positive button; pressing it reports the alert's id, 7, to the
        // engine.
        click(dialogWith("Server busy"), android.R.id.button1);
        awaitEngine("CommonTools.callLuaOnAlertViewCanceled(7)");
    }

    @Test
    public void webViewIsPlacedAtScaledRectThenHiddenShownAndDestroyed() {
        startGame();
        // As in a new process, where no alert or web view has run the handshake yet.
        ReflectionHelpers.setStaticField(CommonTools.class, "webviewReady", false);
        // Hiding and destroying before any web view exists must not fail.
        onEngineThread(() -> CommonTools.hideWebview(true));
        onEngineThread(CommonTools::destroyWebview);
        // Width is scaled by the width factor: 375 × getWidthScale(). Top margin is 133 ×
        // getHeightScale(). Height is the full screen height whatever the last argument.
        onEngineThread(() -> CommonTools.CreateWebviewForCash("https://example.com/shop", 75, 133, 375, 0));
        WebView web = webView();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals((int) (375 * DeviceInfo.getWidthScale()), params.width);
        assertEquals(DeviceInfo.getScreenHeight(), params.height);
        assertEquals((int) (133 * DeviceInfo.getHeightScale()), params.topMargin);
        assertEquals("https://example.com/shop", shadowOf(web).getLastLoadedUrl());
        // The page is loaded with an Accept-Language header taken from the current language.
        assertEquals("en", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        onEngineThread(() -> CommonTools.hideWebview(true));
        // Hiding uses INVISIBLE, so the view keeps its place in the layout.
        assertEquals(View.INVISIBLE, web.getVisibility());
        onEngineThread(() -> CommonTools.hideWebview(false));
        assertEquals(View.VISIBLE, web.getVisibility());
        // WebViewTools acts on the same view without going through the engine thread.
        WebViewTools.setWebViewVisible(false);
        assertEquals(View.INVISIBLE, web.getVisibility());
        onEngineThread(CommonTools::destroyWebview);
        // Destroying removes the view from the game layout.
        assertNull(webView());
    }

    /**
     * The device's media scanner: for an app that targets SDK 23, Android turns the camera's file
     * Uri into a content Uri through it. It answers with the file's own Uri.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The path argument is taken as a file path, and the Uri handed back points at that
            // file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void takenPhotoIsUploadedAsRoundPortrait() throws IOException {
        // The provider must be in place before the game starts so the camera Uri can be resolved
        // through it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        startGame();
        CommonTools.OpenUploadPic();
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.takePhotoBtn).performClick();
        // Choosing a button closes the popup before the camera starts.
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo itself, to the path given in EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(40, 30));
        }
        // The result carries no data, because the photo is at the output path and not in the
        // intent.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        awaitEngine("CommonTools.UploadCustomizedPortrait(byte[");
    }

    @Test
    public void pickedPhotoIsCopiedAndCancelUploadsNothing() {
        startGame();
        CommonTools.OpenUploadPic();
        idle();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pickPhotoBtn).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A cancelled pick must not upload anything.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(engineLog().contains("UploadCustomizedPortrait"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The resolver hands these PNG bytes to whoever opens the picked content Uri.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(20, 20)));
        // The same pick intent is answered a second time, now with a result and a picked Uri.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        awaitEngine("CommonTools.UploadCustomizedPortrait(byte[");
    }

    @Test
    public void roundPortraitIsSquareOfShorterSide() {
        Bitmap round = ControlSelectedPic.toRoundBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // 400×300 gives a 300×300 result: the square side is the shorter side.
        assertEquals(300, round.getWidth());
        assertEquals(300, round.getHeight());
        Bitmap tall = ControlSelectedPic.toRoundBitmap(Bitmap.createBitmap(200, 500, Bitmap.Config.ARGB_8888));
        // For 200×500 the shorter side is the width, so the height becomes 200.
        assertEquals(200, tall.getHeight());
    }
}
