/*
 * Wraps AlertDialog with setters that return the dialog itself so calls can be chained. It also
 * carries an int id that callers set and read back; the id is 0 until set and is not passed to
 * AlertDialog. The lifecycle and key overrides only delegate to the superclass.
 */
package com.utils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class MessageDialog extends AlertDialog {

    private int dialogId = 0;

    public MessageDialog(Context context) {
        super(context);
    }

    public int getDialogId() {
        return dialogId;
    }

    public MessageDialog setDialogId(int dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public MessageDialog setMessageText(String message) {
        super.setMessage(message);
        return this;
    }

    public MessageDialog setPositiveButton(String text, OnClickListener listener) {
        // Uses setButton with BUTTON_POSITIVE, so a later call replaces the earlier positive
        // button.
        super.setButton(BUTTON_POSITIVE, text, listener);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
