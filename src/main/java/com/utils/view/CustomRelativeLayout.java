/*
 * Routes the Back key to a registered listener before the input method sees it, but only while
 * text input is active. It also caps the measured height at the screen height while text input is
 * active and no movie is playing. Layout and size changes are only logged, then handed to
 * RelativeLayout. The listener is set and read through the accessor pair and is null until set,
 * which turns the Back interception off.
 */
package com.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.utils.input.TextInput;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;
import com.utils.video.MovieEngine;

public class CustomRelativeLayout extends RelativeLayout {

    private ImeBackKeyListener imeBackKeyListener = null;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (TextInput.isActive && imeBackKeyListener != null) {
            LogUtils.logVerbose("MyRelativeLayout", "dispatchKeyEventPreIme: " + event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state != null) {
                    // A first Back down starts tracking and is consumed. The later up, if it is
                    // not canceled and is still tracked, calls onImeBack once and is consumed too.
                    // Repeats, untracked ups, other keys and a null dispatcher state fall through
                    // to the normal pre-IME dispatch.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        state.startTracking(event, this);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
                        imeBackKeyListener.onImeBack();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public ImeBackKeyListener getImeBackKeyListener() {
        return imeBackKeyListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.logWarning("MyRelativeLayout", String.format("onLayout: changed %s, l %d, t %d, r %d, b %d",
                changed, l, t, r, b));
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextInput.isActive && !MovieEngine.playing) {
            // Replaces the parent's height spec with AT_MOST the screen height, so with a
            // 1920-pixel screen the child can be at most 1920 tall; the width spec passes through
            // unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenHeight(),
                    MeasureSpec.AT_MOST);
            LogUtils.logDebug("MyRelativeLayout", "Trim size change through onMeasure, set heightMeasureSpec: " + heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtils.logWarning("MyRelativeLayout", String.format("onSizeChanged: w %d, h %d, oldw %d, oldh %d",
                w, h, oldw, oldh));
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setImeBackKeyListener(ImeBackKeyListener imeBackKeyListener) {
        this.imeBackKeyListener = imeBackKeyListener;
    }

    public interface ImeBackKeyListener {
        public void onImeBack();
    }
}
