/*
 * Plays one video from a URL passed in the launching intent, with a seek bar, a play/pause button
 * and touch gestures for volume, brightness and seeking. onCreate binds the views and calls play,
 * which sets the source, queues a polling Task on a one-thread pool and shows the loading view.
 * While isPlaying holds, the Task moves the seek bar every 500 ms, and the seek bar listener then
 * moves the thumb, updates the time labels and hides the loading view. Overlays are hidden by
 * delayed messages to mHandler, so each show is paired with a later hide. The state field records
 * the gesture from its first scroll until endGesture resets it when the finger lifts.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevik.android.R;
import com.renvevik.android.widget.MyVideoView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 微课堂
 */
public class MicroVideoActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		 MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, View.OnTouchListener {

	public static final String VIDEO_URL = "video_url";
	public static final String VIDEO_NAME = "video_name";

	private static final String TAG = "MicroVideoActivity";
	/**
	 * Values of state for the gesture being tracked; 0 means no mode has been chosen yet.
	 */
	private static final int VOICE_CONTROL = 11;
	private static final int PROGRESS_CONTROL = 12;
	private static final int BRIGHTNESS_CONTROL = 13;
	private static final int VIEW_CONTROL = 14;
	/**
	 * Message codes for mHandler; they only need to differ from each other.
	 */
	private static final int CONTROLVIEW_GONE = 2;
	private static final int VOLVIEW_GONE = 3;
	private static final int BRIGHTVIEW_GONE = 4;
	private static final int TIMECONTROL_GONE = 5;
	private static final int LOADING_GONE = 0;
	private static final int LOADING_SHOW = 1;
	private static final int INVALID_URL = 6;
	private static final int FINISH = 7;

	private SeekBar mSeekBar, mVolBar, mBrightBar;// 进度条
	private MyVideoView mVideoView;
	private ImageButton mPlayBtn;// 暂停播放
	private ImageView mVolIcon;
	private TextView mPlayTime, mTotalTime;// 播放进度
	private TextView mControlTime, mVolPerTV, mBrightPerTV;
	private View mPlayerView, mControlView, mLoadingView, mVolView, mBrightView,
			mThumb;
	private View topView;
	private TextView title;
	
	private ThreadPoolExecutor mPool;
	private Task mTask;

	/**
	 * Current gesture mode, one of the *_CONTROL codes or 0; set by onScroll and reset to 0 in
	 * endGesture.
	 */
	private int state;
	/**
	 * Loop condition for Task; clearing it ends the polling loop after at most one 500 ms sleep.
	 */
	private boolean isPlaying;
	/**
	 * mPercent is the last buffering percent, and Task shows the loading view while it is 0;
	 * mSeekIndex is the swipe target applied on lift; mCurrentProgress is the position saved in
	 * onStop for onRestart.
	 */
	private int mPercent, mSeekIndex, mMaxVolume, mCurrentProgress;
	/**
	 * mStartProgress is the bar value when a drag began, used for the signed time label;
	 * mLastProgress is the last nonzero progress seen.
	 */
	private int mStartProgress, mLastProgress;
	/**
	 * True while the last progress change came from the user, which keeps Task from overwriting
	 * the bar during a drag.
	 */
	private boolean userAction;
	/**
	 * -1 means no baseline yet: the first slide of a gesture reads the stream volume, and later
	 * slides add to that fixed baseline.
	 */
	private int mVolume = -1;
	/**
	 * -1 means no baseline yet, read from the window on the first brightness slide of a gesture.
	 */
	private float mBrightness = -1f;
	private AudioManager mAudioManager;
	private GestureDetector mGestureDetector;

