/*
 * Runs a keyword search against the voice-book server and shows the matches in a pull-to-refresh
 * list, twenty rows per request. onCreate builds the list, adapter and refresh listeners in
 * setData, then fires search with the keyword passed in the KEYWORD extra. Later searches come
 * from the search button or the keyboard's search or Enter action. Every path ends in loadData,
 * which sends keyword, mCurrentPage and mPageRows, decrypts the reply and caches it as JSON. A
 * successful reply replaces or extends mVoiceFiles, the list the Adapter reads directly. Tapping a
 * row opens WebActivity on the reply's base audio path joined with that file's path.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.entry.VoiceFileBase;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener{

    private static final String TAG = "ListActivity";

    /**
     * Intent extra key for the search text; setData copies it into the box, and the first search
     * in onCreate reads it back from there.
     */
    public static final String KEYWORD = "keyword";

    private SharedPreferences mSharedPreferences;

    @ViewInject(R.id.search_et)
    private EditText searchET;

    /**
     * 文件库 id
     */
    private int id;
    /**
     * 返回根上的文件库 id
     */
    public static String FILE_ID = "file_id";

    /**
     *根上去列表的 type
     */
    public static String INTERFACE_TYPE = "interface_type";

    /**
     * 返回的文件库类型
     */
    private int type;

    /**
     * 关键字
     */
    private String keyword;
    /**
     * 设置标题
     */
    public static String VOICE_TITLE = "voice_title";

    @ViewInject(R.id.search_listview)
    private PullToRefreshListView mListView;

    /**
     * Shared with the Adapter by reference, so loadData edits this list in place and only needs
     * notifyDataSetChanged afterwards. Assigning a new list to this field would leave the adapter
     * showing the old one.
     */
    private List<VoiceFile> mVoiceFiles;

    private Adapter mAdapter;

    /**
     * 分页页数
     */
    private int mCurrentPage  = 0;
    /**
     * 每页显示的行数
     */
    private int mPageRows  = 20;

    /**
     * 音频路径
     */
    private String mResPath;

    /**
     * 是否显示类表最前面的图标
     */
    private boolean showIcon = false;

    @Event(R.id.btn_play)
    private void search(View v) throws Exception {
        search();
    }

    @Event(R.id.cancel_search)
    private void cancel(View v) throws Exception {
        finish();
    }

    /**
     * Reads and trims the box. A blank keyword sends nothing and leaves the current list as it is.
     * A non-blank one restarts at page 0, and the old rows are replaced once the reply arrives.
     */
    private void search(){
        keyword = searchET.getText().toString().trim();
        Log.d(TAG, "search:keyword =" + keyword);
        if(!TextUtils.isEmpty(keyword)){
            mCurrentPage = 0;
            loadData(true);
        }
    }

    /**
     * Must run before any loadData call. It creates mVoiceFiles and mAdapter, which the response
     * callback writes to, and it prefills the box that search() reads in onCreate. type is fixed
     * at 3 here.
     */
    private void setData() {
        type = 3;
        keyword = getIntent().getStringExtra(KEYWORD);
        searchET.setText(keyword);
        showIcon = false;
        mVoiceFiles = new ArrayList<VoiceFile>();
        mAdapter = new Adapter(mVoiceFiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull-down header with the current date and time in abbreviated form
                // as its last-updated label.
                String label = DateUtils.formatDateTime(SearchActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads from page 0 and replaces the list. It uses the keyword field,
                // which holds the last searched text, not whatever is typed in the box now.
                mCurrentPage  = 0;
                loadData(true);
                Log.d(TAG, "onPullDownToRefresh: 下拉");
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onPullUpToRefresh: 上拉");
                // Pull-up advances the page before the request and appends the rows on success.
                // Example: page 0 is loaded and pull-up asks for page 1. If that fails, onError
                // puts the page back to 0, so the next pull-up asks for page 1 again.
                mCurrentPage++;
                loadData(false);
            }
        });
    }


    /**
     * 加载数据
     */
    private void loadData(final boolean clear) {
        // clear is true for a new search or a pull-down and false for a pull-up. Existing rows are
        // only cleared inside onSuccess, so a failed request leaves the old results on screen.
        RequestParams params = new RequestParams("http://www.voicebook.example/appvoicebook/v2/compositionSearch.do");
        params.addBodyParameter("keyword", keyword);
        params.addBodyParameter("page", "" + mCurrentPage);
        params.addBodyParameter("rows", "" + mPageRows);
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the full request description. Each keyword, page and
        // rows combination therefore gets its own file in the json cache directory, and repeating
        // a request overwrites that file.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body arrives 3DES-encrypted. Decrypting, saving and parsing share one
                    // try block, so a failure in any of them is only printed and the list stays
                    // unchanged.
                    String deResult = BookUtils.decryptThreeDESECB(result);
                    Log.d("ListActivity", "onSuccess: +" + deResult);
                    MyFileUtils.saveFile(dir, path, deResult);
                    VoiceFileBase info = new Gson().fromJson(deResult, new TypeToken<VoiceFileBase>() {
                    }.getType());
                    // Only errorCode 0 changes the list.
                    if (info.getErrorCode() == 0) {
                        List<VoiceFile> list = info.getFiles();
                        if (clear) {
                            mVoiceFiles.clear();
                        }
                        // An empty page still ends the refresh spinner. After a clear it shows an
                        // empty list; after a pull-up it adds nothing. mResPath keeps its earlier
                        // value in this case.
                        if (list.size() == 0) {
                            mAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete();
                            return;
                        }
                        mVoiceFiles.addAll(list);
                        // The base audio path comes from the latest non-empty reply. Every row's
                        // click uses it, including rows loaded from earlier pages.
                        mResPath = info.getMp3Base();

                        if (mVoiceFiles == null || mVoiceFiles.size() == 0) {
                            return;
                        }
                        if(mVoiceFiles.get(0).getFILE_ISEIRECTORY() == 2 && type != 4 && type == 2){
                            showIcon =true;
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                mListView.onRefreshComplete();
                if (mCurrentPage > 0) {// 上拉失败：下次上拉重新加载这一页
                    mCurrentPage--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * setData must come before search(), which reads the prefilled box. The IME option makes the
     * keyboard offer a search action, which onEditorAction handles.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setData();
        initIndicator();
        searchET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchET.setOnEditorActionListener(this);
        search();
    }

    private void initIndicator(){
        // (true, false) addresses only the pull-down header and (false, true) only the pull-up
        // footer, so each end gets its own labels.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开加载");// 下来达到一定距离时，显示的提示


        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearch = false;
        // Accepts both the keyboard's search action and an Enter key event. Returning true
        // consumes the event; any other action returns false and keeps the default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
            search();
            isSearch = true;
        }
        return isSearch;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the activity's mVoiceFiles by reference, and reads the outer showIcon and mResPath
     * fields each time a row is bound. Rows therefore reflect whatever loadData last set.
     */
    class Adapter extends BaseAdapter{
        List<VoiceFile> list;

        public Adapter(List<VoiceFile> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Position to highlight; -1 matches no row. setSelect only stores the value, and the
         * highlight appears the next time getView binds that position.
         */
        private  int index= -1;


        public void setSelect(int i){
            index = i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, with their ViewHolder kept in the view's tag, so the three view
            // lookups happen only when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.layout = convertView.findViewById(R.id.item_layout);
                holder.tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.img = (ImageView) convertView.findViewById(R.id.lv_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Without the icon, rows are numbered from 1. Position 0 shows "1 " before the file
            // name, and position 4 shows "5 ".
            final int num = position+1;
            final VoiceFile voiceFile = list.get(position);
            if(!showIcon){
                holder.img.setVisibility(View.GONE);
                holder.tv.setText(num+" "+voiceFile.getFILE_NAME());
            }else{
                holder.tv.setText(voiceFile.getFILE_NAME());
                holder.img.setVisibility(View.VISIBLE);
            }
            // The background is reset to the selector on every bind, because a recycled row may
            // still carry the highlight colour from another position.
            holder.layout.setBackgroundResource(R.drawable.menu_item_selector);
            if(index == position)//如果选中，则高亮显示
            {
                holder.layout.setBackgroundColor(getResources().getColor(R.color.list_story_click));
            }
            // A new listener is set on every bind and captures this row's VoiceFile, so a recycled
            // view never opens the previous item. The URL joins mResPath, read at click time, with
            // the file path.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, WebActivity.class);
                    intent.putExtra("extra_url", mResPath+voiceFile.getFILE_PATH());
                    intent.putExtra("minsize", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    class ViewHolder{
        private ImageView img;
        private TextView tv;
        private View layout;
    }
}
