/*
 * Shows a full-screen VideoView over the game layout, with an optional skip button, and hides
 * glView while a video runs. play drops any previous view, attaches a fresh VideoView (plus the
 * skip button when the video is skippable) and starts playback. Completion, a skip click or stop
 * restore glView and detach the view. Callers learn that playback has ended through isIdle, which
 * reports the detached state. On a skippable video, a touch reveals the skip button, which then
 * fades out and collapses when the animation ends.
 */
package com.utils.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.R;
import com.utils.tools.DeviceInfo;
import com.utils.tools.LogUtils;

public class MoviePlayer 
	implements MediaPlayer.OnCompletionListener, 
			   MediaPlayer.OnErrorListener, 
			   View.OnClickListener,
			   View.OnTouchListener,
			   Animation.AnimationListener {
	private VideoView videoView = null;
	private ImageButton skipButton = null;
	private Context context = null;
	private boolean skippable = false;
	private Animation fadeOut = null;
	private RelativeLayout.LayoutParams fullLayout = null;
	private RelativeLayout.LayoutParams skipLayout = null;
	private boolean fadeRunning = false;
	
	public MoviePlayer(Context context) {
		this.context = context;
		
		fullLayout = new RelativeLayout.LayoutParams(DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
		fullLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The button starts at zero size and takes up no space until setSkipVisible(true) gives it
		// WRAP_CONTENT; its right margin is a fourteenth of screen width, e.g. 1280 px gives 1280
		// / 14 = 91 px in integer division.
		skipLayout = new RelativeLayout.LayoutParams(0, 0);
		skipLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		skipLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		skipLayout.rightMargin = DeviceInfo.getScreenWidth() / 14;
		skipLayout.bottomMargin = 15;
		
		fadeOut = AnimationUtils.loadAnimation(this.context, R.anim.skip_fadeout_anim);
		// Fill-after keeps the faded state once the animation ends, so the button does not
		// reappear before onAnimationEnd collapses it.
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(this);
		
		skipButton = new ImageButton(this.context);
		skipButton.setImageResource(R.drawable.skip);
		skipButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		skipButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.movie_skip_btn_shape));
		skipButton.setOnClickListener(this);
	}
	
	/**
	 * Hides the button by shrinking it to 0x0 and disabling it, rather than changing its
	 * visibility. It edits the params the button already holds, so it relies on attachVideo having
	 * added the button with skipLayout.
	 */
	private void setSkipVisible(boolean visible) {
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)skipButton.getLayoutParams();
		if (visible) {
			layout.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else {
			layout.width = 0;
			layout.height = 0;
		}
		skipButton.setLayoutParams(layout);
		skipButton.setEnabled(visible);
	}
	
	private void detachVideo() {
		if (videoView != null) {
			// This removal uses the previous video's flag, because play updates skippable only
			// after calling detachVideo, which keeps it matched with the earlier add in
			// attachVideo.
			if (skippable) {
				AppActivity.instance.getGameLayout().removeView(skipButton);
			}
			videoView.stopPlayback();
			AppActivity.instance.getGameLayout().removeView(videoView);
			videoView = null;
			System.gc();
		}
	}
	
	private void attachVideo() {
		videoView = new VideoView(this.context);
		AppActivity.instance.getGameLayout().addView(videoView, fullLayout);
		videoView.setOnTouchListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		if (skippable) {
			AppActivity.instance.getGameLayout().addView(skipButton, skipLayout);
		}		
	}
	
	public void play(String path, boolean skippable) {
		// Order matters: detach first with the old skippable value, then store the new value so
		// that attachVideo adds the skip button only when needed.
		detachVideo();
		this.skippable = skippable;
		attachVideo();
		videoView.setVideoPath(path);
		videoView.requestFocus();
		videoView.start();
		// The GL surface stays hidden until stop or onCompletion makes it visible again.
		AppActivity.instance.glView.setVisibility(View.INVISIBLE);
	}
	
	public boolean isIdle() {
		return (videoView == null);
	}
	
	public void pause() {
		if (videoView != null) {
			videoView.pause();
		}
	}
	
	public void resume() {
		if (videoView != null) {
			videoView.start();
		}
	}
	
	/**
	 * glView is shown again before the view is removed, so the game becomes visible once the video
	 * goes away.
	 */
	public void stop() {
		if (videoView != null) {
			videoView.stopPlayback();
			AppActivity.instance.glView.setVisibility(View.VISIBLE);
			detachVideo();
		}
	}
	
	public void release() {
		detachVideo();
		context = null;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fadeRunning = false;
		setSkipVisible(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fadeRunning = true;
	}

	@Override
	public void onClick(View v) {
		// The fade is cancelled and the button collapsed before stop removes the button from the
		// layout.
		skipButton.clearAnimation();
		setSkipVisible(false);
		stop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		AppActivity.instance.glView.setVisibility(View.VISIBLE);
		detachVideo();
	}

	/**
	 * Only three error codes are logged. Returning false lets MediaPlayer go on to call
	 * onCompletion, so an error also restores glView and detaches the view.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			LogUtils.logInfo("MoviePlayer", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED: 
			LogUtils.logInfo("MoviePlayer", "MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN: 
			LogUtils.logInfo("MoviePlayer", "MEDIA_ERROR_UNKNOWN");
			break;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both the raw and the masked action are checked, so the first finger and any extra finger
		// count. On a non-skippable video the event is not consumed.
		boolean handled = false;
		int action = event.getAction();
		int actionmasked = event.getActionMasked();
		if (skippable && (action == MotionEvent.ACTION_DOWN || actionmasked == MotionEvent.ACTION_DOWN || actionmasked == MotionEvent.ACTION_POINTER_DOWN)) {
			handled = true;
			// A touch during the fade hides the button at once; otherwise the button is shown and
			// the fade starts again.
			if (fadeRunning) {
				skipButton.clearAnimation();
				setSkipVisible(false);
			} else {
				setSkipVisible(true);
				skipButton.startAnimation(fadeOut);
			}
		}
		return handled;
	}
}
