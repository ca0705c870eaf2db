package com.renvevik.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * Video recording dialog, the camera counterpart of AudioView: it shows the camera preview,
 * records to the given path (3GP) while the dialog is open, and the stop button ends the
 * recording, closes the dialog and reports it finished.
 */
public class FaceVideoView {

    private Context context;

    private String path;

    private Camera camera;

    private MediaRecorder recorder;

    /**
     * Set only after recorder.start() succeeds. It decides both whether release() calls stop() and
     * whether the finish listener fires.
     */
    private boolean start;

    private OnVideoFinishListener onVideoFinishListener;

    public FaceVideoView(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /**
     * Shows the dialog and records from the back camera if backCamera is set, otherwise from the
     * front (face) camera. Recording starts when the preview surface is ready.
     */
    public void videoDialog(final boolean backCamera) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        SurfaceView surfaceView = new SurfaceView(context);
        content.addView(surfaceView, new LinearLayout.LayoutParams((int) (240 * density), (int) (320 * density)));
        TextView stop = new TextView(context);
        stop.setText("停止录像");
        stop.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        stop.setPadding(padding, padding, padding, padding);
        content.addView(stop);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .create();
        // Reset for each dialog, so a recording started by an earlier dialog does not count as
        // started here.
        start = false;

        // The camera is opened only once the surface exists, because the recorder previews into
        // its Surface. However the dialog closes, losing the surface releases the recorder and
        // camera.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                record(holder, backCamera);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                release();
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in AudioView, the listener fires only if recording actually began.
                if (onVideoFinishListener != null && start) {
                    onVideoFinishListener.onFinish();
                }
                // Release happens before dismiss. Dismissing destroys the surface, which calls
                // release() again; by then both fields are null, so the second call does nothing.
                release();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void setOnVideoFinishListener(OnVideoFinishListener onVideoFinishListener) {
        this.onVideoFinishListener = onVideoFinishListener;
    }

    private void record(SurfaceHolder holder, boolean backCamera) {
        int facing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Stays 0 if no camera faces the wanted way. If several cameras match, the last one wins.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        camera = Camera.open(cameraId);
        camera.setDisplayOrientation(90);
        // The recorder can use the camera only after it is unlocked here.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs the sources set before the output format, and the encoders, hint and
        // file after it. Reordering these calls throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 90 for the back camera and 270 for the front, so the saved clip plays upright like the
        // 90° preview.
        recorder.setOrientationHint(backCamera ? 90 : 270);
        recorder.setOutputFile(path);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
            start = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording (if any) and gives the camera back; safe to call more than once.
     */
    private void release() {
        if (recorder != null) {
            if (start) {
                recorder.stop();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public interface OnVideoFinishListener {
        void onFinish();
    }
}
