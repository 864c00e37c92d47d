/*
 * Bottom popup that inflates a three-button layout, gives every button the caller's single click
 * listener and takes its labels from ControlSelectedPic's static text fields, so those must be set
 * before construction. It spans the full width, sizes to its content, takes focus, uses a
 * half-transparent black background and dismisses when a touch is released above the pop_layout
 * block.
 */
package com.utils.uploadpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelmenix.gloryofthrones.R;

public class SelectPicPopupWindow extends PopupWindow {
    private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
    private View mMenuView;

    @SuppressLint("InflateParams")
    public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, which is why the InflateParams lint warning is suppressed.
        mMenuView = inflater.inflate(R.layout.layout_dialog_pic, null);
        takePhotoBtn = mMenuView.findViewById(R.id.takePhotoBtn);
        pickPhotoBtn = mMenuView.findViewById(R.id.pickPhotoBtn);
        cancelBtn = mMenuView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(itemsOnClick);
        pickPhotoBtn.setOnClickListener(itemsOnClick);
        takePhotoBtn.setOnClickListener(itemsOnClick);
        takePhotoBtn.setText(ControlSelectedPic.takePhoto_text);
        pickPhotoBtn.setText(ControlSelectedPic.pickPhoto_text);
        cancelBtn.setText(ControlSelectedPic.cancle_text);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window receives key events such as back while it is shown.
        this.setFocusable(true);
        // 0x80000000 is black at alpha 0x80, about half transparent.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // pop_layout's top is measured within mMenuView, the same coordinates as
                // event.getY(), so a release above it, such as at y 100 against a top of 800,
                // dismisses. Every touch is consumed.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
