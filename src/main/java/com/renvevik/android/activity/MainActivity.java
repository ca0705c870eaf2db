package com.renvevik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.download.DownloadInfo;
import com.renvevik.android.download.DownloadManager;
import com.renvevik.android.fragment.ModuleAFragment;
import com.renvevik.android.fragment.ModuleBFragment;
import com.renvevik.android.fragment.ModuleDFragment;
import com.renvevik.android.fragment.ModuleZiXun;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.update.Update;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.android.utils.ShareUtils;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	public static String AD_BASE_URL = "http://static.adserver.example/advertisement/";
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	public static int BOTTOM_HEIGHT = 0;
	public static float LEVEL = 0;
	@ViewInject(R.id.title)
	private TextView mTitle;
	@ViewInject(R.id.txt_a)
	private TextView mTxtA;
	@ViewInject(R.id.txt_b)
	private TextView mTxtB;
	@ViewInject(R.id.txt_c)
	private TextView mTxtC;
	@ViewInject(R.id.txt_zixun)
	private TextView mTxtZiXun;
	@ViewInject(R.id.edit_book)
	private ImageView mEditBtn;
	@ViewInject(R.id.share_zixun)
	public ImageView mShareBtn;
	@ViewInject(R.id.bottom_layout)
	private View bottomLayout;
	@ViewInject(R.id.container)
	private ViewPager mViewPager;
	@ViewInject(R.id.txt_d)
	private TextView mTxtD;
	private TextView[] mTVs;
	// 当前编辑状态
	private boolean mEditState;
	@ViewInject(R.id.item_a)
	private View module1;
	@ViewInject(R.id.item_b)
	private View module2;
	@ViewInject(R.id.item_c)
	private View module3;
	@ViewInject(R.id.item_zixun)
	private View moduleZiXun;
	@ViewInject(R.id.item_d)
	private View module4;
	@ViewInject(R.id.diver)
	private TextView diver;
	@ViewInject(R.id.top_layout)
	private View topLayout;
	@ViewInject(R.id.main_unread)
	public TextView mainUnread;
	private View[] mModules;
	private String[] mTitleName;
	private List<Fragment> mFragments;
	private ModuleAFragment fragmentA;
	private ModuleBFragment fragmentB;
	private FragmentTabs fragmentC;
	public String zxUrl;
	private ModuleZiXun fragmentZiXun;
	private ModuleDFragment fragmentD;

	private SectionsPagerAdapter mSectionsPagerAdapter;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		WIDTH = wm.getDefaultDisplay().getWidth();
		HEIGHT = wm.getDefaultDisplay().getHeight();
		DownloadManager.getInstance().getInfos();

		getDPI();

		Update update = new Update(this);
		MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, getResources().getString(R.string.umeng_key),
				getResources().getString(R.string.suny_channel)));
		try {
			update.checkUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		zxUrl = "http://www.newsportal.example/cmschannel/" + getResources().getString(R.string.suny_channel) + ".htm";

		ModuleAFragment.CURRENTINDEX = 0;

		mModules = new View[] { module1, module2, module3, moduleZiXun, module4 };
		mTVs = new TextView[] { mTxtA, mTxtB, mTxtC, mTxtZiXun, mTxtD };

		mTitleName = this.getResources().getStringArray(R.array.title_array);

		setFragments(false);

		setSelection(0);

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		FileUtil.getCacheDir("json");
		String userId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
		String userPwd = String.valueOf(SPUtils.get(x.app(), AppContext.USER_PWD, ""));
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPwd)) {
			loginIM(userId, userPwd);
		} else {
			// 本地没有用户账号,调用联合登录接口
			TokenHelper helper = TokenHelper.getInstance();
			helper.setOnTokenListener(new TokenHelper.OnTokenListener() {
				@Override
				public void onTokenTimeOut(int resultCode) {
				}

				@Override
				public void onSuccess(int resultCode) {
					String userId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
					String userPwd = String.valueOf(SPUtils.get(x.app(), AppContext.USER_PWD, ""));
					if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPwd)){
						loginIM(userId, userPwd);
					}
				}

				@Override
				public void onError() {

				}
			});
			helper.loginToken(0, null);
		}

		// 设置登录状态改变广播的监听
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_action_im");
		intentFilter.addAction("loginout_action_im");
		registerReceiver(loginIMBroadCase, intentFilter);
	}

	private void checkUnReadCount() {
		YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();

		if (mIMKit != null) {
			int count = mIMKit.getConversationService().getAllUnreadCount();

			if (count > 0) {
				mainUnread.setVisibility(View.VISIBLE);

				if (count < 100) {
					mainUnread.setText(count + "");
				} else {
					mainUnread.setText("99+");
				}
			} else {
				mainUnread.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 登录IM账号
	public void loginIM(String userId, String userPwd) {
		if (!YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			// 初始化IMKit
			LoginSampleHelper.getInstance().initIMKit(userId, AppContext.ALIKEY);
			UserProfileSampleHelper.initProfileCallback(); // 设置自定义用户信息展示provider
			NotificationInitSampleHelper.init(); // 设置new message notification打开方式

			LoginSampleHelper.getInstance().login_Sample(userId, userPwd, AppContext.ALIKEY, new IWxCallback() {
				@Override
				public void onSuccess(Object... arg0) {
					FragmentTabs.ISLOGIN = true;
					fragmentC.setLoginState(FragmentTabs.ISLOGIN);
					checkUnReadCount();
					if (fragmentC.created) {
						refresh();
					}
				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int arg0, String arg1) {
					FragmentTabs.ISLOGIN = false;
				}
			});
		}
	}

	public void refresh() {
		setFragments(true);
		mSectionsPagerAdapter.notifyDataSetChanged();
		setSelection(currentIndex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除app账号登录状态广播监听
		unregisterReceiver(loginIMBroadCase);
	}

	private void setFragments(boolean update) {

		mFragments = new ArrayList<Fragment>();

		fragmentA = update ? fragmentA : new ModuleAFragment();
		fragmentB = update ? fragmentB : new ModuleBFragment();
		fragmentC = new FragmentTabs();
		fragmentZiXun = update ? fragmentZiXun : new ModuleZiXun();
		fragmentD = update ? fragmentD : new ModuleDFragment();

		mFragments.add(fragmentA);
		mFragments.add(fragmentB);
		mFragments.add(fragmentC);
		mFragments.add(fragmentZiXun);
		mFragments.add(fragmentD);

		boolean[] fragmentsUpdateFlag = new boolean[] {
				false,
				false,
				update, // im
				false, // 资讯
				false,
		};

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mFragments, fragmentsUpdateFlag);

		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Event(type = View.OnTouchListener.class, value = R.id.item_b)
	private boolean touchB(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(1);
		}
		return true;
	}

	@Event(type = View.OnTouchListener.class, value = R.id.item_c)
	private boolean touchC(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(2);
		}
		return true;
	}

	@Event(type = View.OnTouchListener.class, value = R.id.item_zixun)
	private boolean touchZiXun(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(3);
		}
		return true;
	}

	@Event(type = View.OnTouchListener.class, value = R.id.item_d)
	private boolean touch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(4);
		}
		return true;
	}

	@Event(type = View.OnTouchListener.class, value = R.id.item_a)
	private boolean touchA(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(0);
		}
		return true;
	}

	@Event(R.id.edit_book)
	private void edit(View v) {
		mEditState = !mEditState;
		fragmentA.perfomDelete(mEditState);
		if (mEditState) {
			mEditBtn.setImageResource(R.drawable.book_edit_finish_selector);
		} else {
			mEditBtn.setImageResource(R.drawable.book_edit_selector);
		}
	}

	@Event(R.id.setting_layout)
	private void menu(View v) {
		
		Intent intent=new Intent();
		intent.setClass(this, BookMenuActivity.class);
		startActivityForResult(intent, 0);
	}

	@Event(R.id.share_zixun)
	private void share(View v) {
		StringBuilder sb = new StringBuilder();
		sb.append(zxUrl).append("?").append("appnotinstall=").append("no");
		sb.append("&").append("panelText=").append("更多精彩内容请点击下载APP").append("&");
		sb.append("downloadUrl=").append(ShareUtils.getGeneralShareUrl(this).replace("?", "&"));

		try {
			URLDecoder.decode(sb.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			setSelection(index);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode==ModuleDFragment.MYQUESTION_ACTION) {
			if(resultCode!=LoginActivity.LOGIN_FAIL){
				fragmentD.goMyQuestion();
			}
		}
	}

	public List<DownloadInfo> getDownload() {
		return fragmentA.getInfos();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (fragmentA != null && fragmentA.currentDownloads != null && fragmentA.currentDownloads.size() > 0) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void setSelection(int index) {
		if (BOTTOM_HEIGHT == 0) {
			BOTTOM_HEIGHT = bottomLayout.getHeight();
		}
		mViewPager.setCurrentItem(index);
		for (int i = 0; i < mModules.length; i++) {
			if (i != index) {
				mModules[i].setSelected(false);
				mTVs[i].setTextColor(getResources().getColor(R.color.item_text_color));
			}
		}
		if (index == 0)
			{
				fragmentA.setSelectPos(ModuleAFragment.CURRENTINDEX);
				mEditBtn.setVisibility(View.VISIBLE);
			}
		else
			{
				mEditBtn.setVisibility(View.GONE);
			}
		if (2 == index) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
		}

		if (3 == index) {
			diver.setVisibility(View.VISIBLE);
		}
		mTitle.setText(mTitleName[index]);
		mModules[index].setSelected(true);
		mModules[index].setPressed(true);
		mTVs[index].setTextColor(Color.RED);
		currentIndex = index;
	}

	public void showDiver(boolean show) {
		if (show) {
			diver.setVisibility(View.VISIBLE);
			mEditBtn.setVisibility(View.GONE);
		} else {
			if (mViewPager.getCurrentItem() == 0) {
				mEditBtn.setVisibility(View.VISIBLE);
			}
			diver.setVisibility(View.GONE);
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private List<Fragment> fragments;
		boolean[] fragmentsUpdateFlag;
		private int curUpdatePager;

		public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments, boolean[] fragmentsUpdateFlag) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
			this.fragmentsUpdateFlag = fragmentsUpdateFlag;
		}

		public boolean[] getFragmentsUpdateFlag() {
			return fragmentsUpdateFlag;
		}

		public void setFragmentsUpdateFlag(boolean[] fragmentsUpdateFlag) {
			this.fragmentsUpdateFlag = fragmentsUpdateFlag;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public int getCount() {
			return fragments.size();
		}

		// 需要更新的页面用新的Fragment替换旧的
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			String fragmentTag = fragment.getTag();
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				fragment = mFragments.get(position % mFragments.size());
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();

				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}
			return fragment;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long tribeId = intent.getLongExtra("tribe_id", 0);
		if (tribeId != 0) {
			setIntent(intent);
			if (fragmentC!=null&&fragmentC.mViewPager!=null) {
				fragmentC.mViewPager.setCurrentItem(1);
			}
		}
		String tribeOp = intent.getStringExtra("tribe_op");
		if (!TextUtils.isEmpty(tribeOp)) {
			setIntent(intent);
			if (fragmentC!=null&&fragmentC.mViewPager!=null) {
				fragmentC.mViewPager.setCurrentItem(2);
			}
		}
		YWLog.i(TAG, "onNewIntent");
	}

	// 根据屏幕密度计算等级
	private void getDPI() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		LEVEL = 1;
		if (density > 0.75 && density <= 1.25) {
			LEVEL = 1;
		} else if (density > 1.25 && density <= 1.75) {
			LEVEL = 1.5f;
		} else if (density > 1.75 && density <= 2.25) {
			LEVEL = 2;
		} else if (density > 2.25) {
			LEVEL = 2.5f;
		}
	}

	BroadcastReceiver loginIMBroadCase = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("login_action_im")) {
				FragmentTabs.ISLOGIN = true;
				checkUnReadCount();
				if (fragmentC.created) {

					refresh();

				}
			} else if (intent.getAction().equals("loginout_action_im")) {
				FragmentTabs.ISLOGIN = false;
				fragmentC.setLoginState(FragmentTabs.ISLOGIN);
				if (mainUnread != null) {
					mainUnread.setVisibility(View.GONE);
				}
			}
		}

	};
}
