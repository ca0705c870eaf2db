/*
 * Shows a recording dialog with a three-step countdown, then records audio to the given path while
 * a chronometer counts. A background thread posts one message a second to a Handler. On the
 * countdown ticks the Handler swaps images, and on the fourth tick it starts the animation, the
 * chronometer and the recorder. The stop button, which is also clicked when the dialog is
 * cancelled, marks the session stopped, releases the recorder and calls the listener only if
 * recording had begun. index, start and stopped are shared by the thread, the handler and the
 * click handler.
 */
package com.renvevik.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.utils.Recorder;

public class AudioView {

    private Context context;

    /**
     * Shown in array order for index 0 to 2 during the countdown.
     */
    private int[] images = {R.mipmap.audio_prepare_3, R.mipmap.audio_prepare_2, R.mipmap.audio_prepare_1};

    private ImageView imageView;

    private OnAudioFinishListener onAudioFinishListener;

    private TextView state;

    private TextView stop;

    /**
     * Countdown tick, written by the background thread and read by the handler. The values 0 to 3
     * are shown, and the thread's loop ends when it reaches 4.
     */
    private int index;

    /**
     * Set only once the recorder has started. The stop handler checks it, so stopping during the
     * countdown produces no finish callback.
     */
    private boolean start;

    /**
     * Set by the stop handler so that a countdown tick arriving after the dialog is gone does not
     * start the recorder.
     */
    private boolean stopped;

    private Chronometer timeText;

    private static final int READING = 0;

    private static final int RECORDING = 1;

    private Recorder recorder;

    private String path;

    /**
     * Created with the looper of the thread that constructs the AudioView, so the view changes run
     * there rather than on the countdown thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case READING:
                    // Ticks 0 to 2 show the three countdown images; the fourth tick (index 3)
                    // switches to the recording animation and starts the recorder, unless the
                    // dialog was stopped during the countdown.
                    if(index < 3){
                        imageView.setImageResource(images[index]);
                    } else if (!stopped) {
                        state.setText(context.getString(R.string.start_audio));
                        imageView.setImageResource(R.drawable.audio_start_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                        animationDrawable.start();
                        start = true;
                        timeText.start();
                        // Setting the base to the current elapsed time makes the displayed time
                        // begin at zero.
                        timeText.setBase(SystemClock.elapsedRealtime());
                        recorder.start(path);
                    }
                    break;
                default:
                    break;

            }
        }
    };




    /**
     * Stores only the arguments and gets a Recorder; the views exist only after audioDialog
     * inflates them.
     */
    public AudioView(Context context,String path) {
        this.context = context;
        this.path = path;
        recorder = Recorder.newInstance();
    }


    /**
     * Shows the recording dialog and starts a three-second countdown before recording. index,
     * start and stopped are reset on each call, so one instance can be reused.
     */
    public  void audioDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.multi_audio,null);
        final AlertDialog editDialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        state = (TextView) v.findViewById(R.id.audio_state);
        timeText = (Chronometer) v.findViewById(R.id.audio_time);
        stop = (TextView) v.findViewById(R.id.stop_audio);
        imageView = (ImageView) v.findViewById(R.id.audioing_iv);

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopped = true;
                timeText.stop();
                if(onAudioFinishListener != null && start){
                    onAudioFinishListener.onFinish();
                }

                recorder.release();
                Drawable drawable = imageView.getDrawable();
                if(drawable != null && drawable instanceof AnimationDrawable){
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                }

                editDialog.dismiss();
            }
        });

        // back or a touch outside ends the recording as the stop button does
        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stop.performClick();
            }
        });
        editDialog.show();
        // These resets come after show() and before reading(), because the countdown thread and
        // the handler read them from the first tick.
        index = 0;
        start = false;
        stopped = false;

        reading();
    }

    public void setOnAudioFinishListener(OnAudioFinishListener onAudioFinishListener) {
        this.onAudioFinishListener = onAudioFinishListener;
    }

    private void reading(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends a message at index 0, 1, 2 and 3 with a one-second pause after each.
                    // Recording therefore begins about three seconds after the dialog appears, and
                    // the thread ends after the last pause.
                    while (index < 4) {
                        handler.sendEmptyMessage(READING);
                        Thread.sleep(1000);
                        index++;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Called from the stop handler after recording has started and before the recorder is
     * released.
     */
    public interface OnAudioFinishListener{
        void onFinish();
    }
}
