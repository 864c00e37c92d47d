/*
 * Keeps at most one WebView on the game layout at a time in a static field, sized and placed from
 * model coordinates scaled to the screen. showWebView replaces any existing view and loads a URL
 * with an Accept-Language header. setWebViewVisible toggles that view, and handleBack either steps
 * back in its history or tears it down. All methods read or change the same static field and the
 * shared layout.
 */
package com.utils.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pririvo.GameApplication;
import com.pelmenix.gloryofthrones.AppActivity;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class WebViewTools {
    private static WebView webView = null;
    private static ImageButton toolButton = null;

    public static void destroyWebView() {
        if (webView != null) {
            // Blanks the loaded content and drops history before detaching and destroying, then
            // nulls the field so later calls see no view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            AppActivity.instance.getGameLayout().removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public static void showWebView(String url, final int leftInModel, final int topInModel, final int widthInModel, final int heightInModel) {
        // Any previous view is detached and destroyed here without the blanking that
        // destroyWebView does.
        if (webView != null) {
            AppActivity.instance.getGameLayout().removeView(webView);
            webView.destroy();
            webView = null;
        }
        webView = new WebView(GameApplication.m_gameApplication);
        // Model coordinates are scaled per axis and truncated: a model width of 400 with a width
        // scale of 2.7 gives 1080 pixels.
        int widthInAndroid = (int) (widthInModel * DeviceInfo.getWidthScale());
        int heightInAndroid = (int) (heightInModel * DeviceInfo.getHeightScale());
        int leftInAndroid = (int) (leftInModel * DeviceInfo.getWidthScale());
        int topInAndroid = (int) (topInModel * DeviceInfo.getHeightScale());
        // A size that scales to zero or less falls back to the full screen dimension; left and top
        // are used as given.
        widthInAndroid = widthInAndroid <= 0 ? DeviceInfo.getScreenWidth() : widthInAndroid;
        heightInAndroid = heightInAndroid <= 0 ? DeviceInfo.getScreenHeight() : heightInAndroid;
        android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                widthInAndroid, heightInAndroid);
        params.leftMargin = leftInAndroid;
        params.topMargin = topInAndroid;
        webView.setHorizontalScrollBarEnabled(false);
        // Load errors are only logged; the view stays on screen.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                LogUtils.logInfo("WebViewTools", String.format("WebView onReceivedError, errorCode: %d, description: %s, failingUrl: %s",
                        errorCode, description, failingUrl));
            }
        });
        // The view is added to the layout before loading starts, and the request carries the value
        // from DataTools.getDefaultLanguage as Accept-Language.
        AppActivity.instance.getGameLayout().addView(webView, params);
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Accept-Language", DataTools.getDefaultLanguage());
        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Does nothing when no view exists; INVISIBLE hides the view but keeps its layout space and
     * loaded page.
     */
    public static void setWebViewVisible(boolean visible) {
        if (webView != null) {
            if (visible) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * If WebView is created, withdraw the history navigation if it can, or destroy
     * the WebView if no history navigation.
     *
     * @return Returns true if the WebView existed, indicating the back press has been handled; otherwise false.
     */
    public static boolean handleBack() {
        // Returns true whenever a view existed, whether it went back one page or was destroyed;
        // with no view it returns false so the caller handles Back itself.
        boolean handled = false;
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                destroyWebView();
            }
            handled = true;
        }
        return handled;
    }
}
