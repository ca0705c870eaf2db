/*
 * Drives one streamed MediaPlayer from the bar's controls. playVoice releases any earlier player,
 * builds a new one and prepares it asynchronously. onPrepared sets mPrepared and starts playback;
 * until then togglePlay and seeking do nothing. While playing, mProgressTask re-posts itself on
 * the view's handler to refresh the seek bar and time, and pausing, completion and stopPlay remove
 * it. The seek bar counts in milliseconds, with the duration as its max. Previous and next only
 * call the OnPlayListener.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/**
 * The audio player bar of the list screens: previous, play/pause and next buttons, the title of
 * the file playing, a seek bar and the played / total time. Previous and next are handed to the
 * screen's OnPlayListener, which picks the file and calls playVoice. It keeps its own MediaPlayer
 * (streamed, prepared asynchronously) because MediaPlayerUtils, the book pages' player, can
 * neither pause nor report progress.
 */
public class PlayView extends LinearLayout {

    /**
     * Milliseconds between progress refreshes while playing.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * True while the bar is playing.
     */
    public static boolean flag_play;

    private ImageView mPlayButton;

    private TextView mTitle;

    private SeekBar mSeekBar;

    private TextView mTime;

    private MediaPlayer mPlayer;

    /**
     * Set only in onPrepared and cleared by stopPlay. Until it is true the player must not be
     * started, paused or seeked, so togglePlay and the seek bar check it first.
     */
    private boolean mPrepared;

    private OnPlayListener mOnPlayListener;

    /**
     * Shows the current position, then re-posts itself after PROGRESS_INTERVAL only while the
     * player is still playing. The loop therefore ends by itself after a pause or at the end of
     * the file.
     */
    private Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            showProgress(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            if (mPlayer.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Each button is a 40 dp square; the info column after them takes the remaining width
        // through its weight of 1.
        int size = (int) (40 * getResources().getDisplayMetrics().density);

        ImageView previous = new ImageView(context);
        previous.setImageResource(android.R.drawable.ic_media_previous);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlayListener != null) {
                    mOnPlayListener.onPrevious();
                }
            }
        });
        addView(previous, new LayoutParams(size, size));

        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        addView(mPlayButton, new LayoutParams(size, size));

        ImageView next = new ImageView(context);
        next.setImageResource(android.R.drawable.ic_media_next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPlayListener != null) {
                    mOnPlayListener.onNext();
                }
            }
        });
        addView(next, new LayoutParams(size, size));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setSingleLine(true);
        mTitle.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        info.addView(mTitle);
        LinearLayout progress = new LinearLayout(context);
        progress.setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger is lifted, not on every change, and redraws the time at
            // once so it is right even while paused. Before preparation a drag has no effect on
            // playback.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPrepared) {
                    mPlayer.seekTo(seekBar.getProgress());
                    showProgress(seekBar.getProgress(), mPlayer.getDuration());
                }
            }
        });
        progress.addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTime = new TextView(context);
        mTime.setTextColor(Color.GRAY);
        progress.addView(mTime);
        info.addView(progress);
        addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        init();
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    /**
     * Clears the progress and time shown, ready for a new file.
     */
    public void init() {
        showProgress(0, 0);
    }

    /**
     * Shows the bar with the title and starts streaming url; playback begins once it is prepared.
     */
    public void playVoice(String url, String name) {
        // Releases any earlier player first, so only one stream plays at a time.
        stopPlay();
        mTitle.setText(name);
        setVisibility(VISIBLE);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the file the button goes back to play and the bar is filled to the
                // duration, e.g. 00:42/00:42 for a 42-second file.
                flag_play = false;
                mPlayButton.setImageResource(android.R.drawable.ic_media_play);
                removeCallbacks(mProgressTask);
                if (mPrepared) {
                    showProgress(mp.getDuration(), mp.getDuration());
                }
            }
        });
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            // A bad url or unreadable source releases the player at once. The bar stays visible
            // with the new title, and its play button does nothing because mPrepared is false.
            stopPlay();
        }
    }

    /**
     * Stops and releases the player; the bar keeps its title and progress.
     */
    public void stopPlay() {
        removeCallbacks(mProgressTask);
        // The null check lets stopPlay run before any playVoice, and lets it be called twice.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        flag_play = false;
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void togglePlay() {
        if (!mPrepared) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            flag_play = false;
            mPlayButton.setImageResource(android.R.drawable.ic_media_play);
            removeCallbacks(mProgressTask);
        } else {
            start();
        }
    }

    private void start() {
        mPlayer.start();
        flag_play = true;
        mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
        // Removing before posting keeps a single refresh loop when start runs while a refresh is
        // already queued.
        removeCallbacks(mProgressTask);
        post(mProgressTask);
    }

    private void showProgress(int position, int duration) {
        // The max is set before the progress so the position is not clamped to an older, shorter
        // duration.
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mTime.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(int ms) {
        // Whole seconds are shown as minutes and seconds, e.g. 125300 ms gives 125 s, shown as
        // 02:05. Minutes are not folded into hours, so 3725000 ms shows 62:05.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public interface OnPlayListener {
        void onPrevious();

        void onNext();
    }
}
