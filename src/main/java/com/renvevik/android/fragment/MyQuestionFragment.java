/*
 * Shows a paged, pull-to-refresh list of questions fetched from a URL passed in through the
 * fragment arguments. onCreateView reads that URL and registers with the shared TokenHelper.
 * onActivityCreated then builds the empty/error overlay, and setData creates the adapter and
 * starts the first load. loadData sends page and rows with the session cookie, caches each decoded
 * reply under an MD5 of the request, and parses that cache when the network call fails.
 * readQuestionJson appends to or replaces mAllQuestions, which QuestionAdapter holds by reference.
 * An error code of 10 marks the fragment as waiting and starts a token login, and onSuccess
 * reloads every waiting instance.
 */
package com.renvevik.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.QuestionDetailActivity;
import com.renvevik.android.entry.AllQuestionBase;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.UserUtils;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomQuestion;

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

/**
 * 我的提问
 *
 */
@ContentView(R.layout.fragment_my_question)
public class MyQuestionFragment extends BaseFragment implements TokenHelper.OnTokenListener {
    /**
     * Argument key under which getInstance stores the request URL that onCreateView reads back
     * into requestUrl.
     */
    public static final String REQUEST_URL = "request_url";
    public static final String MYQUESTION = "myQuestion";

    /**
     * Shared helper taken in onCreateView; this fragment is set as its listener there and again
     * before each token login.
     */
    public TokenHelper mHelper;
    @ViewInject(R.id.question_listview)
    private PullToRefreshListView mListView;

    /**
     * Zero-based page index sent as "page"; pull-down resets it to 0 and pull-up increments it
     * before loading.
     */
    private int mCurrentPage = 0;
    /**
     * Page size sent as "rows" with every request.
     */
    private int mPageRows = 20;

    private QuestionAdapter mAdapter;
    /**
     * The same list instance is handed to mAdapter, so readQuestionJson changes it in place and
     * then only calls notifyDataSetChanged.
     */
    private List<CustomQuestion> mAllQuestions;
    /**
     * Prefix for question image paths, taken from the first successful reply and kept for later
     * pages.
     */
    private String mImageBase;
    private int questionType;
    private static final String TAG = "AllQuestionActivity";
    private ImageOptions imageOptions;
    private ImageOptions iconOptions;
    /**
     * Prefix for user photo paths, with the same first-reply-wins rule as mImageBase.
     */
    private String mUserPhotoBase;
    private EmptyLayout mEmptyLayout;
    private String requestUrl;
    /**
     * Set when the server answers with error code 10; onSuccess clears it and reloads only the
     * fragments where it is set.
     */
    private boolean tokenWait;

