/*
 * Shows an image center-cropped from the URI string in the "image" intent extra, and closes when
 * the root layout is tapped.
 */
package com.renvevik.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_iamge)
public class ImageActvity extends BaseActivity {
    private static final String TAG = "ImageActvity";
    @ViewInject(R.id.imageview)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("image");
        Log.d(TAG, "onCreate: " + url);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The extra is parsed as a URI and handed straight to ImageView.setImageURI, with no
        // separate download step.
        imageView.setImageURI(Uri.parse(url));
    }

    @Event(R.id.image_root)
    private void click(View v) {
        finish();
    }
}