	private String url;
	private boolean mPlayBtnState = true;// 暂停开始按钮状态 ,flase为暂停
	private boolean mHasExcise = true;
	private boolean mPrepared;// 自上次出错后视频已准备好
	private SeekBar.OnSeekBarChangeListener mChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Cached while progress is in the first third of the bar, then reused to keep the thumb
		// inside the right edge.
		private int mThumbWidth;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Dragging only previews; the seek happens here on release, and the loading view stays
			// up until playback moves again.
			int progress = seekBar.getProgress();
			userAction = false;
			if (mVideoView != null) {
				mVideoView.seekTo(progress);
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mStartProgress = seekBar.getProgress();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			userAction = fromUser;
			int width = mSeekBar.getWidth();

			if (progress < seekBar.getMax() / 3) {
				mThumbWidth = mThumb.getWidth();
			}
			// The thumb sits at the same fraction of the bar width as progress is of the duration.
			// For example, 30000 of 120000 on a 400 px bar gives x = 100; positions under 8 px
			// snap to 0.
			float per = (float) progress / mVideoView.getDuration();
			int x = (int) (width * per);
			if (x > width - mThumbWidth) {
				x = width - mThumbWidth;
			} else if (x < 8) {
				x = 0;
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumb
					.getLayoutParams();
			lp.leftMargin = x + 1;
			mThumb.setLayoutParams(lp);
			mPlayTime.setText(getFormatTime(progress));
			mTotalTime.setText(getFormatTime(mVideoView.getDuration()));

			if (fromUser) {

				if (mPlayBtnState) {
					mLoadingView.setVisibility(View.VISIBLE);
				}
				// Shows the signed distance from the drag start; for example, start 60000 and now
				// 45000 shows -00:15, hidden 500 ms after the last change.
				setControlTime(progress - mStartProgress);
				mHandler.removeMessages(TIMECONTROL_GONE);
				mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);
				// showControl cancels any pending hide and hideControl schedules a new one, so the
				// bar stays up 5 s after the last drag step.
				showControl();
				hideControl();
			}
			// Hides the loading view once progress has advanced by between 200 and 1000 ms since
			// the last nonzero value with no gesture active. Small steps like these mean playback
			// is moving; larger jumps are seeks. Example: 12000 then 12500 gives delta 500 and
			// hides it.
			int delta = progress - mLastProgress;
			if (state == 0 && delta < 1000 && delta > 200) {
				mHandler.sendEmptyMessage(LOADING_GONE);
			}
			// Zero is skipped so that a reset to 0 does not erase the position that onError and
			// onStop resume from.
			if (progress != 0) {
				mLastProgress = progress;
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_play:
				// The control bar hide is cancelled here and rescheduled only on the resume branch
				// through hideControl, so the bar stays shown while paused.
				mHandler.removeMessages(CONTROLVIEW_GONE);
				mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 500);
				mHandler.sendEmptyMessageDelayed(BRIGHTVIEW_GONE, 500);
				mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);
				
