/*
 * Shows one page image of a book inside a paged view. onCreateView builds the xUtils image options
 * and then returns the base class's view. onViewCreated calls initPage, which reads the serialized
 * page and the book directory from the fragment arguments, joins them into a file path and loads
 * that image asynchronously. When the load succeeds, the image becomes the ImageView's background.
 */
package com.renvevik.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.entry.MyBookPage;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图书翻页时候的页面
 */
@ContentView(R.layout.book_single_page)
public class BookPageFragment extends BaseFragment {
    @ViewInject(R.id.book_page_image)
    ImageView pageImage;


    @ViewInject(R.id.viewPagerText)
    TextView tv = null;

    private MyBookPage pageData;
    private ImageOptions imageOptions;
    /**
     * Stays empty until initPage reads the directory from the arguments.
     */
    private String bookPath = "";


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    void initPage() {

        // Expects arguments holding a MyBookPage under "data" and the book folder under
        // BookActivity.DATAPATH. With no arguments, or no "data" entry, this line or the next
        // throws NullPointerException.
        pageData = (MyBookPage) getArguments().getSerializable("data");
        String image = pageData.getPageImage();
        bookPath = getArguments().getString(BookActivity.DATAPATH);
        // Example: bookPath "/sdcard/book1" and image "p3.jpg" give "/sdcard/book1/p3.jpg" with
        // Android's '/' separator. If DATAPATH is absent, bookPath is null and the path begins
        // with "null".
        String titleImage = bookPath + File.separator + image;

        x.image().loadDrawable(titleImage, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                Log.e("success",titleImage);
                // Applied as the view's background rather than its image content, so ImageView
                // scale types do not govern how it is drawn.
                pageImage.setBackground(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error and cancel only log the path, so the view keeps whatever it showed before.
                Log.e("onError",titleImage);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("onCancelled",titleImage);
            }

            @Override
            public void onFinished() {
                Log.e("onFinished",titleImage);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here so it already exists when onViewCreated calls initPage. The launcher icon
        // serves as both the loading and the failure drawable.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER)
                .setLoadingDrawableId(R.mipmap.ic_launcher)
                .setFailureDrawableId(R.mipmap.ic_launcher)
                .build();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
    }
}
