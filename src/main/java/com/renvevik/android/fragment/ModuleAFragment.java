package com.renvevik.android.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.renvevik.android.R;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.download.DownloadViewHolder;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.BookView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.fragment_module1)
public class ModuleAFragment extends BaseFragment {
    @ViewInject(value = R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(value = R.id.pager)
    private ViewPager mViewPager;
    private List<View> mViews;
    private List<GridView> mGridViews;
    private List<Button> mButtons;
    private List<String> titles;
    private List<List<DownloadInfo>> mClassifys;

    private DownloadListAdapter downloadListAdapter;
    private List<DownloadListAdapter> mAdapters;
    private DownloadManager downloadManager;
    private List<DownloadInfo> infos;
    private float mCurrentCheckedRadioLeft;
    @ViewInject(value = R.id.img1)
    private ImageView imageView;
    private List<DownloadInfo> all;
    private List<DownloadInfo> voiceInfos;
    private List<DownloadInfo> synInfos;
    private Map<String, List<DownloadInfo>> map;
    private ImageOptions imageOptions;
    private int type;
    private int mIndex;

    private DownladReceiver mDownladReceiver;
    private Map<String, Button> buttonMap;
    public List<DownloadInfo> allBooks;
    private Map<String, String> doneMap;

    class DownladReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initBook();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptions.Builder().build();
        zipMap = new HashMap<>();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download");
        mDownladReceiver = new DownladReceiver();
        currentDownloads=new HashMap<>();
        // The receiver is registered against the activity for the life of the fragment and is
        // unregistered in onDestroy. A broadcast can therefore arrive while the view is gone.
        getActivity().registerReceiver(mDownladReceiver, intentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        BookView.BOOKCLOSE = true;
    }

    /**
     * Rebuilds the whole shelf from the download manager. It runs on every "action_download"
     * broadcast as well as on view creation. The radio group children are cleared first so the
     * title buttons are not added twice. Visibility then switches between the shelf and the
     * empty-state guide.
     */
    public void initBook() {
        Log.d(TAG, "initBook: ");
        if (radioGroup != null) {
            int count = radioGroup.getChildCount();
            if (count > 0) {
                radioGroup.removeAllViews();
            }
        }
        setData();
        initView();
        MainActivity main= (MainActivity) getActivity();
        if (allBooks != null && !allBooks.isEmpty()) {
            mHorizontalScrollView.setVisibility(View.VISIBLE);
            guide.setVisibility(View.GONE);
            main.showDiver(false);
        }else{
            mHorizontalScrollView.setVisibility(View.GONE);
            guide.setVisibility(View.VISIBLE);
            main.showDiver(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mDownladReceiver);

    }

    private void setContentView() {

    }

    @ViewInject(value = R.id.horizontalScrollView)
    private HorizontalScrollView mHorizontalScrollView;

    @ViewInject(value = R.id.layout_guide)
    private View guide;

    @Event(value = R.id.bookcenter)
    private void bookcenter(View view) throws Exception {
        goBookCenter();
    }

    private void goBookCenter() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setSelection(1);
    }

    /**
     * Builds one pager page, grid and adapter per classification in mClassifys, then one title
     * button per entry in titles. The two lists are filled together in setData, so the same index
     * selects the same category in both. The title-keyed maps are rebuilt from scratch here.
     */
    public void initView() {
        adapterMap = new HashMap<>();
        dataMap = new HashMap<>();
        doneMap = new HashMap<>();
        viewMap = new HashMap<>();
        buttonMap = new HashMap<>();
        //每个分类对应一个ViewPager页面
        for (int i = 0; i < mClassifys.size(); i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.classify_content_layout, null);
            GridView listView = (GridView) view.findViewById(R.id.lv_download);
            List<DownloadInfo> data = mClassifys.get(i);
            DownloadListAdapter adapter = new DownloadListAdapter(data, i);
            listView.setAdapter(adapter);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mViews.add(view);
            mGridViews.add(listView);
            mAdapters.add(adapter);
            adapterMap.put(titles.get(i), adapter);
            dataMap.put(titles.get(i), data);
            viewMap.put(titles.get(i), view);
        }
        pagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < titles.size(); i++) {
            //为每个分类动态创建一个标题按钮
            final Button radioButton = new Button(getActivity());
            radioButton.setBackgroundColor(Color.WHITE);
            radioButton.setPadding(10, 10, 10, 10);
            radioButton.setWidth((int) getResources().getDimension(R.dimen.indicator_width));
            radioButton.setText(titles.get(i));
            radioButton.setTag(i);
            final int index = i;
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The indicator slides from the last checked button's left edge to pos times
                    // the indicator width. The scroll view then scrolls one width further left so
                    // the chosen tab is not flush with the edge. For example, with a width of 100
                    // px and pos 3, it slides to 300 and scrolls to 200.
                    AnimationSet animationSet = new AnimationSet(true);
                    int pos = (int) v.getTag();
                    TranslateAnimation translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.indicator_width) * pos, 0, 0);
                    animationSet.addAnimation(translateAnimation);
                    animationSet.setFillBefore(false);
                    animationSet.setFillAfter(true);
                    animationSet.setDuration(100);
                    imageView.startAnimation(animationSet);
                    mViewPager.setCurrentItem(index);

                    mCurrentCheckedRadioLeft = getResources().getDimension(R.dimen.indicator_width) * pos;
                    mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.indicator_width), 0);
                }
            });
            mButtons.add(radioButton);
            buttonMap.put(titles.get(i), radioButton);
            //开始添加
            radioGroup.addView(radioButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //给ViewPager设置滑动监听，使滑动时指示条与对应的按钮同步

        mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        // CURRENTINDEX is static, so the previously selected tab survives a rebuild. Clicking its
        // button restores the pager position and indicator. If the number of categories shrinks
        // below that index, the first tab is selected again.
        if (CURRENTINDEX >= mButtons.size()) {
            CURRENTINDEX = 0;
        }
        if (CURRENTINDEX > 0) {
            Log.d(TAG, "initView: CURRENTINDEX="+CURRENTINDEX);
            Button btn = mButtons.get(CURRENTINDEX);
            btn.performClick();
        }
    }

    private Map<String, List<DownloadInfo>> dataMap;
    private Map<String, DownloadListAdapter> adapterMap;
    private Map<String, View> viewMap;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (allBooks == null || allBooks.isEmpty()) {
            mHorizontalScrollView.setVisibility(View.GONE);
        }
        initBook();
    }

    private class MyPagerAdapter extends PagerAdapter {

        //从指定的容器上把指定位置的View移除
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position < mViews.size()) {
                ((ViewPager) container).removeView(mViews.get(position));
            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        //根据指定的位置实例化View
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        //判断View对象和指定的Key对象是否关联
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    private MyPagerAdapter pagerAdapter;

    //给ViewPager设置滑动监听
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //当ViewPager选择页面时，触发对应按钮的点击
        @Override
        public void onPageSelected(int i) {
            Log.d(TAG, "onPageSelected: pos="+i);
            // Selecting a page clicks the matching button. The button calls setCurrentItem with
            // the same index, which does not select a new page, so this does not loop.
            CURRENTINDEX =i;
            Button btn =mButtons.get(CURRENTINDEX);
            btn.performClick();
            // Only pages that hold a book still in currentDownloads are redrawn, after their infos
            // are refreshed from the manager.
            if (currentDownloads != null && currentDownloads.size() > 0) {
                refreshDownload();
                if (mAdapters != null && mClassifys != null && mAdapters.size() > 0
                        && mClassifys.size() > 0) {
                    DownloadListAdapter adapter = mAdapters.get(i);
                    List<DownloadInfo> data = mClassifys.get(i);
                    if (adapter != null && data != null && data.size() > 0) {
                        for (DownloadInfo info : data) {
                            if (currentDownloads.get(info.getUrl()) != null) {
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    //设置数据
    public void setData() {
        allBooks = new ArrayList<>();
        mViews = new ArrayList<>();
        mClassifys = new ArrayList<>();
        titles = new ArrayList<>();
        mButtons = new ArrayList<>();
        mAdapters = new ArrayList<>();
        mGridViews = new ArrayList<>();
        map = new HashMap<>();
        downMap = new HashMap<>();
        downloadManager = DownloadManager.getInstance();
        all = downloadManager.getInfos();
        allBooks.clear();
        allBooks.addAll(all);
        for (DownloadInfo info : all) {
            // getBookType is used directly as an index into Constant.CLASSIFY_TITLE, so it must
            // lie within that array.
            int type = info.getBookType();
            String classify = Constant.CLASSIFY_TITLE[type];
            List<DownloadInfo> infos = map.get(classify);
            if (infos == null) {
                infos = new ArrayList<>();
                map.put(classify, infos);
            }
            // Every unfinished book is tracked by URL. currentDownloads is not cleared here, so
            // entries from earlier rebuilds remain.
            if (info.getState().value()!=DownloadState.FINISHED.value()) {
                currentDownloads.put(info.getUrl(), info);
            }
            infos.add(info);
        }

        if (all != null && !all.isEmpty()) {
            titles.add("全部");
            // The "全部" page shares the manager's list instance rather than a copy.
            mClassifys.add(all);
        }

        Set<Map.Entry<String, List<DownloadInfo>>> sets = map.entrySet();
        Iterator<Map.Entry<String, List<DownloadInfo>>> iterator = sets.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<DownloadInfo>> set = iterator.next();
            titles.add(set.getKey());
            mClassifys.add(set.getValue());
        }
    }

    /**
     * Replaces tracked entries with the manager's current objects for the same URL. URLs that are
     * not already tracked are ignored.
     */
    private void refreshDownload() {
        downloadManager = DownloadManager.getInstance();
        all = downloadManager.getInfos();
        for (DownloadInfo info : all) {
            if (currentDownloads.get(info.getUrl()) != null) {
                currentDownloads.put(info.getUrl(), info);
            }
        }
    }

    public List<DownloadInfo> getInfos() {
        return infos;
    }

    private String TAG = "ModuleAFragment";

    private class DownloadListAdapter extends BaseAdapter {
        private List<DownloadInfo> data;
        private Context mContext = getActivity();
        private int index;
        private Map<DownloadInfo, DownloadItemViewHolder> holders;

        private DownloadListAdapter(List<DownloadInfo> data, int index) {
            this.data = data;
            this.index = index;
            holders = new HashMap<>();
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Get the data item associated with the specified position in the data set.
         *
         * @param i Position of the item whose data we want within the adapter's
         *          data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param i The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * pos indexes this adapter's data. If that item has never been rendered, holders has no
         * entry and a null holder is passed to the manager.
         */
        private void updateDownload(int pos) {
            DownloadInfo info = data.get(pos);
            DownloadItemViewHolder holder = holders.get(info);
            downloadManager.startDownload(info, holder);
        }

        /**
         * Get a View that displays the data at the specified position in the data set. You can either
         * create a View manually or inflate it from an XML layout file. When the View is inflated, the
         * parent View (GridView, ListView...) will apply layout parameters defined in the XML file.
         * You can also create an entirely new View object and configure its properties
         * appropriately.
         * See {@link LayoutInflater} for more details on inflating layouts.
         *
         * @param i         The position of the item within the adapter's data set of the item whose view
         *                  we want.
         * @param view        The old view to reuse, if possible. Note: You should check that this view
         *                  is non-null and of an appropriate type before using. If it is not possible to convert
         *                  this view to display the correct data, this method can create a new view.
         *                  Heterogeneous lists can specify their number of view types, so that this View is
         *                  always of the right type (see {@link #getViewTypeCount()} and
         *                  {@link #getItemViewType(int)}).
         * @param viewGroup The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DownloadInfo download = data.get(i);
            Log.d(TAG, "getView: name="+download.getBookName()+"url="+download.getUrl());
            String url = download.getUrl();
            DownloadInfo downloadInfo = download;
            // Rows prefer the DownloadInfo held in currentDownloads for the same URL. That copy is
            // refreshed from the manager by refreshDownload, so an unfinished book shows
            // up-to-date state.
            if (currentDownloads != null && downloadInfo != null && url != null) {
                DownloadInfo infomation = currentDownloads.get(url);
                if (infomation != null) {
                    String downloadUrl = currentDownloads.get(downloadInfo.getUrl()).getUrl();
                    if (downloadUrl.equals(url)) {
                        downloadInfo = currentDownloads.get(download.getUrl());
                    }
                }
            }
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            // The passed-in view is never reused. A new row and holder are inflated on every call,
            // so each notifyDataSetChanged builds new holders and replaces the entry in holders.
            view = mInflater.inflate(R.layout.download_item, null);
            final DownloadItemViewHolder viewHolder = new DownloadItemViewHolder(view, downloadInfo);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The cover is 25.3% of the screen width, with height width / 0.7. For a 1080 px
            // screen that gives 273 px by 390 px, and the card adds 50 dp below for the title.
            final int width = (int) (MainActivity.WIDTH * 0.253);
            final int height = (int) (width / 0.7);
            layoutParams.width = width;
            layoutParams.height = height;
            viewHolder.book_image.setLayoutParams(layoutParams);

            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.width = width;
            layoutParams2.height = height + DensityUtil.dip2px(50);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            viewHolder.bookLayout.setLayoutParams(layoutParams2);


            viewHolder.update(downloadInfo);

            // Extracted books live in a sibling folder named by the save path plus "_suny100". A
            // file in it starting with "book" is used as the cover. Without such a file the remote
            // image URL is shown instead.
            String savePath = downloadInfo.getFileSavePath() + "_suny100";
            String localPath = getPicPath(savePath);
            String imgPath = localPath;
            if (TextUtils.isEmpty(localPath)) {
                imgPath = downloadInfo.getImgUrl();
            }
            x.image().bind(viewHolder.book_image, imgPath, imageOptions, null);
            viewHolder.book_name.setText(downloadInfo.getBookName());
            viewHolder.bookview.setDownLoadInfo(downloadInfo);
            // A STARTED book with no local cover is resumed here, so each rebuild of the row
            // reattaches the download to the fresh view holder. Any exception from the manager is
            // logged, and the row is still returned.
            if (downloadInfo.getState().value() == DownloadState.STARTED.value() && TextUtils.isEmpty(localPath)) {
                try {
                    downloadManager.startDownload(downloadInfo, viewHolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.progressBar.setText("暂停");
            }
            if (downloadInfo.getState().value() != DownloadState.FINISHED.value()) {
                Log.d(TAG, "getView: " + titles.get(CURRENTINDEX) + "  getState=" + downloadInfo.getState().value() + "  book=" + downloadInfo.getBookName());
            }
            if (showCheck) {
                Log.d(TAG, "getView: showCheck");
                viewHolder.delete.setVisibility(View.VISIBLE);
            } else {
                viewHolder.delete.setVisibility(View.GONE);
            }
            final DownloadInfo delete = downloadInfo;
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelete(delete);
                }
            });
            // This is keyed by the DownloadInfo instance, so updateDownload finds a holder only
            // for the object that was last bound at that position.
            holders.put(downloadInfo, viewHolder);
            return view;
        }
    }

    public static int CURRENTINDEX;
    /**
     * Any message redraws every page, whatever its content.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyAllAdapter();
        }
    };

    public void notifyAllAdapter() {
        Log.d(TAG, "notifyAllAdapter: ");
        if (mAdapters != null) {
            for (int i = 0; i < mAdapters.size(); i++) {
                DownloadListAdapter adapter = mAdapters.get(i);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Returns the first file whose name starts with "book", or null. The loop assumes the save
     * path is a directory, because listFiles would return null for a plain file.
     */
    private String getPicPath(String savePath) {
        String picPath = null;
        File file = new File(savePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File picFile : files) {
                if (picFile.getName().startsWith("book")) {
                    picPath = picFile.getAbsolutePath();
                    return picPath;
                }
            }
        }
        return picPath;
    }

    public class DownloadItemViewHolder extends DownloadViewHolder {

        @ViewInject(R.id.book_image)
        ImageView book_image;

        @ViewInject(R.id.book_nm)
        TextView book_name;

        @ViewInject(R.id.bookview)
        BookView bookview;

        @ViewInject(R.id.download_pb)
        DonutProgress progressBar;

        @ViewInject(R.id.book_layout)
        View bookLayout;

        @ViewInject(R.id.delete)
        ImageView delete;

        public DownloadItemViewHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
            refresh();
        }

        /**
         * Tapping the progress ring toggles the download. WAITING and STARTED stop it, and ERROR
         * and STOPPED restart it with this holder as the listener.
         */
        @Event(value = R.id.download_pb)
        private void toggleEvent(View view) {
            DownloadState state = downloadInfo.getState();
            switch (state) {
                case WAITING:
                case STARTED:
                    downloadManager.stopDownload(downloadInfo);
                    progressBar.setText("暂停");
                    break;
                case ERROR:
                case STOPPED:
                    Log.d(TAG, "toggleEvent: downloadInfo.getBookName()"+downloadInfo.getBookName());
                    downloadManager.startDownload(downloadInfo, this);
                    progressBar.setText("开始");
                    break;
                case FINISHED:
                    progressBar.setText("完成");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void update(DownloadInfo downloadInfo) {
            super.update(downloadInfo);
        }

        @Override
        public void onWaiting() {
            progressBar.setText("等待");
        }

        @Override
        public void onStarted() {
            progressBar.setText("开始");
        }

        @Override
        public void onLoading(long total, long current) {
            progressBar.setText(downloadInfo.getProgress() + "%");
            progressBar.setProgress(downloadInfo.getProgress());
            Log.d(TAG, "progressBar: "+progressBar+"  "+downloadInfo.getBookName()+":" + downloadInfo.getProgress() + "%");
        }

        @Override
        public void onSuccess(File result) {
            // On completion the archive is extracted, and the save path is marked done so refresh
            // hides the progress ring for this book.
            performUnZip(downloadInfo);
            doneMap.put(downloadInfo.getFileSavePath(), "ok");
            progressBar.setVisibility(View.GONE);
            // the same book's rows on the other pages are redrawn as finished
            mHandler.sendEmptyMessage(0);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        /**
         * Syncs the ring with the current state. Holders listed in downMap under the same book
         * name are updated too. As soon as the book is marked done, the loop stops and only this
         * holder's ring is hidden. A FINISHED book also starts extraction, so a book already
         * finished shows its cover after the archive is unpacked.
         */
        public void refresh() {
            DownloadState state = downloadInfo.getState();
            progressBar.setProgress(downloadInfo.getProgress());
            List<DownloadItemViewHolder> holderList = downMap.get(downloadInfo.getBookName());
            if (holderList != null) {
                for (DownloadItemViewHolder holder : holderList) {
                    holder.progressBar.setProgress(downloadInfo.getProgress());
                    if (doneMap.get(downloadInfo.getFileSavePath()) != null) {
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    switch (state) {
                        case WAITING:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setText("等待中");
                            break;
                        case STARTED:
                            Log.d(TAG, "refresh: STARTED");
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setText(downloadInfo.getProgress() + "%");
                            break;
                        case ERROR:
                            holder.progressBar.setText("已暂停");
                            break;
                        case STOPPED:
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setText("已暂停");
                            break;
                        case FINISHED:
                            holder.progressBar.setText("已完成");
                            holder.progressBar.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }

            switch (state) {
                case FINISHED:
                    performUnZip(downloadInfo);
                    doneMap.put(downloadInfo.getFileSavePath(), "ok");
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private Map<String, List<DownloadItemViewHolder>> downMap;

    private Map<String, String> zipMap;

    private void performUnZip(DownloadInfo downloadInfo) {
        String fileSavePath = downloadInfo.getFileSavePath();
        File unzippedDir = new File(fileSavePath + "_suny100");
        // The work is skipped when the extracted folder already exists or an extraction for this
        // path has already been queued. getView, refresh and onSuccess can all reach this method
        // for the same book, and this check keeps the archive from being unzipped twice.
        if (unzippedDir.exists() || zipMap.get(fileSavePath) != null) {
            return;
        }

        if (zipMap.get(fileSavePath) != null) {
            return;
        } else {
            // The path is recorded before the task starts and removed only after a clean
            // extraction, so a book downloaded again is unpacked again. A failed extraction is
            // not retried while this fragment instance lives, because zipMap is created only in
            // onCreate.
            zipMap.put(fileSavePath, fileSavePath);
        }

        File file = new File(fileSavePath);
        // If the archive file is missing, nothing is extracted, but the path stays in zipMap.
        if (file.exists()) {
            ZipTask myTask = new ZipTask(fileSavePath);
            myTask.execute(fileSavePath, fileSavePath + "_suny100");
        }

    }

    /**
     * The book is removed from the manager first (the "全部" list is the manager's), then from its
     * category list, and the pages are redrawn; then it is removed from disk.
     */
    private void deleteBook(DownloadInfo downloadInfo) throws DbException {
        downloadManager.removeDownload(downloadInfo);
        String title = Constant.CLASSIFY_TITLE[downloadInfo.getBookType()];
        DownloadListAdapter adapter = adapterMap.get(title);
        List<DownloadInfo> data = dataMap.get(title);
        data.remove(downloadInfo);
        notifyAllAdapter();
        MyFileUtils.deleteDir(downloadInfo.getFileSavePath() + "_suny100");
    }

    private void deleteDir(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private void refreshGridView(final DownloadInfo downloadInfo, int index) {
        List<DownloadInfo> data = mClassifys.get(index);
        GridView gridView = mGridViews.get(index);
        DownloadListAdapter adapter = mAdapters.get(index);
        data.remove(downloadInfo);
        gridView.setAdapter(adapter);
    }

    class ZipTask extends AsyncTask<String, Integer, Boolean> {
        String path;

        public ZipTask(String filePath) {
            path = filePath;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isRight = true;
            File srcZipFile = new File(params[0]);
            try {
                ZipUtils.upZipFile(srcZipFile, params[1]);
            } catch (IOException e) {
                isRight = false;
                e.printStackTrace();
            }
            return isRight;
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p>
         * This method won't be invoked if the task was cancelled.
         *
         * @param aBoolean The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The archive is deleted only after a clean extraction. After that, the "_suny100"
            // folder is the only local copy and the book image is found there, and its presence
            // alone keeps the book from being unpacked twice.
            if (aBoolean) {
                File deleteFile = new File(path);
                deleteFile.delete();
                zipMap.remove(path);
            }
        }

        /**
         * Runs on the UI thread after {@link #publishProgress} is invoked.
         * The specified values are the values passed to {@link #publishProgress}.
         *
         * @param values The values indicating progress.
         * @see #publishProgress
         * @see #doInBackground
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * <p>Applications should preferably override {@link #onCancelled(Object)}.
         * This method is invoked by the default implementation of
         * {@link #onCancelled(Object)}.</p>
         * <p>
         * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
         * {@link #doInBackground(Object[])} has finished.</p>
         *
         * @see #onCancelled(Object)
         * @see #cancel(boolean)
         * @see #isCancelled()
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void showDelete(final DownloadInfo downloadInfo) {
        new AlertDialog.Builder(getActivity())
                .setMessage("确定要删除这本书？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            deleteBook(downloadInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private boolean showCheck = false;

    /**
     * Toggles the delete badge on every row and redraws all pages.
     */
    public void perfomDelete(boolean show) {
        showCheck = show;
        notifyAllAdapter();
    }

    public Map<String, DownloadInfo> currentDownloads;

    /**
     * pos must be a valid page index. STARTED books that have no extracted folder yet get their
     * download restarted and bound to their row's holder.
     */
    public void setSelectPos(int pos) {
        if (mAdapters != null && mClassifys != null && mAdapters.size() > 0 && mClassifys.size() > 0) {
            DownloadListAdapter adapter = mAdapters.get(pos);
            List<DownloadInfo> downloadInfos = mClassifys.get(pos);
            for (int i = 0; i < downloadInfos.size(); i++) {
                DownloadInfo info = downloadInfos.get(i);
                if (info.getState().value() == DownloadState.STARTED.value()) {
                    File file = new File(info.getFileSavePath() + "_suny100");
                    if (!file.exists()) {
                        adapter.updateDownload(i);
                    }
                }
            }
        }
    }
}
