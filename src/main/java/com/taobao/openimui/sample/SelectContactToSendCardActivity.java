/*
 * Lets the user pick contacts or tribes to send as a card and hands the selection to the static
 * listeners on ChattingOperationCustomSample. The screen opens on a chooser view; tapping the
 * friend or tribe choice hides the chooser, shows the list container, sets state to 1 or 2 and
 * loads the matching fragment into that container. The right title button reads state: in state 0
 * it closes the screen, and in state 1 or 2 it takes the selection from the fragment loaded for
 * that state. It passes a non-empty selection to the listener and then finishes. mFragment and
 * tribeFragment are assigned only when their branch is chosen, so the button relies on state
 * having been set by the same click that created the fragment.
 */
package com.taobao.openimui.sample;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.ui.contact.ContactsFragment;
import com.alibaba.mobileim.ui.contact.adapter.ContactsAdapter;
import com.renvevik.android.R;
import com.taobao.openimui.demo.TribeFragment;

import java.util.List;

public class SelectContactToSendCardActivity extends FragmentActivity {
	private final static String TAG = "SelectContactToSendCardActivity";
	private ContactsFragment mFragment;
	private TribeFragment tribeFragment;
	private YWIMKit mIMKit;
	private View container;
	private View selectView;
	private TextView titleView;
	private TextView rightButton;
	
	private int state = 0;//0:选择联系人或群组状态  1：显示联系人列表状态  2：显示群组状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_activity_select_contact);
		selectView = findViewById(R.id.select_layout);
		container = findViewById(R.id.contact_list_container);
		// initTitle assigns titleView and rightButton, which both choice handlers below rewrite,
		// so it has to run before any click can arrive.
		initTitle();
		// The kit is cached here because createFragment asks it for the contacts fragment.
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		findViewById(R.id.choice_friend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = 1;
				selectView.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
				titleView.setText("选择联系人");
				// The same button that cancelled in state 0 now completes the selection; its click
				// handler branches on state, not on its label.
				rightButton.setText("完成");
				createFragment();
			}
		});
		
		findViewById(R.id.choice_tribe).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state = 2;
				selectView.setVisibility(View.GONE);
				container.setVisibility(View.VISIBLE);
				titleView.setText("选择群组");
				rightButton.setText("完成");
				createTribeFragment();
			}
		});
		YWLog.i(TAG, "onCreate");
	}

	private void initTitle() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(Color.parseColor("#ffffff"));
		titleBar.setVisibility(View.VISIBLE);
		titleView = (TextView)findViewById(R.id.title_self_title);
		TextView leftButton = (TextView)findViewById(R.id.left_button);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTextColor(Color.BLACK);
		titleView.setText("发送名片");
		rightButton = (TextView)findViewById(R.id.right_button);
		rightButton.setText("取消");
		rightButton.setTextColor(Color.BLACK);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (state) {
				case 0:
					finish();
					break;
				case 1:
					// mFragment is non-null here because state 1 is only set by the click that
					// also calls createFragment.
					ContactsAdapter adapter = mFragment.getContactsAdapter();
					List<IYWContact> list = adapter.getSelectedList();
					// With nothing selected the screen stays open, so the user can keep choosing
					// or press back.
					if(list != null && list.size() > 0){
						ChattingOperationCustomSample.selectContactListener.onSelectCompleted(list);
						finish();
					}
					break;

				case 2:
					List<YWTribe> tribes = tribeFragment.getSelectTribes();
					if(tribes != null && tribes.size() > 0){
						ChattingOperationCustomSample.selectTribeListener.onSelectCompleted(tribes);
						finish();
					}
					break;
				}
			}
		});
	}


	/**
	 * 联系人列表
	 */
	private void createFragment() {
		mFragment = mIMKit.getContactsFragment();
		// Expects the kit's fragment to already carry an arguments bundle; the sendCard marker is
		// added to it rather than replacing it.
		Bundle bundle = mFragment.getArguments();
		bundle.putString("sendCard", "sendCard");
		mFragment.setArguments(bundle);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contact_list_container, mFragment).commit();
	}

	/**
	 * 群组列表
	 */
	private void createTribeFragment() {
		tribeFragment = new TribeFragment();
		Bundle bundle = new Bundle();
		// The tribe fragment gets the marker as a boolean, while the contacts fragment gets it as
		// a string.
		bundle.putBoolean("sendCard", true);
		tribeFragment.setArguments(bundle);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contact_list_container, tribeFragment).commit();
	}
	
	
}
