/*
 * Drives two system screens, the camera and the gallery picker, through startActivityForResult and
 * turns their answer into a file path that reaches the listener inside a TResult. takePhoto
 * records the listener and, for the camera, the target file. The host activity must forward
 * onActivityResult, onCreate and onSaveInstanceState, so that the path survives the activity being
 * recreated. A gallery pick is copied into a new cache file, so the listener gets a plain file
 * path rather than a content Uri.
 */
package com.utils.uploadpic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.utils.tools.LogUtils;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, and hands the image file to a
 * listener. Both write under the app's external cache.
 */
public class TakePhotoUtil {
    public enum Select_type {
        PICK_BY_TAKE, PICK_BY_SELECT
    }

    public interface SimpleTakePhotoListener {
        void takeSuccess(TResult result);
    }

    /**
     * onActivityResult picks the source by these codes alone, so the host activity must not use
     * them for other requests.
     */
    private static final int REQUEST_TAKE = 0x7101;
    private static final int REQUEST_SELECT = 0x7102;
    private static final String KEY_PHOTO_PATH = "TakePhotoUtil.photoPath";

    /**
     * Static, like BaseTakePhotoActivity.takePhotoUtil, so a result that reaches a recreated
     * activity still finds its listener.
     */
    private static SimpleTakePhotoListener listener;

    private final Activity activity;
    /**
     * The camera's output file, kept across recreation by onSaveInstanceState.
     */
    private String photoPath;

    public TakePhotoUtil(Activity activity) {
        this.activity = activity;
    }

    public void takePhoto(Select_type type, SimpleTakePhotoListener takeListener) {
        // Replaces any earlier listener; only the one given to the latest takePhoto hears the
        // result.
        listener = takeListener;
        if (type == Select_type.PICK_BY_TAKE) {
            File file = newImageFile();
            photoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image into this file and hands back no path, which is why
            // photoPath is kept.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, REQUEST_TAKE);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, REQUEST_SELECT);
        }
    }

    /**
     * Only RESULT_OK for this class's own request codes reaches the listener; a cancel makes no
     * call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_TAKE) {
            // The camera's answer holds no path, so the one chosen in takePhoto is used; if it is
            // null, the listener is not called.
            path = photoPath;
        } else if (requestCode == REQUEST_SELECT && data != null && data.getData() != null) {
            path = copyToFile(data.getData());
        }
        if (path != null) {
            listener.takeSuccess(new TResult(new TImage(path)));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_PHOTO_PATH, photoPath);
    }

    /**
     * TakePhotoUtil asks for no permission itself, so there is nothing to handle.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private File newImageFile() {
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // The directory must exist before the camera or the copy writes into it.
        dir.mkdirs();
        // The current time in milliseconds gives each call its own file name.
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies a gallery image into a file of its own; null when the Uri can't be read.
     */
    private String copyToFile(Uri uri) {
        File file = newImageFile();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the stream, and only the bytes read each time are
            // written, so the last partial buffer adds no padding.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logException("TakePhotoUtil", e);
            return null;
        }
    }
}
