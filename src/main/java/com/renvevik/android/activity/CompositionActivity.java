/*
 * Shows a category screen that fetches a menu from a server path chosen by the launching intent's
 * type extra. The reply is decrypted, cached and shown either as a padded four-column grid (type
 * 3) or as a pull-to-refresh list of tagged groups (other types). onCreate builds the empty-state
 * wrapper before setData, because setData picks the endpoint, toggles which views are visible and
 * calls loadData, whose callback fills the adapter matching the type. Tapping a grid cell or a tag
 * starts a detail, play or list screen with the item's id, name and the current type. A search box
 * forwards its text to a search screen and shows its clear button only while it holds text.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvevik.android.R;
import com.renvevik.android.entry.FileMenu;
import com.renvevik.android.entry.FileRoot;
import com.renvevik.android.entry.TingZuoWen;
import com.renvevik.android.entry.VoiceFile;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.EmptyLayout;
import com.renvevik.android.widget.PlayView;
import com.renvevik.android.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_list_menu)
public class CompositionActivity extends BaseActivity{

    /**
     * Tag used for the request URL and response log lines in loadData.
     */
    private final static String TAG = "CompositionActivity";
    /**
     * Intent extra keys, read by setData and written again when launching ListActivity or
     * PlayActivity, so child screens receive the same keys.
     */
    public static String FILE_ID = "file_id";
    public static String INTERFACE_TYPE = "interface_type";
    public static String VOICE_TITLE = "voice_title";

    @ViewInject(R.id.title_tv)
    private TextView mTitleTV;
    @ViewInject(R.id.menu_listview)
    private PullToRefreshListView mListView;
    /**
     * Read from the FILE_ID extra, defaulting to 0 when absent.
     */
    private int id;
    /**
     * Relative server path set by the switch in setData; it stays null when type is not 2, 3 or 4.
     */
    private String interfaceName;
    /**
     * Defaults to 2 and is used as an index into Constant.CLASSIFY, so it must lie within that
     * array's bounds.
     */
    private int type;
    /**
     * The same list instance is held by mListAdapter, so appending here and calling
     * notifyDataSetChanged updates the list view.
     */
    private List<FileMenu> mMenus;
    private ListAdapter mListAdapter;
    private int mCurrentPage = 0; // 当前页
    private int mPageRows = 20; // 每页条数
    private int mCurrentIndex;
    /**
     * Wraps mListView; loadData shows its loading state before each request and its error state on
     * failure.
     */
    private EmptyLayout mEmptyLayout;
    private boolean showIcon = false;
    private String mResPath;
    private SharedPreferences mSharedPreferences;
    @ViewInject(R.id.seach_exit)
    private EditText mEdit;
    @ViewInject(R.id.diver_bottom)
    private View diverBottom;

    @ViewInject(R.id.composition_grid)
    private GridView compositionGrid;
    @ViewInject(R.id.delete)
    private View mDelete;

    @ViewInject(R.id.search)
    private View search;

    @Event(R.id.back_btn)
    private void back(View view) throws Exception {
        finish();
    }

    /**
     * Clearing the text fires the watcher set up in onCreate, which then hides this delete button.
     */
    @Event(R.id.delete)
    private void delete(View view) throws Exception {
        mEdit.setText("");
    }

    /**
     * Opens the search screen with whatever the box holds, including an empty string.
     */
    @Event(R.id.search)
    private void search(View view) throws Exception {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.KEYWORD, mEdit.getText().toString());
        startActivity(intent);
    }

    /**
     * Reads the extras, chooses the endpoint and the visible views for the type, then starts a
     * fresh load with a new empty adapter.
     */
    private void setData() {
        Intent intent = getIntent();
        id = intent.getIntExtra(FILE_ID, 0);
        type = intent.getIntExtra(INTERFACE_TYPE, 2);
        // Title defaults to the CLASSIFY entry for the type; type 2 replaces it below with entry
        // 6.
        mTitleTV.setText(Constant.CLASSIFY[type]);
        switch (type) {
            case 2:// 作文视频讲解
                interfaceName = "appvoicebook/v2/videoMenu.do";
                search.setVisibility(View.GONE);
                mTitleTV.setText(Constant.CLASSIFY[6]);
                compositionGrid.setVisibility(View.GONE);
                diverBottom.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            // Type 3 shows the grid and its divider and hides the list, so its data goes to
            // compositionGrid rather than mListAdapter.
            case 3:// 听作文
                interfaceName = "appvoicebook/v2/fileVoiceCompositionMenu.do";
                search.setVisibility(View.GONE);
                compositionGrid.setVisibility(View.VISIBLE);
                diverBottom.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            // Type 4 leaves the search button's visibility as the layout set it, unlike types 2
            // and 3, which hide it.
            case 4:
                interfaceName = "appvoicebook/v2/compositionMenu.do";
                compositionGrid.setVisibility(View.GONE);
                diverBottom.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
        }
        showIcon = false;
        // A new list and adapter on every call, so menus from an earlier load are not carried
        // over.
        mMenus = new ArrayList<>();
        mListAdapter = new ListAdapter(mMenus);
        mListView.setAdapter(mListAdapter);
        loadData(false);
    }

    /**
     * Requests the menu, decrypts the body, writes it to the cache, then parses it into the grid
     * or list model depending on type.
     */
    private void loadData(final boolean refresh) {
        mEmptyLayout.showLoading();
        RequestParams params = new RequestParams("http://www.bookserver.example/" + interfaceName);
        Log.d(TAG, "loadBook: url=" + params.toString());
        // The cache file name is the MD5 of the request string, so the same URL always maps to the
        // same file in the json cache directory.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Any exception from decrypting, saving or parsing is caught below and only
                    // printed, so the view is left as it was.
                    s = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + s);
                    // The decrypted text is saved before parsing, so the cache holds it even when
                    // parsing later fails.
                    MyFileUtils.saveFile(dir, path, s);
                    if (type == 3) {
                        TingZuoWen ting = new Gson().fromJson(s, new TypeToken<TingZuoWen>() {
                        }.getType());
                        // Pads the file count up to a multiple of four: for 6 files, 6 % 4 = 2, 4
                        // − 2 = 2, 2 % 4 = 2 blanks, giving 8 cells; for 8 files, (4 − 0) % 4 = 0
                        // blanks.
                        List<VoiceFile> list = new ArrayList<VoiceFile>();
                        // pad with empty cells to fill the last grid row
                        int blanks = (4 - ting.getFiles().size()%4) % 4;
                        list.addAll(ting.getFiles());
                        for (int i = 0; i < blanks; i++) {
                            VoiceFile file = new VoiceFile();
                            // Blank cells carry an empty name, which the grid click handler uses
                            // to ignore taps on them.
                            file.setFILE_NAME("");
                            list.add(file);
                        }
                        GridAdapter gridAdapter = new GridAdapter(list);
                        compositionGrid.setAdapter(gridAdapter);
                    } else {
                        FileRoot info = new Gson().fromJson(s, new TypeToken<FileRoot>() {
                        }.getType());
                        // Only a reply with error code 0 is added; any other code leaves the list
                        // unchanged.
                        if (info.getErrorCode() == 0) {
                            List<FileMenu> list = info.getMenus();
                            // Appends to existing entries; the list is emptied only by setData.
                            mMenus.addAll(list);
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error view's button runs mErrorClickListener, which calls loadData again.
                mEmptyLayout.showError();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setData because loadData calls showLoading on it at once.
        mEmptyLayout = new EmptyLayout(this, mListView);
        mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
        setData();
        // Keeps the delete button in step with the box: hidden when empty, visible otherwise.
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    mDelete.setVisibility(View.GONE);
                } else {
                    mDelete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Retries the request with the endpoint already chosen in setData.
     */
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadData(false);
        }
    };

    private class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        }
    }

    /**
     * Shared by both adapters; the grid binds only tv, while the list binds tv and gridView.
     */
    class ViewHolder {
        private TextView tv;
        private TagCloudView gridView;
    }

    /**
     * Backs the type 3 grid; each cell is a square text view showing one file name, and padding
     * cells show nothing.
     */
    class GridAdapter extends BaseAdapter {
        private List<VoiceFile> list;
        private int index = -1;

        public GridAdapter(List<VoiceFile> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Item ids are the positions themselves.
            return arg0;
        }

        public void setSelect(int i) {
            this.index = i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.composition_voice_grid_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final VoiceFile file = list.get(position);
            holder.tv.setText(file.getFILE_NAME());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is a square a quarter of MainActivity.WIDTH wide, e.g. a width of 1080
            // gives 270 by 270, so four cells fill a row.
            int w = (int)(MainActivity.WIDTH*0.25);
            layoutParams.width = w;
            layoutParams.height = w;
            holder.tv.setLayoutParams(layoutParams);
            // A new listener is set on every bind so it captures the file now shown in this
            // recycled cell.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type == 3) {
                        // Skips the empty padding cells added in loadData.
                        if (!TextUtils.isEmpty(file.getFILE_NAME())) {
                            Intent intent = new Intent(CompositionActivity.this, SrcDetailActivity.class);
                            intent.putExtra("src_title", file.getFILE_NAME());
                            intent.putExtra("show_img", true);
                            intent.putExtra("book_id", file.getID());
                            intent.putExtra(ModuleBFragment.BOOK_TYPE, type);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(CompositionActivity.this, ListActivity.class);
                        intent.putExtra(FILE_ID, file.getID());
                        intent.putExtra(VOICE_TITLE, file.getFILE_NAME());
                        intent.putExtra(INTERFACE_TYPE, type);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    private int[] bgs = {R.drawable.colora_drawable, R.drawable.colorb_drawable, R.drawable.colorc_drawable, R.drawable.colord_drawable,
            R.drawable.colore_drawable, R.drawable.colorf_drawable};

    /**
     * Returns a random value from 0 to 5, one per drawable in bgs.
     */
    private int getBackGround() {
        return (new Random().nextInt(6));
    }

    /**
     * Backs the list view; each row shows an optional tag heading above a tag cloud of that
     * group's file names.
     */
    class ListAdapter extends BaseAdapter {
        private List<FileMenu> list;
        private int index = -1;

        public ListAdapter(List<FileMenu> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        public void setSelect(int i) {
            this.index = i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.composition_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tag_txt);
                holder.gridView = (TagCloudView) convertView.findViewById(R.id.tag_grid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final FileMenu menu = list.get(position);
            // The heading is hidden for groups without a tag name and shown again when a recycled
            // row gets a named group.
            if (TextUtils.isEmpty(menu.getTagName())) {
                holder.tv.setVisibility(View.GONE);
            } else {
                holder.tv.setVisibility(View.VISIBLE);
            }
            holder.tv.setText(menu.getTagName());
            final List<VoiceFile> data = menu.getItems();
            // Names are collected in the same order as data, so a tag's click position indexes
            // data directly.
            List<String> names = new ArrayList<String>();
            for (VoiceFile info : data) {
                names.add(info.getFILE_NAME());
            }
            holder.gridView.setTags(names);
            holder.gridView.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    final VoiceFile file = data.get(position);
                    // Type 3 opens the detail screen, type 2 opens the player, and any other type
                    // opens a further list, each given the file id, name and type.
                    if (type == 3) {
                        Intent intent = new Intent(CompositionActivity.this, SrcDetailActivity.class);
                        intent.putExtra("src_title", file.getFILE_NAME());
                        intent.putExtra("show_img", true);
                        intent.putExtra("book_id", file.getID());
                        intent.putExtra(ModuleBFragment.BOOK_TYPE, type);
                        startActivity(intent);
                    } else if (type == 2) {
                        Intent intent = new Intent(CompositionActivity.this, PlayActivity.class);
                        intent.putExtra(FILE_ID, file.getID());
                        intent.putExtra(VOICE_TITLE, file.getFILE_NAME());
                        intent.putExtra(INTERFACE_TYPE, type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CompositionActivity.this, ListActivity.class);
                        intent.putExtra(FILE_ID, file.getID());
                        intent.putExtra(VOICE_TITLE, file.getFILE_NAME());
                        intent.putExtra(INTERFACE_TYPE, type);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static play flag held by PlayView when this screen is destroyed.
        PlayView.flag_play = false;
    }

}
