/*
 * Shows a paged, pull-to-refresh list of articles from a remote endpoint and opens a tapped
 * article in WebActivity. onViewCreated wraps the list in an EmptyLayout, and setData builds the
 * adapter over the shared mArticles list, registers the pull listeners and makes the first
 * request. loadData sends the page number and row count, decrypts the reply, writes it to a disk
 * cache keyed by the request, and passes it to readJson. On a network error, loadData passes the
 * cached copy to readJson instead. readJson fills mArticles and rolls mCurrentPage back when a
 * page yields nothing, so the next pull-up asks for the same page again.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.activity.WebActivity;
import com.renvevik.android.entry.Article;
import com.renvevik.android.entry.ArticleBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_module_zixun)
public class ModuleZiXun extends BaseFragment {

    private static final String TAG = "ModuleZiXun";
    /**
     * The same base serves the list request and the per-article page links built in the row click
     * handler.
     */
    private static final String ARTICLE_BASE = "http://www.articles.example/article/";
    private String url;
    private EmptyLayout mEmptyLayout;
    /**
     * Taken from the first successful response and kept; row images are loaded from this prefix
     * plus each article's picture path.
     */
    private String mImageBase;

    @ViewInject(R.id.article_listview)
    private PullToRefreshListView mListView;
    /**
     * The adapter holds this same list instance, so readJson's clear and addAll show up after
     * notifyDataSetChanged.
     */
    private List<Article> mArticles;
    private Adapter mAdapter;
    private ImageOptions mImageOptions;
    /**
     * Zero-based page index sent as pageNo. Pull-down resets it, pull-up advances it, and failed
     * or empty loads step it back.
     */
    private int mCurrentPage = 0;
    private int mPageRows = 20;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The EmptyLayout must exist before setData, because setData ends by calling loadData,
        // which calls mEmptyLayout.showLoading().
        mEmptyLayout = new EmptyLayout(getActivity(), mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        initIndicator();

    }

    private void initIndicator() {

        // The (true, false) proxy is the pull-down header and the (false, true) proxy below is the
        // pull-up footer, so each gets its own labels.
        ILoadingLayout startLabels = mListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    private void setData() {
        // The list is created once and is only changed in place afterwards; replacing it would
        // detach it from the adapter.
        mArticles = new ArrayList<Article>();
        mAdapter = new Adapter(mArticles);
        mListView.setAdapter(mAdapter);

        // FIT_XY stretches each loaded picture to the ImageView bounds regardless of aspect ratio.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY);
        mImageOptions = builder.build();

        mListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // Going back to page 0 with clear set to true makes a fresh first page
                        // replace the list instead of being appended to it.
                        mCurrentPage = 0;
                        loadData(true);
                        Log.d(TAG, "onPullDownToRefresh: 下拉");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        Log.d(TAG, "onPullUpToRefresh: 上拉");
                        // Advances the page first, and clear is false so the new page is appended;
                        // readJson steps the page back if it comes back empty.
                        mCurrentPage++;
                        loadData(false);
                    }

                });
        // The first load asks for page 0 and appends to the still-empty list.
        loadData(false);
    }

    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        RequestParams params = new RequestParams(ARTICLE_BASE
                + "loadArticleList");
        params.addBodyParameter("channelid",
                getResources().getString(R.string.suny_channel));
        params.addBodyParameter("pageNo", "" + mCurrentPage);
        params.addBodyParameter("rows", "" + mPageRows);

        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        // The decrypted response is cached under the MD5 of the request, used as fallback on error
        final String path = MD5.md5(params.toString());
        // onError rebuilds this dir and path pair to read the cached file written by onSuccess.
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    // Decrypting before saving means the cached file holds plain JSON, which
                    // onError can pass to readJson as it stands.
                    s = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + s);
                    MyFileUtils.saveFile(dir, path, s);
                    readJson(s, clear);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(Throwable error, boolean isFromCache) {
                // Falls back to the last saved reply for this request. With nothing cached, the
                // page is rolled back, the empty view is shown and the refresh indicator is
                // stopped.
                String s = MyFileUtils.file2String(dir + File.separator
                        + path);
                if (TextUtils.isEmpty(s)) {
                    if (mCurrentPage > 0) {
                        mCurrentPage--;
                    }
                    mEmptyLayout.showEmpty();
                    mListView.onRefreshComplete();
                    return;
                }
                // The cached reply keeps the caller's clear flag, so a failed pull-down still
                // replaces the list with the cached first page.
                readJson(s, clear);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    class Adapter extends BaseAdapter {

        private List<Article> articles;

        public Adapter(List<Article> articles) {
            this.articles = articles;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when nothing can be recycled; its child views are
            // looked up once and kept in a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.article_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.content = (TextView) convertView
                        .findViewById(R.id.article_content);
                holder.title = (TextView) convertView
                        .findViewById(R.id.article_title);
                holder.viewcount = (TextView) convertView
                        .findViewById(R.id.viewcount_textview);
                holder.updateTime = (TextView) convertView
                        .findViewById(R.id.update_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Article article = articles.get(position);
            // The image is set to GONE or VISIBLE on every bind, because a recycled row may still
            // hold the state of a previous article.
            if (TextUtils.isEmpty(article.getPicture()))
                holder.img.setVisibility(View.GONE);
            else {
                holder.img.setVisibility(View.VISIBLE);
                x.image().bind(holder.img,
                        mImageBase + article.getPicture(), mImageOptions,
                        null);
            }
            holder.content.setText(article.getSummary());
            holder.title.setText(article.getTitle());
            holder.viewcount.setText("" + article.getViewCount());
            holder.updateTime.setText(article.getCreateTime());

            // The listener is replaced on every bind so a recycled row opens the article now shown
            // in it, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    int articleId = article.getArticleId();
                    // For example, an articleId of 42 gives the shared base followed by "42.htm",
                    // passed to WebActivity as extra_url.
                    String url = ARTICLE_BASE + articleId + ".htm";
                    intent.putExtra("extra_url", url);
                    getActivity().startActivity(intent);
                }
            });

            return convertView;
        }

    }

    private void readJson(String s, boolean clear) {

        Gson gson = new Gson();
        // TypeToken yields the reflective Type of ArticleBase for Gson to parse into.
        java.lang.reflect.Type type = new TypeToken<ArticleBase>() {
        }.getType();
        ArticleBase info = gson.fromJson(s, type);

        // An errorCode of 0 is handled as success; any other value takes the error branch below.
        if (info.getErrorCode() == 0) {
            // Only the first successful response sets the image base; later values are ignored.
            if (TextUtils.isEmpty(mImageBase)) {
                mImageBase = info.getImgBase();
            }

            List<Article> details = info.getArticleList();
            // An empty page ends paging. For example, after two pull-ups mCurrentPage is 2; an
            // empty reply drops it to 1, so the next pull-up requests page 2 again.
            if (details.size() == 0) {
                if (mCurrentPage > 0) {
                    mCurrentPage--;
                }
                mEmptyLayout.showEmpty();
                mListView.onRefreshComplete();
                return;
            }
            if (clear) {
                mArticles.clear();
            }
            mArticles.addAll(details);
            mAdapter.notifyDataSetChanged();
            // onRefreshComplete runs on every branch of readJson, because the list's refresh
            // indicator keeps spinning until it is called.
            mListView.onRefreshComplete();

        } else {
            // A server-reported error rolls the page back and shows the error view, whose button
            // retries through mErrorClickListener.
            if (mCurrentPage > 0) {
                mCurrentPage--;
            }
            mEmptyLayout.showError();
            mListView.onRefreshComplete();
        }

    }

    class ViewHolder {
        private ImageView img;
        private TextView content;
        private TextView title;
        private TextView viewcount;
        private TextView updateTime;
    }

    /**
     * Retry reloads whatever page mCurrentPage points to, with clear set to false, so the results
     * are appended to the rows already shown.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };

}
