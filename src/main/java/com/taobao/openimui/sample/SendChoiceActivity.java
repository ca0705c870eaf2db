/*
 * Forwards a YWMessage received under the SEND_MESSAGE extra to a chosen contact or tribe.
 * onCreate needs a logged-in kit; without one it starts the login screen and waits for the result.
 * With a kit it builds two sources. The first is every cached contact and tribe in allItems, with
 * mNameMap from id to name. The second is a recent list made from conversation ids whose stripped
 * id has a known name. Typing in the search box filters allItems into searchItems, which is shown
 * by a second adapter. Tapping a row forwards msg, opens that chat and finishes; the friend and
 * tribe buttons instead pass msg on to SendFriendActivity or SendTribeActivity.
 */
package com.taobao.openimui.sample;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccount;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.activity.LoginActivity;
import com.renvevik.android.widget.MenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendChoiceActivity extends BaseActivity implements OnClickListener {
	private final static String TAG = "SendChoiceActivity";
	/**
	 * Intent extra key for the message to forward; the same key is used when handing msg to
	 * SendFriendActivity and SendTribeActivity.
	 */
	public static final String SEND_MESSAGE = "send_message";
	private EditText editText;
	private View resultLayout;
	private YWMessage msg;//一系列消息中进行处理后的消息  一般是我们最终转发的消息在这里传进来
	private Adapter searchAdapter;
	private List<SendItem> allItems;
	private List<SendItem> searchItems;
	/**
	 * Keys are contact user ids and tribe ids as decimal strings, all in one map, so a tribe id
	 * string equal to a user id replaces that user's name.
	 */
	private Map<String, String> mNameMap;
	private Map<String, String> mIconMap;
	/**
	 * Stripped from conversation ids so they match the user ids used as mNameMap keys.
	 */
	private String prefix;//账号的前缀

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendchoice);
		resultLayout = findViewById(R.id.search_result_layout);
		editText = (EditText) findViewById(R.id.aliwx_search_key);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.send_cancel).setOnClickListener(this);
		findViewById(R.id.choice_friend).setOnClickListener(this);
		findViewById(R.id.choice_tribe).setOnClickListener(this);
		findViewById(R.id.aliwx_search_layout).setOnClickListener(this);
		findViewById(R.id.aliwx_cancel_search).setOnClickListener(this);
		TextView recent = (TextView) findViewById(R.id.recent);
		YWIMKit IMKit = LoginSampleHelper.getInstance().getIMKit();

		// Without a kit the user logs in first; onActivityResult shows this screen again.
		if (IMKit == null) {
			Intent intent = new Intent(SendChoiceActivity.this, LoginActivity.class);
			startActivityForResult(intent, 888);
		} else {
			YWAccount account = IMKit.getAccount();
			prefix = account.getWxAccount().getPrefix();
			if (IMKit == null)
				finish();
			else {
				List<YWConversation> conversation = IMKit.getConversationService().getConversationList();
				List<SendItem> items = new ArrayList<SendItem>();
				allItems = new ArrayList<SendItem>();//所有联系人和群组信息
				searchItems = new ArrayList<SendItem>();
				IYWContactService contactService = IMKit.getContactService();
				List<IYWDBContact> allContact = contactService.getContactsFromCache();
				mNameMap = new HashMap<String, String>();
				for (IYWDBContact contact : allContact) {
					mNameMap.put(contact.getUserId(), contact.getShowName());
					SendItem item = new SendItem();
					item.setUserName(contact.getShowName());
					item.setUserId(contact.getUserId());
					item.setIcon(contact.getAvatarPath());
					// The int value of the conversation type is what getView and the row click
					// handler branch on.
					item.setType(YWConversationType.P2P.getValue());
					allItems.add(item);
				}
				List<YWTribe> tribes = IMKit.getTribeService().getAllTribes();
				for (YWTribe tribe : tribes) {
					mNameMap.put("" + tribe.getTribeId(), tribe.getTribeName());
					SendItem item = new SendItem();
					item.setUserName(tribe.getTribeName());
					item.setUserId(tribe.getTribeId() + "");
					item.setType(YWConversationType.Tribe.getValue());
					item.setIcon(tribe.getTribeIcon());
					allItems.add(item);
				}
				for (YWConversation con : conversation) {

					SendItem item = new SendItem();
					item.setType(con.getConversationType().getValue());
					// replace removes every occurrence, not only a leading one: with prefix "p1",
					// "p1alice" becomes "alice", and a tribe conversation id "tribe42" becomes
					// "42".
					String id = con.getConversationId().replace(prefix, "").replace("tribe", "");
					item.setUserId(id);
					item.setUserName(mNameMap.get(id));
					// Conversations whose stripped id has no name, such as contacts missing from
					// the cache, are left out of the recent list.
					if (!TextUtils.isEmpty(mNameMap.get(id))) {

						items.add(item);
					}
				}
				if (conversation.size() > 0) {
					recent.setVisibility(View.VISIBLE);
				} else {
					recent.setVisibility(View.GONE);
				}
				// Each adapter keeps its list by reference, so setSearchKey can mutate searchItems
				// in place and only needs to call notifyDataSetChanged.
				Adapter adapter = new Adapter(items);
				MenuListView listView = (MenuListView) findViewById(R.id.menu_listview);
				listView.setSelector(new ColorDrawable(0));
				listView.setAdapter(adapter);

				searchAdapter = new Adapter(searchItems);
				MenuListView searchListView = (MenuListView) findViewById(R.id.search_listview);
				searchListView.setSelector(new ColorDrawable(0));
				searchListView.setAdapter(searchAdapter);
				// Null if the launching intent carries no SEND_MESSAGE extra; the value is passed
				// on unchanged to whichever target is chosen.
				msg = (YWMessage) getIntent().getSerializableExtra(SEND_MESSAGE);
				final View delete = findViewById(R.id.delete_icon);
				delete.setOnClickListener(this);
				editText.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String key = s.toString();
						Log.d(TAG, "afterTextChanged: key=" + key);
						// A non-empty key re-runs the filter; an empty key instead clears the
						// results and hides the delete icon.
						if (!TextUtils.isEmpty(key))
							setSearchKey(key);
						if (TextUtils.isEmpty(key)) {
							delete.setVisibility(View.GONE);
							searchItems.clear();
							searchAdapter.notifyDataSetChanged();
						} else
							delete.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 888 is the request code used when launching login above; recreate runs onCreate again,
		// now with a kit available.
		if (requestCode == 888) {
			if (LoginSampleHelper.getInstance().getIMKit() != null)
				recreate();
			else
				finish();
		}
	}

	/**
	 * Case-sensitive substring match on display names, de-duplicated by name. Contacts are added
	 * to allItems before tribes, so a contact named "Team" and a tribe named "Team" both match
	 * "Te", but only the contact is shown.
	 */
	private void setSearchKey(String key) {
		searchItems.clear();
		Set<String> tag = new HashSet<String>();
		for (SendItem item : allItems) {
			if (item.getUserName().contains(key)) {
				if (!tag.contains(item.getUserName()))
					tag.add(item.getUserName());
				else
					continue;
				searchItems.add(item);
			}
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			//转发界面的取消按钮
			case R.id.send_cancel:
				finish();
				break;
			// Tapping the search box shows the result panel; cancel hides it but keeps the typed
			// key and results.
			case R.id.aliwx_search_layout:
				resultLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.aliwx_cancel_search:
				resultLayout.setVisibility(View.GONE);
				break;
			case R.id.delete_icon:
				// Setting empty text triggers afterTextChanged, which clears searchItems and hides
				// this icon.
				editText.setText("");
				break;
			case R.id.choice_friend:
				Intent intent = new Intent(getApplicationContext(), SendFriendActivity.class);
				intent.putExtra(SEND_MESSAGE, msg);
				startActivity(intent);
				break;
			case R.id.choice_tribe:
				Intent intent1 = new Intent(getApplicationContext(), SendTribeActivity.class);
				intent1.putExtra(SEND_MESSAGE, msg);
				startActivity(intent1);
				break;
		}
	}

	/**
	 * One selectable row: a user or tribe id, its display name, the conversation type value and an
	 * avatar path.
	 */
	class SendItem {
		private String userId;
		private String userName;
		private int type;
		private String icon;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		@Override
		public String toString() {
			return "SendItem{" +
					"userId='" + userId + '\'' +
					", userName='" + userName + '\'' +
					", type=" + type +
					", icon='" + icon + '\'' +
					'}';
		}
	}

	/**
	 * Shared by the recent list and the search list; it reads whatever the backing list holds at
	 * the time of each call.
	 */
	class Adapter extends BaseAdapter {
		List<SendItem> list;

		public Adapter(List<SendItem> list) {
			this.list = list;
			for (SendItem item : list)
				Log.d(TAG, "SubjectAdapter: item=" + item);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final SendItem item = list.get(position);
			Log.d(TAG, "getView: item=" + item);
			Log.d(TAG, "getView: position=" + position);
			ViewHolder holder = null;
			// New rows are inflated once and their views cached in the tag; recycled rows reuse
			// the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.send_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.contact_name);
				holder.img = (ImageView) convertView.findViewById(R.id.send_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The avatar is chosen by type alone, using a default drawable; the stored icon path
			// is not loaded.
			if (item.getType() == YWConversationType.P2P.getValue()) {
					holder.img.setImageResource(R.drawable.aliwx_head_default);
			} else if (item.getType() == YWConversationType.Tribe.getValue()) {
					holder.img.setImageResource(R.drawable.aliwx_tribe_head_default);
			}

			String name = item.getUserName();
			if (name != null) {
				holder.tv.setText(name);
			}
			// A fresh listener is attached on every bind so that it captures this position's item.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(item.getUserId())) {
						IMNotificationUtils.getInstance().showToast(getApplicationContext(), "forward userid can't be empty!");
					} else {
						YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
						// Without a kit or IM core the tap does nothing.
						if (imKit == null || imKit.getIMCore() == null) {

						} else {
							String loginId = imKit.getIMCore().getLoginUserId();
							// Forwarding to oneself is silently ignored
							if (item.getUserId().equals(loginId)) {
							} else {
								if ("id".equals("e")) {
									EServiceContact eServiceContact = YWContactFactory.createEServiceContact("openim官方客服",0);
									imKit.getConversationService().forwardMsgToEService(eServiceContact, msg,null);
									startActivity(imKit.getChattingActivityIntent(eServiceContact));

									finish();
								} else if (item.getType() == YWConversationType.Tribe.getValue()) {
									try{
										// A tribe id that does not parse as a number throws, and
										// the catch leaves the screen open with nothing forwarded.
										Long tribeId = Long.valueOf(item.getUserId());
										imKit.getConversationService().forwardMsgToTribe(tribeId, msg, null);
										startActivity(imKit.getTribeChattingActivityIntent(tribeId));
										finish();
									}catch(Exception e){
									}
								} else if (item.getType() == YWConversationType.P2P.getValue()) {
									// The contact is built with the current app key, so the
									// message goes to a user of the same app.
									IYWContact appContact = YWContactFactory.createAPPContact(item.getUserId(), imKit.getIMCore().getAppKey());
									imKit.getConversationService().forwardMsgToContact(appContact, msg, null);
									startActivity(imKit.getChattingActivityIntent(item.getUserId()));
									finish();
								}
							}
						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the row's avatar and name views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		private ImageView img;
		private TextView tv;
	}
}