    /**
     * The URL travels in the arguments bundle, which Android keeps when it recreates the fragment,
     * instead of in a field.
     */
    public static MyQuestionFragment getInstance(String url) {
        MyQuestionFragment myQuestionFragment = new MyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MyQuestionFragment.REQUEST_URL, url);
        myQuestionFragment.setArguments(bundle);
        return myQuestionFragment;
    }

    /**
     * 点击错误页面时重新加载
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retrying from the error screen keeps the current rows (clear is false) and reuses
            // the current page index.
            loadData(false);
        }
    };

    /**
     * 初始化列表与图片配置并加载数据
     */
    private void setData() {
        //初始化空数据
        mAllQuestions = new ArrayList<>();
        mAdapter = new QuestionAdapter(mAllQuestions);
        mListView.setAdapter(mAdapter);
        // Thumbnail options: the placeholder is drawn with MATRIX scaling, and the loaded image is
        // stretched with FIT_XY to the cell size that PicAdapter sets.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY);
        imageOptions = builder.build();

        // Avatar options add a default head drawable that is shown when the photo fails to load.
        ImageOptions.Builder iconbuilder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)//图片占位
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY);
        iconOptions = iconbuilder.build();

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 0 and passes clear=true, so the fresh page replaces
                // the list instead of being appended.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up asks for the next page and appends it; after pages 0 and 1 the list
                // holds up to 40 rows, and this call requests page 2.
                mCurrentPage++;
                loadData(false);
            }
        });
        // First load for page 0; clear is false because the list is still empty.
        loadData(false);

    }

    /**
     * Checks every fragment in the manager, not only this one, so a sibling MyQuestionFragment
     * that also got code 10 is reloaded too, whichever instance the helper notified.
     */
    @Override
    public void onSuccess(int type) {
        // TokenHelper 只有一个监听：两页都等 token 时，各自重新加载一次
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof MyQuestionFragment && ((MyQuestionFragment) fragment).tokenWait) {
                ((MyQuestionFragment) fragment).tokenWait = false;
                ((MyQuestionFragment) fragment).loadData(false);
            }
        }
    }

    @Override
    public void onTokenTimeOut(int type) {

    }

    @Override
    public void onError() {

    }

    /**
     * 列表项视图缓存
     */
    class ViewHolder {
        private CircleView icon;
        private TextView name;
        private TextView title;
        private TextView status;
        private TextView score;
        private TextView replayCount;
        private TextView content;
        private TextView grade;
        private TextView subject;
        private MenuGridView imgs;//图片方格
    }

    /**
     * 绑定item数据
     */
    class QuestionAdapter extends BaseAdapter {
        /**
         * The same instance as mAllQuestions, so changes made by readQuestionJson show up here.
         */
        private List<CustomQuestion> questions;

        public QuestionAdapter(List<CustomQuestion> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only once and its child views are cached in the tag. A recycled
            // convertView reuses that holder, so each field below has to be set on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.question_list_item, null);
                holder.icon = (CircleView) convertView.findViewById(R.id.img_icon);
                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.replayCount = (TextView) convertView.findViewById(R.id.reply_count);
                holder.status = (TextView) convertView.findViewById(R.id.status_text);
                holder.content = (TextView) convertView.findViewById(R.id.content_text);
                holder.title = (TextView) convertView.findViewById(R.id.question_title);
                holder.score = (TextView) convertView.findViewById(R.id.offer_score);
                holder.subject = (TextView) convertView.findViewById(R.id.subject);
                holder.grade = (TextView) convertView.findViewById(R.id.grade);
                holder.imgs = (MenuGridView) convertView.findViewById(R.id.question_pic_grid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CustomQuestion question = questions.get(position);

            // A photo value that starts with "http" is used as-is; any other value is appended to
            // mUserPhotoBase, so base B with photo "a.jpg" becomes B + "a.jpg".
            String questionUserIcon = mUserPhotoBase + question.getUSER_PHOTO();
            if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                questionUserIcon = question.getUSER_PHOTO();
            }
            x.image().bind(holder.icon, questionUserIcon, iconOptions, null);
            holder.name.setText(question.getUSER_NAME());
            holder.content.setText(question.getQ_CONTENT());

            // The listeners are replaced on every bind, so they capture this row's question and
            // not the question of the row the view was recycled from.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile("" + question.getUSER_ID(), getActivity());
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile("" + question.getUSER_ID(), getActivity());
                }
            });

            holder.title.setText(question.getQ_TITLE());
            int status = question.getQ_STATUS();
            final int qid = question.getID();

            String statusText = "";
            // Status 1 shows a gray closed label and 2 shows a red accepted label; any other value
            // shows an empty label.
            switch (status) {
                case 1:
                    statusText = "关闭";
                    holder.status.setTextColor(getResources().getColor(R.color.gray333_text_color));
                    break;
                case 2:
                    holder.status.setTextColor(Color.RED);
                    statusText = "已采纳";
                    break;
            }

            holder.status.setText(statusText);
            holder.grade.setText(question.getGRADE_NAME());
            holder.subject.setText(question.getSUBJECT_NAME());
            holder.score.setText(question.getQ_SCORE() + "积分");
            holder.replayCount.setText(question.getREPLY_COUNT() + "个回复");

            // The column count equals the image count, so one, two or three thumbnails fill a
            // single row; a question with no images gives zero columns and an empty adapter.
            List<LocalMedia> list = getImages(question.getIMAGES_SMALL());
            PicAdapter adapter = new PicAdapter(list);
            holder.imgs.setNumColumns(list.size());//每个item gridview
            holder.imgs.setAdapter(adapter);

            // Tapping the row or any of its thumbnails opens the detail screen with the question's
            // ID under "questionId".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra("questionId", qid);
                    startActivity(intent);

                }
            });

            holder.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                    intent.putExtra("questionId", qid);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    class PicViewHolder {
        private ImageView img;
    }

    /**
     * Fills one question's thumbnail grid; every cell gets the same width and height, chosen once
     * in the constructor from the image count.
     */
    class PicAdapter extends BaseAdapter {

        private List<LocalMedia> photos;

        private int w;
        private int h;

        public PicAdapter(List<LocalMedia> photos) {
            this.photos = photos;
            int size = photos.size();

            // Sizes are fractions of MainActivity.WIDTH: one image 94% wide at half that height,
            // two as 45.8% squares, three as 29.6% squares. With WIDTH 1080 this gives 1015x507,
            // 494x494 and 319x319.
            switch (size) {
                case 1:
                    w = (int) (MainActivity.WIDTH * 0.94);
                    h = w / 2;
                    break;
                case 2:
                    w = (int) (MainActivity.WIDTH * 0.458);
                    h = w;
                    break;
                case 3:
                    w = (int) (MainActivity.WIDTH * 0.296);
                    h = w;
                    break;
            }
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.question_pic_grid_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }

            // New layout params are built on every bind so that recycled cells take this adapter's
            // size; the WRAP_CONTENT values are overwritten by w and h right away.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = w;
            layoutParams.height = h;

            holder.img.setLayoutParams(layoutParams);

            LocalMedia media = photos.get(position);
            // The image URL is mImageBase followed by the path stored in the LocalMedia.
            x.image().bind(holder.img, mImageBase + media.getPath(), imageOptions, null);

            return convertView;
        }
    }

    /**
     * 获取加载图片列表（集合）
     */
    private List<LocalMedia> getImages(String result) {
        // IMAGES_SMALL is a "|"-separated list, and the pipe is escaped because split takes a
        // regex. Empty pieces are skipped, so "a.jpg||b.jpg|" gives two entries and "" gives none.
        String[] arr = result.split("\\|");
        List<LocalMedia> list = new ArrayList<>();
        for (String s : arr) {
            if (s.equals("")) {
                continue;
            }
            LocalMedia media = new LocalMedia(s);
            list.add(media);
        }
        return list;
    }

    /**
     * 加载数据
     *
     */
    public void loadData(final boolean clear) {
        // mEmptyLayout stays null until onActivityCreated, so a call made before then does not
        // show the loading view.
        if (mEmptyLayout != null)
            mEmptyLayout.showLoading();
        final RequestParams params = new RequestParams(requestUrl);
        params.addBodyParameter("page", "" + mCurrentPage);
        params.addBodyParameter("rows", "" + mPageRows);
        // The session cookie from AppContext.CACHE_COOKIES is sent as JSESSIONID.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");

        // The cache file is named with the MD5 of params.toString(), so requests with the same
        // string form share one cached reply in the "json" cache directory.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body is passed through BookUtils.decryptThreeDESECB and saved before
                    // parsing, so a later network failure can replay it. An exception in decoding,
                    // saving or parsing shows the error view and stops the refresh spinner.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    //写入缓存
                    MyFileUtils.saveFile(dir, path, s);
                    readQuestionJson(s, clear);

                } catch (Exception e) {
                    e.printStackTrace();
                    mEmptyLayout.showError();
                    mListView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the cached reply for the same request is parsed instead;
                // the error view appears only when that cache is empty or missing.
                String result = MyFileUtils.file2String(dir + File.separator + path);
                if (TextUtils.isEmpty(result)) {
                    mEmptyLayout.showError();
                    mListView.onRefreshComplete();
                } else {
                    readQuestionJson(result, clear);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });


    }

    /**
     * Parses the reply into AllQuestionBase and branches on its error code: 0 fills the list, 10
     * starts a token login, and any other code shows the server's message together with the error
     * view.
     */
    private void readQuestionJson(String result, boolean clear) {
        Gson gson = new Gson();
        AllQuestionBase info = gson.fromJson(result, new TypeToken<AllQuestionBase>() {
        }.getType());
        if (info.getErrorCode() == 0) {
            if (TextUtils.isEmpty(mImageBase)) {
                mImageBase = info.getqImageBase();
            }
            if (TextUtils.isEmpty(mUserPhotoBase)) {
                mUserPhotoBase = info.getUserPhotoBase();
            }
            List<CustomQuestion> details = info.getqList();
            // An empty page shows the empty view and leaves mAllQuestions unchanged, even when
            // clear is true.
            if (details.size() == 0) {
                mEmptyLayout.showEmpty();
                mListView.onRefreshComplete();
            } else {
                if (clear) {
                    mAllQuestions.clear();
                }
                mAllQuestions.addAll(details);
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
            }
        } else if (info.getErrorCode() == 10) {
            // Marks this fragment as waiting and registers it again as the listener, because
            // another fragment may have replaced it. onSuccess later reloads the same page with
            // clear false.
            tokenWait = true;
            mHelper.setOnTokenListener(this);
            mHelper.loginToken(0, getActivity());
        } else {
            Toast.makeText(getActivity(), info.getErrorInfo(), Toast.LENGTH_SHORT).show();
            mEmptyLayout.showError();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before the view is built; with a single listener slot, the last instance to
        // register is the one the helper calls.
        mHelper = TokenHelper.getInstance();
        requestUrl = getArguments().getString(REQUEST_URL);
        mHelper.setOnTokenListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay is built here, after the injected list view exists. It has to come before
        // setData, because loadData uses it.
        mEmptyLayout = new EmptyLayout(getActivity(), mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        initIndicator();
    }

    private void initIndicator() {
        // The arguments (true, false) pick only the pull-down header layout, and (false, true)
        // below picks only the pull-up footer, so each end gets its own labels.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示

        // 设置上拉刷新文本
        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }
}
