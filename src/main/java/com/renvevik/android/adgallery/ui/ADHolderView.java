package com.renvevik.android.adgallery.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.activity.WelComeActivity;
import com.renvevik.android.entry.AdContent;

import org.xutils.x;

/**
 * One advert page of the banner: the advert's image; a click opens its link in WebActivity.
 * The image base is the one the showing screen loaded with the adverts (WelComeActivity's for the
 * welcome screen, MainActivity's otherwise).
 */
public class ADHolderView implements ConvenientBanner.Holder<AdContent> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    @Override
    public void updateUI(final Context context, int position, final AdContent data) {
        String base = context instanceof WelComeActivity ? WelComeActivity.AD_BASE_URL : MainActivity.AD_BASE_URL;
        x.image().bind(mImageView, base + data.getADV_IMAGE());
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(data.getADV_URL())) {
                    return;
                }
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("extra_url", data.getADV_URL());
                intent.putExtra(WebActivity.EXTRA_TITLE, data.getTEXT_SHOW());
                context.startActivity(intent);
            }
        });
    }
}
