/*
 * Shows a paged, pull-to-refresh list of questions fetched from the server, each row showing the
 * asker, status, score, reply count and image thumbnails. setData builds the adapter and refresh
 * listeners and makes the first request; loadData sends page and rows, decodes and caches the
 * reply, and readQuestionJson parses it into the shared mAllQuestions list that QuestionAdapter
 * renders. Pull-down resets to page 0 and replaces the list, while pull-up advances the page and
 * appends. A stale-token reply (error code 10) starts re-login through the token helper, whose
 * success callback reloads the page. Publishing needs a stored token, and the new question is
 * placed at the top of the list on return.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.AllQuestionBase;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.SPUtils;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_all_question)
public class AllQuestionActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    private static final String TAG = "AllQuestionActivity";
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.question_listview)
    private PullToRefreshListView mListView;
    /**
     * Backing list shared by QuestionAdapter and readQuestionJson; it is created once in setData
     * and afterwards only cleared, appended to or prepended in place, so the adapter keeps the
     * same reference.
     */
    private List<CustomQuestion> mAllQuestions;
    private QuestionAdapter mAdapter;
    /**
     * Zero-based page number sent as the page parameter; pull-down resets it to 0 and pull-up
     * increments it before loading.
     */
    private int mCurrentPage = 0;
    private int mPageRows = 20;
    /**
     * Prefixes for relative thumbnail and avatar paths, filled from the first successful response
     * that carries them and kept afterwards.
     */
    private String mImageBase;
    private String mUserPhotoBase;
    private ImageOptions imageOptions;
    private ImageOptions iconOptions;
    private EmptyLayout mEmptyLayout;
    /**
     * Retry from the error view reloads the current page and appends to the list rather than
     * replacing it.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadData(false);
        }
    };
    /**
     * Value of the MYQUESTION extra, 0 when the extra is absent.
     */
    private int questionType;
    /**
     * Request code used both for the login round trip started from publish and for the matching
     * branch in onActivityResult.
     */
    public static final int PUBLISH_ACTION = 90;
    public static final String MYQUESTION = "myQuestion";


    @Event(R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    @Event(R.id.publish)
    private void publish(View view) throws Exception {
        // The token is read from shared preferences with an empty default; an empty value sends
        // the user to login, and onActivityResult then opens the publish screen for
        // PUBLISH_ACTION.
        Object token = SPUtils.get(x.app(), AppContext.CACHE_TOKEN_NAME, "");
        if (TextUtils.isEmpty(token.toString())) {
            gotoLogin(this, PUBLISH_ACTION);
        }else{
            goPublish();
        }

    }

    private void goPublish() {
        // Request code 7 ties this launch to the onActivityResult branch that reads the
        // submit_question extra.
        Intent intent = new Intent(this, PublishQuestionActivity.class);
        intent.putExtra("all_question",true);
        startActivityForResult(intent, 7);
    }

    /**
     * Must run after mEmptyLayout exists, because the final loadData call shows the loading state
     * on it straight away.
     */
    private void setData() {
        mAllQuestions = new ArrayList<>();
        mAdapter = new QuestionAdapter(mAllQuestions);
        mListView.setAdapter(mAdapter);
        // Thumbnails crop to fill, while avatars stretch to fit and fall back to the default head
        // drawable when loading fails.
        ImageOptions.Builder builder = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP).setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        imageOptions = builder.build();
        ImageOptions.Builder iconBuilder = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setFailureDrawableId(R.drawable.aliwx_head_default).setImageScaleType(ImageView.ScaleType.FIT_XY);
        iconOptions = iconBuilder.build();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label is set to the current date and time before the reload
                // starts.
                String label = DateUtils.formatDateTime(AllQuestionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down returns to the first page and passes clear=true, so the reply replaces
                // the list.
                mCurrentPage = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up asks for the next page and appends it; for example, after the first
                // load, page 1 with 20 rows is requested.
                mCurrentPage++;
                loadData(false);
            }
        });
        loadData(false);

    }


    /**
     * Called by the token helper after a successful re-login triggered by error code 10; it
     * retries the current page.
     */
    @Override
    public void onSuccess(int type) {
        loadData(false);
    }

    @Override
    public void onTokenTimeOut(int type) {
        mEmptyLayout.showError();
    }

    @Override
    public void onError() {
        mEmptyLayout.showError();
    }

    class PicViewHolder {
        private ImageView img;
    }

    /**
     * Thumbnail grid for one question, sizing every cell from the image count and the screen width
     * in MainActivity.WIDTH.
     */
    class PicAdapter extends BaseAdapter {
        private List<LocalMedia> photos;
        private int w, h;

        public PicAdapter(List<LocalMedia> photos) {
            this.photos = photos;
            int size = photos.size();
            // Example with WIDTH 1080: three images give 319x319, two give 494x494, and one gives
            // 1015x507. Any other count leaves w and h at 0.
            switch (size) {
                case 3:
                    w = (int) (MainActivity.WIDTH * 0.296);
                    h = w;
                    break;
                case 2:
                    w = (int) (MainActivity.WIDTH * 0.458);
                    h = w;
                    break;
                case 1:
                    w = (int) (MainActivity.WIDTH * 0.94);
                    h = w / 2;
                    break;
                default:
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
            PicViewHolder holder = null;
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            // Fresh layout params on every bind apply this adapter's size even when the cell view
            // is recycled.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = w;
            layoutParams.height = h;
            holder.img.setLayoutParams(layoutParams);
            final LocalMedia localMedia = photos.get(position);
            // Each path is relative and is joined to the image base taken from the server reply.
            x.image().bind(holder.img, mImageBase + localMedia.getPath(), imageOptions, null);


            return convertView;
        }
    }

    /**
     * Splits a pipe-separated path string; the pipe is escaped because split takes a regex. Empty
     * segments are skipped, so "a.jpg||b.jpg" yields two entries.
     */
    private List<LocalMedia> getImages(String result) {
        String[] arr = result.split("\\|");
        List<LocalMedia> list = new ArrayList<LocalMedia>();
        for (String s : arr) {
            if (!s.equals("")) {
                LocalMedia localMedia = new LocalMedia(s);
                list.add(localMedia);
            }
        }
        return list;
    }

    class ViewHolder {
        private CircleView icon;
        private TextView name;
        private TextView replayCount;
        private TextView status;
        private TextView content;
        private TextView title;
        private TextView score;
        private TextView grade;
        private TextView subject;
        private MenuGridView imgs;
    }

    /**
     * Binds one question row; the holder caches child views so findViewById runs only when a new
     * row is inflated.
     */
    class QuestionAdapter extends BaseAdapter {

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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_list_item, null);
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
            // Avatar paths are joined to the photo base unless they already begin with http, in
            // which case they are used as they are.
            String headimg = mUserPhotoBase + question.getUSER_PHOTO();
            if (question.getUSER_PHOTO() != null && question.getUSER_PHOTO().startsWith("http")) {
                headimg = question.getUSER_PHOTO();
            }
            x.image().bind(holder.icon, headimg, iconOptions, null);
            holder.name.setText(question.getUSER_NAME());
            holder.content.setText(question.getQ_CONTENT());
            // Click listeners are reset on every bind, so a recycled row opens the profile of the
            // question it now shows.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile("" + question.getUSER_ID(), AllQuestionActivity.this);
                }
            });
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile("" + question.getUSER_ID(), AllQuestionActivity.this);
                }
            });
            holder.title.setText(question.getQ_TITLE());
            String statusText = "";
            int status = question.getQ_STATUS();
            final int qid = question.getID(); // 问题id
            // Status 1 shows the closed label in gray and status 2 the accepted label in red; any
            // other value leaves the text empty.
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

            // The grid gets one column per image, so all thumbnails share a single row, and
            // PicAdapter picks each cell size from the same count.
            List<LocalMedia> list = getImages(question.getIMAGES_SMALL());
            PicAdapter picAdapter = new PicAdapter(list);
            holder.imgs.setNumColumns(list.size());
            holder.imgs.setAdapter(picAdapter);


            // Tapping the row or any of its thumbnails opens the detail screen with the question
            // id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AllQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("questionId", qid);
                    startActivity(intent);
                }
            });
            holder.imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AllQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("questionId", qid);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Requests one page using mCurrentPage and mPageRows, passing clear through so only a
     * pull-down replaces the list. The reply is cached under a file named by the MD5 of the
     * request description, so each page has its own cache entry, which the error path reads back.
     */
    private void loadData(final boolean clear) {
        mEmptyLayout.showLoading();
        RequestParams params = new RequestParams("http://api.learning.example/applicationuser/v2/loadQuestionList.do");
        params.addBodyParameter("page", mCurrentPage + ""); // 参数分页
        params.addBodyParameter("rows", mPageRows + ""); // 参数分页
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);  // 使用缓存的session
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The reply is decoded first, then saved and parsed; any exception from these
                    // steps shows the error view and ends the refresh animation.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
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
                // 网络失败时读取缓存
                String result = MyFileUtils.file2String(dir + File.separator + path);
                // An empty string means there is no cache for this request, so the error view is
                // shown; otherwise the cached text is parsed as if it had just arrived.
                if (TextUtils.isEmpty(result)) {
                    mEmptyLayout.showError();
                    mListView.onRefreshComplete();
                } else {
                    readQuestionJson(result, clear);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Parses the decoded JSON into AllQuestionBase and acts on its error code: 0 merges the
     * question list, 10 starts token re-login, and any other code shows the server message and the
     * error view. Every branch ends the pull-to-refresh animation.
     */
    private void readQuestionJson(String result, boolean clear) {
        AllQuestionBase info = new Gson().fromJson(result, new TypeToken<AllQuestionBase>() {
        }.getType());
        if (info.getErrorCode() == 0) {
            if (TextUtils.isEmpty(mImageBase)) {
                mImageBase = info.getqImageBase();
            }
            if (TextUtils.isEmpty(mUserPhotoBase)) {
                mUserPhotoBase = info.getUserPhotoBase();
            }
            List<CustomQuestion> details = info.getqList();
            // A page with no questions shows the empty view and leaves the current list untouched.
            if (details.size() == 0) {
                mEmptyLayout.showEmpty();
                mListView.onRefreshComplete();
            } else {
                // Only pull-down passes clear, so the first page replaces old rows while later
                // pages are appended.
                if (clear) {
                    mAllQuestions.clear();
                }
                mAllQuestions.addAll(details);
                mAdapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
            }
        } else if (info.getErrorCode() == 10) {
            mListView.onRefreshComplete();
            // The listener registered in onCreate receives the outcome: onSuccess reloads the same
            // page, and the other two callbacks show the error view.
            mHelper.loginToken(0, this);
        } else {
            showToast(info.getErrorInfo());
            mEmptyLayout.showError();
            mListView.onRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. A login result other than LOGIN_FAIL reloads the list,
        // request 7 inserts the just-published question at position 0 without a server round trip,
        // and a login started from publish opens the publish screen.
        if (data != null) {
            if (requestCode == LoginActivity.LOGIN_ACTION && resultCode != LoginActivity.LOGIN_FAIL) {
                loadData(false); // 重新加载;
            } else if (requestCode == 7) {
                // 刚刚发布的问题
                CustomQuestion customQuestion = (CustomQuestion) data.getSerializableExtra("submit_question");
                mAllQuestions.add(0, customQuestion);
                mAdapter.notifyDataSetChanged();

            }
            //登录请求
            else if (requestCode == PUBLISH_ACTION && resultCode != LoginActivity.LOGIN_FAIL) {
                goPublish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity to receive the re-login outcome used when a reply carries error
        // code 10.
        mHelper.setOnTokenListener(this);
        questionType = getIntent().getIntExtra(MYQUESTION, 0);
        // The empty layout wraps the list and must exist before setData, whose first loadData call
        // shows its loading state.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();

        initIndicator();
    }

    /**
     * Sets the header labels for pull-down and the footer labels for pull-up separately.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }
}
