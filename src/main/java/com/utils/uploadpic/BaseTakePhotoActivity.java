/*
 * Activity base that creates a TakePhotoUtil in onCreate and passes it the result, permission and
 * saved-state callbacks, each before the matching super call. The helper sits in a static field,
 * so code elsewhere, such as ControlSelectedPic, reaches whichever helper the most recently
 * created activity made.
 */
package com.utils.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class BaseTakePhotoActivity extends Activity {
    /**
     * Overwritten on each onCreate, so it points to the latest activity's helper.
     */
    public static TakePhotoUtil takePhotoUtil;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (useTakePhoto()) {
            takePhotoUtil.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Subclasses can return false to stop the forwarding; the helper is still constructed in
     * onCreate either way.
     */
    protected boolean useTakePhoto() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The helper gets the saved bundle before super.onCreate runs.
        takePhotoUtil = new TakePhotoUtil(this);
        if (useTakePhoto()) {
            takePhotoUtil.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (useTakePhoto()) {
            takePhotoUtil.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (useTakePhoto()) {
            takePhotoUtil.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
}
