/*
 * Lets the player pick a camera shot or a gallery image, crops it to a circle and uploads it as
 * PNG bytes. ShowUploadPic loads the button labels into static fields before building the popup on
 * the UI thread, because SelectPicPopupWindow reads those fields in its constructor. The shared
 * click listener dismisses the popup and starts TakePhotoUtil through BaseTakePhotoActivity's
 * static helper. On success it decodes the compressed file and hands the bitmap to the GL thread,
 * where SavePic crops it and passes the bytes to CommonTools.UploadCustomizedPortrait.
 */
package com.utils.uploadpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.R;
import com.utils.tools.CommonTools;

import java.io.ByteArrayOutputStream;

import org.devio.takephoto.model.TResult;

public class ControlSelectedPic {
    /**
     * Replaced on each ShowUploadPic call; the listener dismisses whichever window is current.
     */
    private static SelectPicPopupWindow menuWindow;
    protected static String takePhoto_text = "";
    protected static String pickPhoto_text = "";
    protected static String cancle_text = "";

    private static void SavePic(Bitmap bitmap) {
        Bitmap pic = toRoundBitmap(bitmap);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG keeps the transparent corners left by the circular crop; the quality value 100 has
        // no effect on this lossless format.
        pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
        CommonTools.UploadCustomizedPortrait(bos.toByteArray());
    }

    // 为弹出窗口实现监听类
    private static View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // The cancel button falls to default, so it only dismisses the popup.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.takePhotoBtn://拍照
                    BaseTakePhotoActivity.takePhotoUtil.takePhoto(TakePhotoUtil.Select_type.PICK_BY_TAKE, new TakePhotoUtil.SimpleTakePhotoListener() {

                        @Override
                        public void takeSuccess(TResult result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
                            // The decoded bitmap is moved to the GL thread, so the crop and upload
                            // run there rather than in the photo callback.
                            AppActivity.instance.glView.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    SavePic(bitmap);
                                }
                            });
                        }
                    });
                    break;
                case R.id.pickPhotoBtn:// 从相册中选择
                    BaseTakePhotoActivity.takePhotoUtil.takePhoto(TakePhotoUtil.Select_type.PICK_BY_SELECT, new TakePhotoUtil.SimpleTakePhotoListener() {

                        @Override
                        public void takeSuccess(TResult result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
                            // Same hand-off as the camera branch: decode the compressed file, then
                            // crop and upload on the GL thread.
                            AppActivity.instance.glView.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    SavePic(bitmap);
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The labels must be set before the Runnable below builds the window, since the constructor
     * copies them onto the buttons.
     */
    public static void ShowUploadPic() {
        takePhoto_text = AppActivity.instance.getString(R.string.fromPhoto);
        pickPhoto_text = AppActivity.instance.getString(R.string.fromPicture);
        cancle_text = AppActivity.instance.getString(R.string.cancle);
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuWindow = new SelectPicPopupWindow(AppActivity.instance, itemsOnClick);
                menuWindow.showAtLocation((View) AppActivity.instance.findViewById(R.id.gameLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * Takes a square the size of the shorter side and masks it to a circle. A 400x300 image gives
     * clip 50, source (50,0,350,300) and a 300x300 output; a 300x500 image uses the top square
     * (0,0,300,300) rather than a centred one.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // Integer division happens before the float conversion, so an odd side of 301 gives
            // radius 150 inside a 301-pixel canvas.
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
        Bitmap output = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);
        // Alpha 0 leaves the whole canvas transparent, which becomes the corners outside the
        // circle.
        canvas.drawARGB(0, 255, 255, 255);
        paint.setColor(color);
        canvas.drawCircle(roundPx, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the circle was drawn; only the alpha of the
        // grey fill matters, not its colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
