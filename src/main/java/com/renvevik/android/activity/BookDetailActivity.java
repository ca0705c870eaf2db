/*
 * Shows one book's details and lets the user download, unpack and open it. The intent supplies the
 * book type, the id and an optional prefetched BookDetail, and loadData fetches the matching
 * detail, decrypts it and caches it. readJson then sets the download URL and looks up an existing
 * DownloadInfo before showContent fills the views. A tap on the download button posts a delayed
 * handler message, which either opens the finished book, marks it as downloading, or starts a new
 * download. DownloadHolder reports progress on the button, and ZipTask unpacks the finished
 * archive into a sibling folder whose name is the save path plus the "_suny100" suffix.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.download.DownloadState;
import com.renvevik.android.download.DownloadViewHolder;
import com.renvevik.android.entry.BookDetail;
import com.renvevik.android.entry.BookMenu;
import com.renvevik.android.entry.HuibenDetail;
import com.renvevik.android.entry.TextBookDetail;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.NetworkConnections;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.android.utils.ShareUtils;
import com.renvevik.android.utils.ZipUtils;
import com.renvevik.android.widget.BookView;
import com.renvevik.android.widget.MenuListView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 教材详情
 */
@ContentView(R.layout.activity_book_detail)
public class BookDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the numeric book id that loadData sends as the "bookid" request
     * parameter.
     */
    public final static String BOOK_ID = "book_id";
    /**
     * Extra key that sendDownload puts on the "action_download" broadcast, carrying the book's
     * download URL.
     */
    public final static String BOOK_DOWNLOAL_URL = "book_downloal_url";
    /**
     * Extra key for a serialized BookDetail; when present, its download URL and image win over
     * those in a type 1 or type 5 response.
     */
    public final static String BOOK = "book";
    private static final String TAG = "BookDetailActivity";

    /**
     * Book passed in the intent, possibly null; readJson's type 0 branch uses its own local
     * instead.
     */
    private BookDetail book;
    /**
     * Selects the endpoint in loadData, the parser in readJson and the reader in the handler: 0, 1
     * and 5 are handled, and any other value leaves the base URL unchanged and readJson doing
     * nothing.
     */
    private int mBookType;
    private ImageOptions imageOptions;
    @ViewInject(R.id.cover) ImageView cover;
    @ViewInject(R.id.name) TextView nameTV;
    @ViewInject(R.id.grade) TextView gradeTV;
    @ViewInject(R.id.subject) TextView subjectTV;
    @ViewInject(R.id.produce) TextView produceTV;
    @ViewInject(R.id.descript) TextView descriptTV;
    @ViewInject(R.id.down_confirm) Button button;
    @ViewInject(R.id.menu_listview) MenuListView listview;
    @ViewInject(R.id.descrip_layout) View descripLayout;
    @ViewInject(R.id.menu_layout) View menuLayout;
    @ViewInject(R.id.scrollview) ScrollView scrollview;
    @ViewInject(R.id.error_layout) View errorLayout;
    /**
     * Manager entry whose URL equals bookDownloadUrl, set by checkDownInfo; it stays null until a
     * matching entry exists.
     */
    private DownloadInfo downloadInfo;
    private String bookDownloadUrl;//书本下载地址
    private String bookImage;//书图片地址
    private String bookName;//书名字
    private int bookId;//书ID
    /**
     * Never read or written in this class.
     */
    private boolean isDownload;
    private int readingType;//阅读类型
    private DownloadManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is held for the activity's lifetime and is queried again on every handler
        // message.
        manager = DownloadManager.getInstance();
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.mipmap.book_disable_cover)
                .setFailureDrawableId(R.mipmap.book_disable_cover);
        imageOptions = builder.build();
        // The network check runs after the image options are built, because init can reach
        // showContent, which binds the cover with those options.
        checkNet();
    }


    /**
     * Called from onCreate and from retry. Content is loaded only while a connection is reported,
     * so a later retry is the only way to load once the network returns.
     */
    private void checkNet() {
        boolean connected = NetworkConnections.isNetworkConnected
                (getApplicationContext());
        if (connected) {
            errorLayout.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            init();
        } else {
            errorLayout.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
    }

    private void init() {
        Intent intent = getIntent();
        mBookType = intent.getIntExtra(ModuleBFragment.BOOK_TYPE, 0);
        book = (BookDetail) intent.getSerializableExtra(BOOK);
        // The book type must be read before loadData, because it picks the endpoint URL.
        loadData();
    }

    /**
     * 返回
     */
    @Event(R.id.back)
    private void back(View view) {
        finish();
    }


    /**
     * 重试
     */
    @Event(R.id.retry)
    private void retry(View view) {
        checkNet();
    }

    /**
     * 分享
     */
    @Event(R.id.rightLayout)
    private void share(View view) {
        // Both fields are set only by showContent, so sharing does nothing until details have
        // loaded.
        if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookImage)) {
            String generalShareUrl = ShareUtils.getGeneralShareUrl(x.app());
            ShareUtils.share(this, bookName, generalShareUrl, bookImage);
        }
    }

    /**
     * 下载
     */
    @Event(R.id.down_confirm)
    private void downConfirm(View view) throws Exception {
        // Clearing pending messages before posting one with a 300 ms delay merges quick repeated
        // taps into a single handler run.
        if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookDownloadUrl)) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 300);
        }
    }

    /**
     * Starts a fresh download for the current book. The save path is the book data directory plus
     * bookId plus the current millisecond time, so for id 42 at time 123456 the file name ends in
     * "42123456", and repeated downloads never collide.
     */
    private void download() {
        String savePath = SDCardUtils.getBookDatapath();
        DownloadViewHolder holder = new DownloadHolder(button, downloadInfo);
        try {
            manager.startDownload(bookDownloadUrl, bookImage, savePath + bookId + System
                    .currentTimeMillis(), bookName, true, true, holder, mBookType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broadcast is sent even if startDownload threw, because the exception is only
        // printed.
        sendDownload();
    }

    private void sendDownload() {
        Intent intent = new Intent("action_download");
        intent.putExtra(BOOK_DOWNLOAL_URL, bookDownloadUrl);
        sendBroadcast(intent);
    }

    /**
     * Resumes an entry that checkDownInfo found unfinished, reusing its saved state with a new
     * holder bound to the button. The broadcast is sent only if the call returns normally.
     */
    private void continueDownload() {
        DownloadViewHolder holder = new DownloadHolder(button, downloadInfo);
        try {
            manager.startDownload(downloadInfo, holder);
            sendDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解压缩
     */
    private void performUnZip(DownloadInfo downloadInfo) {
        // Unpacking targets the save path plus the suffix, which is the same folder the handler
        // later passes to BookView.getBook for type 5 books.
        String path = downloadInfo.getFileSavePath();
        File file = new File(path + "_suny100");
        // 如果文件夹存在则不在进行解压
        if (!file.exists()) {
            // The archive is unpacked on a background thread; ZipTask deletes the archive and
            // enables the open button only when unpacking succeeds.
            ZipTask myTask = new ZipTask(path);
            myTask.execute(path, path + "_suny100");
        }
    }


    /**
     * 检查下载信息
     */
    private void checkDownInfo() {
        // No lookup happens before readJson has set the URL. The loop keeps the last entry with an
        // equal URL, so if there are duplicates, the later one wins.
        if (!TextUtils.isEmpty(bookDownloadUrl)) {
            List<DownloadInfo> list = manager.getInfos();
            for (int i = 0; i < list.size(); i++) {
                DownloadInfo info = list.get(i);
                if (bookDownloadUrl.equals(info.getUrl())) {
                    this.downloadInfo = info;
                    Log.d(TAG, "checkDownInfo: downloadInfo=" + downloadInfo);
                }
            }
        }
    }

    private void loadData() {
        // This local id is what gets sent; the bookId field is filled only later from the parsed
        // response.
        int bookId = getIntent().getIntExtra(BOOK_ID, 0);
        String url = "http://www.bookapp.example/";
        if (mBookType == 0) {
            url = url + "appBook/v2/pointBookMenu.do";
        } else if (1 == mBookType) {
            url = url + "appvoicebook/v2/voiceBookDetail.do";
        } else if (5 == mBookType) {
            url = url + "apptextbook/v2/textBookDetail.do";
        }
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("bookid", "" + bookId);
        Log.d(TAG, "loadData: url=" + params.toString());
        // The cache file name is the MD5 of the request's string form, so each endpoint and id
        // pair gets its own cached JSON.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response arrives 3DES-encrypted; only the decrypted JSON is cached, so
                    // the error path can parse the cache file directly. A decrypt or save failure
                    // is printed, and nothing is shown.
                    result = BookUtils.decryptThreeDESECB(result);
                    MyFileUtils.saveFile(dir, path, result);
                    Log.d(TAG, "onSuccess: +" + result);
                    readJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error, the last cached response for the same request is shown, if
                // one exists; with no cache, the screen stays empty.
                String content = MyFileUtils.file2String(dir + File.separator + path);
                if (!TextUtils.isEmpty(content)) {
                    readJson(content);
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
     * Parses the response into the model for mBookType. On an error code of zero, it sets
     * bookDownloadUrl and bookId, then looks up the download entry before showContent so the
     * button state is right; on any other code, it shows the server's error text.
     */
    private void readJson(String result) {
        switch (mBookType) {
            case 0:
                BookDetail book = new Gson().fromJson(result, new TypeToken<BookDetail>() {
                }.getType());
                if (book != null && book.getErrorCode() == 0) {
                    // readingType is assigned only in this branch.
                    readingType = 1;
                    bookDownloadUrl = book.getDOWNLOAD_URL();
                    bookId = book.getBOOK_ID();
                    checkDownInfo();
                    showContent(book.getBOOK_NAME(), book.getG_NAME(), book.getS_NAME(), book
                            .getP_NAME(), book.getBOOK_DESCRIPTION(), book.getBOOK_IMAGE(), book
                            .getMENU());
                } else {
                    Toast.makeText(this, book.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                HuibenDetail huiben = new Gson().fromJson(result, new TypeToken<HuibenDetail>() {
                }.getType());
                if (huiben != null && huiben.getErrorCode() == 0) {
                    bookId = huiben.getBOOK_ID();
                    // A BookDetail passed in the intent takes precedence over the response for
                    // both the download URL and the cover image.
                    bookDownloadUrl = this.book != null ? this.book.getDOWNLOAD_URL() : huiben.getDOWNLOAD_URL();
                    checkDownInfo();
                    // Picture book and textbook details have no grade, subject, publisher or menu,
                    // so empty strings and a null list hide or blank those parts.
                    showContent(huiben.getBOOK_NAME(), "", "", "", huiben.getBOOK_DESCRIPTION(),
                            this.book != null ? this.book.getBOOK_IMAGE() : huiben.getBOOK_IMAGE(), null);
                } else {
                    Toast.makeText(this, huiben.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                TextBookDetail textbook = new Gson().fromJson(result, new TypeToken<TextBookDetail>() {
                }.getType());
                if (textbook != null && textbook.getErrorCode() == 0) {
                    bookId = textbook.getBOOK_ID();
                    // Same precedence as the type 1 branch: the intent's book, when present,
                    // supplies the URL and cover.
                    bookDownloadUrl = this.book != null ? this.book.getDOWNLOAD_URL() : textbook.getDOWNLOAD_URL();
                    checkDownInfo();
                    showContent(textbook.getBOOK_NAME(), "", "", "", textbook.getBOOK_DESCRIPTION
                            (), this.book != null ? this.book.getBOOK_IMAGE() : textbook.getBOOK_IMAGE(), null);
                } else {
                    Toast.makeText(this, textbook.getErrorInfo(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * 显示内容
     *
     * @param name
     * @param grade
     * @param subject
     * @param produce
     * @param description
     * @param img
     */
    private void showContent(String name, String grade, String subject, String produce, String
            description, String img,
                             List<BookMenu> list) {
        // These two fields gate sharing and downloading, so they are set before anything else.
        bookImage = img;
        bookName = name;
        // An existing entry means the book was downloaded earlier. A finished one makes the button
        // an open action, and an unfinished one is resumed at once with a downloading notice.
        if (downloadInfo != null) {
            String filePath = downloadInfo.getFileSavePath();
            File file = new File(filePath + "_suny100");
            if (downloadInfo.getState() == DownloadState.FINISHED) {
                button.setBackgroundResource(R.drawable.general_red_theme_selector);
                button.setText(R.string.open);
            } else {
                continueDownload();
                button.setBackgroundResource(R.drawable.unable_btn_selector);
                button.setText(R.string.downloading);
                showTipDialog();
            }
        }

        nameTV.setText(name);
        gradeTV.setText(grade);
        subjectTV.setText(subject);
        produceTV.setText(produce);
        // The description block is hidden, not left blank, when the text is null or empty.
        if (TextUtils.isEmpty(description)) {
            descripLayout.setVisibility(View.GONE);
        } else {
            descripLayout.setVisibility(View.VISIBLE);
            descriptTV.setText(description);
        }
        x.image().bind(cover, img, imageOptions, null);
        // The chapter menu appears only for a non-empty list, which only type 0 supplies.
        // Scrolling to the top after setting the adapter keeps the header in view.
        if (list != null && list.size() > 0) {
            menuLayout.setVisibility(View.VISIBLE);
            Log.d(TAG, "showContent: list.size=" + list.size());
            Adapter adapter = new Adapter(list);
            listview.setAdapter(adapter);
            scrollview.smoothScrollTo(0, 0);
        } else {
            menuLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Caches the title view of a recycled menu row.
     */
    class ViewHolder {
        private TextView tv;
    }

    /**
     * 显示提示
     */
    private void showTipDialog() {
        // The dialog's own button is the only explicit dismiss action wired here.
        View view = LayoutInflater.from(this).inflate(R.layout.downloading_dialog, null);
        Button tipButton = (Button) view.findViewById(R.id.tip);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the chapter titles; the item id is simply the row position.
     */
    class Adapter extends BaseAdapter {
        List<BookMenu> list;

        public Adapter(List<BookMenu> list) {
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

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the view tag holding their
            // ViewHolder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.menu_list_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            int i = position + 1;
            BookMenu menu = list.get(position);
            holder.tv.setText(menu.getMENU_TITLE());
            return convertView;
        }

    }

    /**
     * params[0] is the archive path and params[1] the destination folder; path repeats the archive
     * path so it can be deleted after success.
     */
    class ZipTask extends AsyncTask<String, Integer, Boolean> {
        String path;

        public ZipTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            File zipFile = new File(params[0]);
            try {
                // Only an IOException is caught here, and it turns the result into false.
                ZipUtils.upZipFile(zipFile, params[1]);
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // The archive is removed only after a successful unpack; the unpacked folder is
                // what the reader opens.
                File file = new File(path);
                file.delete();
                button.setBackgroundResource(R.drawable.general_red_theme_selector);
                button.setText(R.string.open);
            } else {
                Toast.makeText(BookDetailActivity.this, "初始化失败！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    class DownloadHolder extends DownloadViewHolder {

        public DownloadHolder(View view, DownloadInfo downloadInfo) {
            super(view, downloadInfo);
        }

        @Override
        public void onWaiting() {

        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onLoading(long total, long current) {
            // The ratio is computed in double and truncated, so 512 of 2048 bytes shows 25%. A
            // total of zero gives 0 for zero current bytes and Integer.MAX_VALUE otherwise.
            int per = (int) ((double) current / (double) total * 100);
            button.setText("正在下载" + "(" + per + "%)");
            Log.d(TAG, "onLoading: 正在下载" + "(" + per + "%)");
        }

        @Override
        public void onSuccess(File result) {
            // The field downloadInfo is passed here, not the holder's constructor argument, so it
            // must already be set by checkDownInfo.
            performUnZip(downloadInfo);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(BookDetailActivity.this, R.string.error_message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }
    }


    /**
     * Runs 300 ms after a download tap. It first refreshes downloadInfo, because a download
     * started by an earlier tap only becomes visible through the manager's list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            checkDownInfo();
            if (downloadInfo != null) {
                if (downloadInfo.getState() == DownloadState.FINISHED) {
                    Intent mIntent = new Intent();
                    // Type 5 books open in FBReader through a URI that BookView.getBook builds
                    // from the unpacked folder; other types go to BookActivity with the save path
                    // and the entry's book type.
                    if (mBookType == 5) {
                        mIntent.setClass(BookDetailActivity.this, FBReader.class);
                        mIntent.setData(Uri.parse(BookView.getBook(downloadInfo.getFileSavePath() + "_suny100")));
                    } else {
                        mIntent.putExtra(BookActivity.DATAPATH, downloadInfo.getFileSavePath());
                        mIntent.putExtra(BookActivity.BOOK_TYPE, downloadInfo.getBookType());
                        mIntent.setClass(BookDetailActivity.this, BookActivity.class);
                    }
                    startActivity(mIntent);
                } else {
                    // An unfinished entry is not restarted here; the button only shows the
                    // downloading state.
                    button.setBackgroundResource(R.drawable.unable_btn_selector);
                    button.setText(R.string.downloading);
                }
            } else {
                download();
                button.setBackgroundResource(R.drawable.unable_btn_selector);
                button.setText(R.string.downloading);

            }
        }
    };
}
