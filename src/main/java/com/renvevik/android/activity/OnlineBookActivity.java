/*
 * Lists online books of one type in a pull-to-refresh grid, paging through a server endpoint
 * chosen by the type in the launching intent. loadBook sends page and rows, plus subject and grade
 * for type 0. It decrypts the response, caches the JSON under an MD5 of the request, and falls
 * back to that cache on network error. Each response also sets the image and download URL prefixes
 * used by the adapter and by downEvent. Selected books are queued with DownloadManager, and
 * tapping a book opens a detail screen chosen by the type.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.entry.BookBase;
import com.renvevik.android.entry.BookDetail;
import com.renvevik.android.entry.BookInfo;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.android.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_synbook)
public class OnlineBookActivity extends BaseActivity {
	private static final String TAG = "OnlineBookActivity";
	/**
	 * Type values are indices into titles and Constant.INTERFACE, and they pick the branch in the
	 * grid item click switch.
	 */
	public static final int SYN_BOOK = 0;
	public static final int VOICE_BOOK = 1;
	public static final int FAMOUS_BOOK = 5;

	public static final int STORY = 6;
	public static final int GUOXUE = 7;
	public static final int SONG = 8;
	public static final int VOICE_COMPOSITION = 9;
	public static final int POETRY = 10;
	private DownloadManager downloadManager;
	private List<DownloadInfo> infos;

	private int mBookType;
	private String BASE_URL = "";
	/**
	 * Zero-based page index. It is reset to 0 by pull-down and by loadBook(true), and incremented
	 * before each pull-up load.
	 */
	private int mCurrentPage = 0;
	private int mPageRows = 30;
	private List<BookInfo> list;
	private BookListAdapter mAdapter;
	private Map<BookInfo, Boolean> mMap;
	@ViewInject(R.id.online_book_grid)
	private PullToRefreshGridView mBookGridView;
	@ViewInject(R.id.title_tv)
	private TextView mTitltTV;
	@ViewInject(R.id.menu)
	private TextView mMenu;
	private ImageOptions imageOptions;
	private EmptyLayout mEmptyLayout;
	private String gType;
	private String sType;
	private SharedPreferences mSharedPreferences;
	@ViewInject(R.id.down_btn)
	private Button mDownBtn;
	@ViewInject(R.id.cancel_btn)
	private Button mCancelBtn;
	@ViewInject(R.id.download_layout)
	private View mDownLoadLayout;
	private List<BookInfo> selectBooks;
	/**
	 * Book names already queued, keyed and valued by the name itself. It is filled from
	 * DownloadManager's infos in setData and extended in downEvent.
	 */
	private Map<String,String> mDownMap;
	/**
	 * Set from every parsed response, fresh or cached, and prepended to the relative image paths
	 * of books. It stays null until the first response arrives.
	 */
	private String mImageBase;
	private String mDownloadBase;
	/**
	 * Twelve entries, indexed by mBookType in onCreate, so only types 0 to 11 have a title.
	 */
	private String[] titles ={"互动课本","有声绘本","","","","名著","故事大全","国学","儿歌","唐诗宋词","","书法"};

	/**
	 * Any message broadcasts "action_download". downEvent posts one 2000 ms after queuing
	 * downloads.
	 */
	private Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent("action_download");
			sendBroadcast(intent);
		};
	};

	@Event(R.id.down_btn)
	private void downEvent(View view) throws DbException {
		// The bar is hidden first. With an empty selection, nothing else happens.
		mDownLoadLayout.setVisibility(View.INVISIBLE);
		if (!selectBooks.isEmpty()) {
			String dataPath = SDCardUtils.getBookDatapath();
			DownloadManager manager = DownloadManager.getInstance();
			for (BookInfo book : selectBooks) {
				// The local path is the data directory plus the name's last segment plus the
				// current millis. For example, "a/b" becomes "b1700…", so downloading the same
				// book twice gives distinct files.
				manager.startDownload(mDownloadBase+book.getDOWNLOAD_URL(), mImageBase+book.getBOOK_IMAGE(), dataPath + fileNameOf(book.getBOOK_NAME()) + System.currentTimeMillis(), book.getBOOK_NAME(), true, true, null,mBookType);
				mDownMap.put(book.getBOOK_NAME(), book.getBOOK_NAME());
			}
			mHandler.sendEmptyMessageDelayed(0, 2000);
			// Empties the selection and the selection map, and resets the download button, once
			// everything has been queued.
			clearDownload();
		}
	}

	/**
	 * String.valueOf turns a null name into "null", and File.getName keeps only the part after the
	 * last separator, e.g. "x/y" gives "y".
	 */
	private static String fileNameOf(String name) {
		return new File(String.valueOf(name)).getName();
	}

	@Event(R.id.menu)
	private void menu(View v) {
		Intent intent = new Intent();
		intent.setClass(this, BookMenuActivity.class);
		// Request code 0. The picked subject and grade come back through onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Event(R.id.back)
	private void back(View view) {
		finish();
	}

	@Event(R.id.cancel_btn)
	private void cancelEvent(View view) {
		clearDownload();
	}

	private void clearDownload() {
		mDownLoadLayout.setVisibility(View.INVISIBLE);
		selectBooks.clear();
		mMap.clear();
		mAdapter.notifyDataSetChanged();
		clearDownCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result, whatever its request code, replaces both filters and reloads from
		// page 0, clearing the list.
		if (data != null) {
			sType = data.getStringExtra("subjectTV");
			gType = data.getStringExtra("gradeTV");
			loadBook(true);
		}
	}

	private void initIndicator() {
		ILoadingLayout startLabels = mBookGridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉加载");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("松开加载");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mBookGridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新...");// 刷新时
		endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
	}

	private void getPreferences() {
		// Uses private preferences named after the package. Missing keys give "", which is sent
		// as-is for type 0.
		mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		String grade = mSharedPreferences.getString("grade_key", "");
		String subject = mSharedPreferences.getString("subject_key", "");
		setParam(subject, grade);
	}

	public void showData() {
		mBookGridView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created before setData, because setData ends with loadBook, which calls
		// mEmptyLayout.showLoading.
		mEmptyLayout = new EmptyLayout(this, mBookGridView);
		mEmptyLayout.setErrorButtonClickListener(mErrorClickListener);
		setData();
		// Only type 0 uses the subject and grade filters, so the menu for picking them is hidden
		// for every other type.
		if (mBookType > 0) {
			mMenu.setVisibility(View.GONE);
		}
		mTitltTV.setText(titles[mBookType]);
	}

	public void setData() {
		// A missing extra gives type 0, and the type also selects the endpoint from
		// Constant.INTERFACE.
		mBookType = getIntent().getIntExtra(ModuleBFragment.BOOK_TYPE, 0);
		BASE_URL = "http://www.bookapp.example/" +Constant.INTERFACE[mBookType] ;
		infos = new ArrayList<DownloadInfo>();
		downloadManager = DownloadManager.getInstance();
		List<DownloadInfo> listDown = downloadManager.getInfos();
		infos.clear();
		infos.addAll(listDown);
		mDownMap = new HashMap<String, String>();
		for (int i = 0; i < infos.size(); i++) {
			mDownMap.put(infos.get(i).getBookName(), infos.get(i).getBookName());
		}
		list = new ArrayList<BookInfo>();
		mMap = new HashMap<BookInfo, Boolean>();
		selectBooks = new ArrayList<BookInfo>();
		mAdapter = new BookListAdapter(list);
		// Runs before loadBook so the first type 0 request carries the stored subject and grade.
		getPreferences();
		ImageOptions.Builder builder = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX).setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.mipmap.book_disable_cover)
				.setFailureDrawableId(R.mipmap.book_disable_cover);

		imageOptions = builder.build();
		mBookGridView.setAdapter(mAdapter);
		mBookGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Stamps the header with the current date and time, then reloads page 0 and
				// replaces the list.
				String label = DateUtils.formatDateTime(OnlineBookActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mCurrentPage = 0;
				loadBook(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is advanced before the request, so the next page is appended to the
				// list.
				mCurrentPage++;
				loadBook(false);
			}
		});
		initIndicator();
		// The first load appends page 0 to the still-empty list.
		loadBook(false);
	}

	public void setParam(String sType, String gType) {
		this.sType = sType;
		this.gType = gType;
	}

	private View.OnClickListener mErrorClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retries the current page without clearing the list.
			loadBook(false);
		}

	};

	public void loadBook(final boolean clear) {
		mEmptyLayout.showLoading();
		if (clear) {
			mCurrentPage = 0;
		}
		RequestParams params = new RequestParams(BASE_URL);
		params.addBodyParameter("page", mCurrentPage + "");
		params.addBodyParameter("rows", mPageRows + "");
		if (mBookType == 0) {
			params.addBodyParameter("sType", sType);
			params.addBodyParameter("gType", gType);
		}
		// The cache file name is the MD5 of the parameter string, so each combination of type,
		// page and filter has its own cached JSON.
		final String path = MD5.md5(params.toString());
		final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
		Log.d(TAG, "loadBook: url=" + params.toString());
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// Any failure in decrypting, saving or parsing is caught here and only
					// printed.
					String json = BookUtils.decryptThreeDESECB(result);
					Log.d(TAG, "onSuccess: +" + json);
					MyFileUtils.saveFile(dir, path, json);
					Gson gson = new Gson();
					BookBase<List<BookInfo>> bookbase = gson.fromJson(json, new TypeToken<BookBase<List<BookInfo>>>() {
					}.getType());
					// The prefixes are taken before errorCode is checked, so they update even on
					// an error response.
					mImageBase = bookbase.getImageBase();
					mDownloadBase = bookbase.getDownloadBase();
					int errorCode = bookbase.getErrorCode();
					// Only errorCode 0 changes the list. Any other code shows a toast and keeps
					// the current items.
					if (0 == errorCode) {
						List<BookInfo> data = bookbase.getBooks();
						if (clear) {
							list.clear();
						}
						list.addAll(data);
						// An empty page shows the empty state; the adapter is still notified with
						// whatever the list holds.
						if (data.isEmpty()) {
							mEmptyLayout.showEmpty();
						}
						mAdapter.notifyDataSetChanged();
						mBookGridView.onRefreshComplete();
					} else {
						Toast toast = Toast.makeText(OnlineBookActivity.this, "未找到相关资源！", Toast.LENGTH_LONG);
						toast.show();
						mBookGridView.onRefreshComplete();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.d(TAG, "onError: ");
				// Looks for the cached JSON of this exact request. If none is found, the error
				// view with its retry button is shown.
				String result =MyFileUtils.file2String(dir + File.separator + path);
				if (TextUtils.isEmpty(result)) {
					mEmptyLayout.showError();
					mBookGridView.onRefreshComplete();
				}else {
					Gson gson = new Gson();
					BookBase<List<BookInfo>> bookbase = gson.fromJson(result, new TypeToken<BookBase<List<BookInfo>>>() {
					}.getType());
					mImageBase = bookbase.getImageBase();
					mDownloadBase = bookbase.getDownloadBase();
					int errorCode = bookbase.getErrorCode();
					if (0 == errorCode) {
						List<BookInfo> data = bookbase.getBooks();
						// Here page 0 decides replacement rather than the clear flag; both agree,
						// because clear sets the page to 0.
						if (mCurrentPage == 0) {
							list.clear();
						}
						list.addAll(data);
						mAdapter.notifyDataSetChanged();
					}
					mBookGridView.onRefreshComplete();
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
	 * Wraps the activity's list by reference, so loadBook only has to call notifyDataSetChanged.
	 * Item ids are positions.
	 */
	private class BookListAdapter extends BaseAdapter {

		private List<BookInfo> data;

		private BookListAdapter(List<BookInfo> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final BookInfo book = data.get(i);
			ViewHolder viewHolder;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.book_grid_item_layout, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// The cover is 25.3% of MainActivity.WIDTH wide, with height width / 0.7. For example,
			// 1080 gives 273 × 390. The item container adds 50dp of height for the name.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			int imgWidth = (int) (MainActivity.WIDTH * 0.253);
			int imgHeight = (int) (imgWidth / 0.7);
			params.width = imgWidth;
			params.height = imgHeight;
			viewHolder.img.setLayoutParams(params);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.width = imgWidth;
			layoutParams.height = imgHeight + DensityUtil.dip2px(50);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			viewHolder.bookLayout.setLayoutParams(layoutParams);

			viewHolder.setBook(book);
			// Reset on each bind because rows are recycled. The marker shows only for resource
			// type 2 and never for GUOXUE.
			viewHolder.diandu.setVisibility(View.GONE);
			if (book.getBOOK_RES_TYPE() == 2) {
				if (mBookType != GUOXUE) {
					viewHolder.diandu.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.name.setText(book.getBOOK_NAME());
			x.image().bind(viewHolder.img, mImageBase + book.getBOOK_IMAGE(), imageOptions, null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = null;
					switch (mBookType) {
						case SYN_BOOK:
						case VOICE_BOOK:
						case FAMOUS_BOOK: {
							intent = new Intent(OnlineBookActivity.this, BookDetailActivity.class);
							// Only when all three name fields are empty is a BookDetail built from
							// the list data and passed along. Otherwise the detail screen gets
							// just the id and type.
							if (TextUtils.isEmpty(book.getS_NAME()) && TextUtils.isEmpty(book.getP_NAME()) && TextUtils.isEmpty(book.getG_NAME())) {
								BookDetail bookDetail = new BookDetail(book.getBOOK_ID(), book.getBOOK_NAME()
										,mImageBase + book.getBOOK_IMAGE(), mDownloadBase+book.getDOWNLOAD_URL(), "", "", "", "", null);
								intent.putExtra("book", bookDetail);
							}
							break;
						}
						case STORY:
						case GUOXUE:
						case SONG:
						case POETRY:
						case VOICE_COMPOSITION: {
							intent = new Intent(OnlineBookActivity.this, SrcDetailActivity.class);
							intent.putExtra("src_title", book.getBOOK_NAME());
							break;
						}
						// Type 11 opens DianXActivity with only the book id and returns early,
						// skipping the shared extras below.
						case 11: {
							Intent dianXIntent = new Intent(OnlineBookActivity.this, DianXActivity.class);
							dianXIntent.putExtra("book_id", book.getBOOK_ID());
							startActivity(dianXIntent);
							return;
						}
					}
					// Shared extras for the first two branches: the book id and the current type.
					intent.putExtra("book_id", book.getBOOK_ID());
					intent.putExtra(ModuleBFragment.BOOK_TYPE, mBookType);
					startActivity(intent);
				}
			});

			return view;
		}

	}




	/**
	 * Hides the download bar and returns the button to its gray background and initial label.
	 */
	private void clearDownCount(){
		mDownLoadLayout.setVisibility(View.INVISIBLE);
		mDownBtn.setBackgroundResource(R.drawable.background_kitkat_gray);
		mDownBtn.setText("下载");
	}

	/**
	 * Row view holder whose fields are injected by xUtils from the inflated item layout. setBook
	 * is called on each bind.
	 */
	class ViewHolder {

		@ViewInject(R.id.book_icon_img)
		private ImageView img;
		@ViewInject(R.id.book_name_tv)
		private TextView name;

		@ViewInject(R.id.book_layout)
		private View bookLayout;
		@ViewInject(R.id.diandu)
		private View diandu;
		private BookInfo book;

		public ViewHolder(View view) {
			x.view().inject(this, view);
		}

		public void setBook(BookInfo book) {
			this.book = book;
		}

	}

}