				// Pausing clears isPlaying, which ends Task's loop; resuming sets it and queues
				// Task again.
				if (mVideoView != null && mVideoView.isPlaying()) {
					mPlayBtnState = false;//状态变为不播放 
					isPlaying = false;
					mVideoView.pause();
					mPlayBtn.setImageResource(R.mipmap.video_play);
				}
				else if(mVideoView != null && !mVideoView.isPlaying()){
					mPlayBtnState = true;
					isPlaying = true;//状态变为播放
					mVideoView.start();
					mPool.execute(mTask);
					mPlayBtn.setImageResource(R.mipmap.video_pause);
					hideControl();
				}
				break;
			case R.id.btn_back:
				finish();
				break;

			}
		}
	};

	/**
	 * Built with the looper of the thread constructing the activity, so visibility changes posted
	 * from Task and the check thread run there.
	 */
	private android.os.Handler mHandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOADING_GONE:
				mLoadingView.setVisibility(View.GONE);
				break;
			case CONTROLVIEW_GONE:
				mControlView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
				break;
			case VOLVIEW_GONE:
				mVolView.setVisibility(View.GONE);
				break;
			case TIMECONTROL_GONE:
				mControlTime.setVisibility(View.GONE);
				break;
			case BRIGHTVIEW_GONE:
				mBrightView.setVisibility(View.GONE);
				break;
			case LOADING_SHOW:
				mLoadingView.setVisibility(View.VISIBLE);
				break;
			case INVALID_URL:
				Toast.makeText(MicroVideoActivity.this, "抱歉,该视频资源不存在!",
						Toast.LENGTH_LONG).show();
				// Gives the toast two seconds on screen before the activity closes.
				mHandler.sendEmptyMessageDelayed(FINISH, 2000);
				break;
			case FINISH:
				finish();
				break;
			default:
				break;
			}
		};
	};

	private boolean restart = false;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		url = it.getStringExtra(VIDEO_URL);
		String name = it.getStringExtra(VIDEO_NAME);
		setContentView(R.layout.video_play_view);

		// One worker and a one-slot queue with discard-oldest: at most one Task runs and one
		// waits, and a newer submission replaces the waiting one rather than being rejected.
		mPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(1),
				new ThreadPoolExecutor.DiscardOldestPolicy());

		mSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mVideoView = (MyVideoView) findViewById(R.id.vv_videoview);
		mPlayBtn = (ImageButton) findViewById(R.id.video_play);
		mControlTime = (TextView) findViewById(R.id.video_progress_time);
		mPlayTime = (TextView) findViewById(R.id.video_play_time);
		title = (TextView) findViewById(R.id.title);
		mTotalTime = (TextView) findViewById(R.id.video_total_time);
		mVolIcon = (ImageView) findViewById(R.id.video_vol_icon);
		mPlayBtn.setOnClickListener(mClickListener);

		mPlayerView = findViewById(R.id.video_play_view);
		mSeekBar.setOnSeekBarChangeListener(mChangeListener);
		mVideoView.setOnTouchListener(this);
		mControlView = findViewById(R.id.video_control);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mLoadingView = findViewById(R.id.video_loading);
		mVolView = findViewById(R.id.video_vol_view);
		mBrightView = findViewById(R.id.video_brig_view);
		mThumb = findViewById(R.id.video_thumb);
		mVolBar = (SeekBar) findViewById(R.id.video_vol_bar);
		mVolPerTV = (TextView) findViewById(R.id.video_vol_per_tv);
		mBrightBar = (SeekBar) findViewById(R.id.video_brig_bar);
		mBrightPerTV = (TextView) findViewById(R.id.video_brig_per_tv);
		mGestureDetector = new GestureDetector(this, new GestureListener());
		findViewById(R.id.btn_back).setOnClickListener(mClickListener);
		
		topView = findViewById(R.id.top_view);
		title.setText(name);
		play();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Registers the player callbacks, sets the source and starts polling. On this path, the only
	 * start call is the message posted 10 s later, and it is skipped if onDestroy has already run.
	 */
	protected void play() {
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnPreparedListener(this);
		// A fresh Task on each call, so the later mPool.remove calls target the latest one.
		mTask = new Task();
		Uri uri = Uri.parse(url);
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		// 一段时间后强制开始播放
		android.os.Handler h = new android.os.Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (!flag_destroyed) {
					mVideoView.start();
				}
			}
		};
		h.sendMessageDelayed(h.obtainMessage(), 10000);
		mPool.execute(mTask);
		mLoadingView.setVisibility(View.VISIBLE);
		hideControl();
	}

	/**
	 * Rewinds in place while playing; otherwise rebuilds the source through play.
	 */
	protected void replay() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.seekTo(0);
		} else {
			play();
		}
	}

	private void stop() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
			isPlaying = false;
		}
	}

	/**
	 * For example, -5000 gives "-00:05" and 5000 gives "+00:05".
	 */
	private void setControlTime(int time) {
		String pre = "+";
		if (time < 0) {
			pre = "-";
		}
		String text = getFormatTime(Math.abs(time));
		mControlTime.setVisibility(View.VISIBLE);
		mControlTime.setText(pre + text);
	}

	/**
	 * Runs on finger lift when the detector did not consume the event. A tap or short first move
	 * toggles the control bar and title; a horizontal swipe commits mSeekIndex. Resetting mVolume
	 * and mBrightness makes the next gesture read fresh baselines.
	 */
	private void endGesture() {
		if (state == VIEW_CONTROL || state == 0) {
			if (mControlView != null) {
				if (mControlView.getVisibility() == View.VISIBLE) {
					mControlView.setVisibility(View.GONE);
					topView.setVisibility(View.GONE);
				} else {
					mControlView.setVisibility(View.VISIBLE);
					topView.setVisibility(View.VISIBLE);
					mHandler.removeMessages(CONTROLVIEW_GONE);
				}
			}
		} else if (state == PROGRESS_CONTROL) {
			if (mPlayBtnState) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			mVideoView.seekTo(mSeekIndex);
		}
		state = 0;
		mVolume = -1;
		mBrightness = -1f;
		// Volume, brightness and time overlays all fade 500 ms after any gesture ends, whichever
		// was shown.
		mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 500);
		mHandler.sendEmptyMessageDelayed(BRIGHTVIEW_GONE, 500);
		mHandler.sendEmptyMessageDelayed(TIMECONTROL_GONE, 500);

		hideControl();
	}

	/**
	 * Acts only when the bar is already visible: it cancels the pending hide so that a new one can
	 * be scheduled.
	 */
	private void showControl() {
		if ((mControlView != null) && mControlView.getVisibility() == View.VISIBLE) {
			mHandler.removeMessages(CONTROLVIEW_GONE);
			mControlView.setVisibility(View.VISIBLE);
			topView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Schedules a hide 5 s out only if the bar is visible; earlier pending hides are not removed
	 * here, so the earliest one still fires.
	 */
	private void hideControl() {
		if ((mControlView != null) && mControlView.getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(CONTROLVIEW_GONE, 5000);
		}
	}

	/**
	 * percent is the swipe distance as a fraction of screen width, relative to the current
	 * position. For example, with duration 200000, current 50000 and percent 0.25, the target is
	 * 100000. It is clamped to the duration, and the seek itself waits for endGesture.
	 */
	private void seek(float percent) {
		int current = mVideoView.getCurrentPosition();
		int max = mVideoView.getDuration();
		int index = (int) (max * percent) + current;

		if (index > max) {
			index = max;
		} else if (index < 0) {
			index = 0;
		}
		mSeekIndex = index;
		mSeekBar.setProgress(index);
		setControlTime(index - current);
		mControlView.setVisibility(View.VISIBLE);
		
		topView.setVisibility(View.VISIBLE);
	}

	/**
	 * The new volume is the fraction of the maximum added to the baseline. For example, max 15,
	 * baseline 5 and percent 0.2 give 8, clamped to 0..max. Flag 0 sets the volume without system
	 * UI.
	 */
	private void volumeSlide(float percent) {
		Log.d(TAG, "volumeSlide: percent=" + percent);
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0) {
				mVolume = 0;
			}
		}
		int index = (int) (mMaxVolume * percent) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		mVolView.setVisibility(View.VISIBLE);
		setControlPercent(index, mMaxVolume, mVolBar, mVolPerTV, true);
	}

	/**
	 * Fills the overlay bar and places the percent label at the same fraction of the bar width,
	 * kept clear of the right edge. For example, 8 of 15 truncates to 53%; for volume, 0 switches
	 * to the muted icon.
	 */
	private void setControlPercent(int current, int max, SeekBar seekBar,
			TextView textView, boolean vol) {
		seekBar.setMax(max);
		seekBar.setProgress(current);
		int per = (int) ((float) current / max * 100);
		textView.setText(per + "%");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView
				.getLayoutParams();
		int barWidth = seekBar.getWidth();
		int tvWidth = textView.getWidth();

		int x = per * barWidth / 100;
		if (x > barWidth - tvWidth) {
			x = barWidth - tvWidth;
		}
		lp.leftMargin = x;
		textView.setLayoutParams(lp);

		if (vol) {
			if (current > 0) {
				mVolIcon.setImageResource(R.mipmap.video_vol_control_icon);
			} else {
				mVolIcon.setImageResource(R.mipmap.video_vol_control_quite);
			}
		}
	}

	/**
	 * A negative screenBrightness means the window follows the system setting, so the baseline
	 * then becomes 0.5. The result is kept in 0.01..1.0; for example, 0.5 plus 0.3 gives 0.8,
	 * shown as 80%.
	 */
	private void brightnessSlide(float percent) {
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
		}
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		getWindow().setAttributes(lpa);
		mBrightView.setVisibility(View.VISIBLE);
		setControlPercent((int) (lpa.screenBrightness * 100), 100, mBrightBar,
				mBrightPerTV, false);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// ThreadPoolExecutor.remove drops a Task only while it waits in the queue, not one already
		// running.
		mPool.remove(mTask);
		mVideoView.stopPlayback();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Lets onError tell a source that never prepared apart from a failure during playback.
		mPrepared = true;
		mLoadingView.setVisibility(View.GONE);
		// Listeners are attached to the player handed in here; the buffering percent drives Task's
		// loading indicator.
		mp.setOnInfoListener(this);
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mPercent = percent;
			}
		});
	}

	/**
	 * On a player error after the video was prepared, setup starts again from the same url and
	 * playback seeks back to the last nonzero position; an error before it was prepared again (a
	 * source that can't be played) says so and closes the screen. Returning true marks the error
	 * as handled, so onCompletion is not called for it.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!mPrepared) {
			mHandler.sendEmptyMessage(INVALID_URL);
			return true;
		}
		mPrepared = false;
		play();
		mVideoView.seekTo(mLastProgress);
		return true;
	}

	/**
	 * Hides the status bar and forces landscape; quitFullScreen clears the flags and forces
	 * portrait.
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Uses HH:mm:ss from one hour up and mm:ss below. For example, 3725000 gives 01:02:05 and
	 * 65000 gives 01:05; HH wraps after 24 hours.
	 */
	private String getFormatTime(int millis) {
		String pattern;
		if (millis >= 60 * 60 * 1000) {
			pattern = "HH:mm:ss";
		} else {
			pattern = "mm:ss";
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// 按时长格式化，不受本地时区影响
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			mLoadingView.setVisibility(View.VISIBLE);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			mLoadingView.setVisibility(View.GONE);
			break;
		}
		// Reports every info event as handled, including ones not matched above.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing isPlaying ends the Task loop, and stopPlayer pauses and dequeues any waiting
		// Task.
		isPlaying = false;
		stopPlayer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		isPlaying = false;
		// The resume point is the last nonzero seek bar progress.
		mCurrentProgress = mLastProgress;
		stopPlayer();
	}

	/**
	 * Seeks back to the saved position and restarts only if the button was in the play state when
	 * the activity stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		restart = true;
		isPlaying = true;
		mLoadingView.setVisibility(View.VISIBLE);
		mVideoView.seekTo(mCurrentProgress);
		if (mPlayBtnState) {
			startPlayer();
		}
	}

	private boolean flag_destroyed = false;

	@Override
	protected void onDestroy() {
		// Set before teardown so that the delayed start posted by play is skipped.
		flag_destroyed = true;
		super.onDestroy();
		mPool.remove(mTask);
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
	}

	private void stopPlayer() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		mPool.remove(mTask);
	}

	private void startPlayer() {
		if (mVideoView != null ) {
			mVideoView.start();
		}
		mPool.execute(mTask);
	}

	/**
	 * Every event goes to the gesture detector first; ACTION_UP reaches endGesture only when the
	 * detector did not report it handled. Returning true keeps events for the rest of the gesture
	 * coming.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mGestureDetector.onTouchEvent(event))
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
			}
		return true;
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		/**
		 * The first scroll callback picks the mode from that step's deltas. Over 20 px with
		 * horizontal dominant means progress; vertical on the right half means brightness, and on
		 * the left, volume; smaller moves count as a tap. Later callbacks pass the distance from
		 * touch-down as a fraction of the screen.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			float startX = e1.getX(), startY = e1.getY();
			int y = (int) e2.getRawY();
			int x = (int) e2.getRawX();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			if (state == 0) {
				if (Math.abs(distanceX) > 20 || Math.abs(distanceY) > 20) {
					if (Math.abs(distanceX) >= Math.abs(distanceY)) {
						state = PROGRESS_CONTROL;
					} else {
						if (startX > windowWidth / 2) {
							state = BRIGHTNESS_CONTROL;
						} else {
							state = VOICE_CONTROL;
						}
					}
				} else {
					state = VIEW_CONTROL;
				}
			} else {
				switch (state) {
				case VOICE_CONTROL:
					// An upward swipe is positive; for example, startY 800, y 500 and height 1000
					// give 0.3.
					volumeSlide((startY - y) / windowHeight);
					break;
				case BRIGHTNESS_CONTROL:

					brightnessSlide((startY - y) / windowHeight);
					break;
				case PROGRESS_CONTROL:
					// A rightward swipe is positive, moving playback forward.
					seek(-(startX - x) / windowWidth);
					break;
				}
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Polls every 500 ms until isPlaying is false or the sleep is interrupted. It resets max each
	 * pass and leaves the bar alone during a drag or swipe seek. A buffering percent of 0 shows
	 * the loading view, and any other value hides it.
	 */
	private class Task implements Runnable {
		@Override
		public void run() {
			try {
				// Set on entry, so a Task queued after a pause loops again once it runs.
				isPlaying = true;
				while (isPlaying) {
					int current = mVideoView.getCurrentPosition();
					mSeekBar.setMax(mVideoView.getDuration());
					if (!userAction && state != PROGRESS_CONTROL) {
						mSeekBar.setProgress(current);
					}
					if (mLoadingView != null) {
						if (mPercent == 0) {
							if (mLoadingView.getVisibility() != View.VISIBLE) {
								mHandler.sendEmptyMessage(LOADING_SHOW);
							}
						} else {
							mHandler.sendEmptyMessage(LOADING_GONE);
						}
					}
					Thread.sleep(500);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the volume baseline and moves the volume overlay hide to 1.5 s from now, replacing a
	 * pending one.
	 */
	private void handleVol() {
		mVolume = -1;
		mHandler.removeMessages(VOLVIEW_GONE);
		mHandler.sendEmptyMessageDelayed(VOLVIEW_GONE, 1500);
	}

	/**
	 * 检查视频url是否存在
	 */
	public void checkVideo(final String url) {
		// Requests the URL on a new thread; any status other than 200 posts INVALID_URL, which
		// shows a toast and closes the screen after 2 s. Exceptions are only printed, so an
		// unreachable host leaves the screen open.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						mHandler.sendEmptyMessage(INVALID_URL);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
}
