/*
 * Lets the user pick one cached contact, either to forward a message to them or to hand their user
 * id back to the caller as a group invitee. onCreate gets the IM kit from LoginSampleHelper and
 * finishes at once when there is none. Otherwise it binds one Adapter over all cached contacts and
 * a second over searchItems, which the text watcher refills through setSearchKey. Tapping a row
 * skips the logged-in user; otherwise it either sets a result holding the chosen id (when the
 * INVITETOJOIN extra is true) or forwards the SEND_MESSAGE message and opens that chat, finishing
 * in both cases.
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
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.widget.MenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendFriendActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SendFriendActivity";
	/**
	 * Intent extra key under which the caller passes the serializable YWMessage to forward;
	 * onCreate reads it into msg.
	 */
	public static final String SEND_MESSAGE = "send_message";
	/**
	 * 如果是邀请入群，需要把所选好友的userId返回给调用方
	 */
	public static final String INVITETOJOIN = "invitetojoin";
	/**
	 * Result extra key that carries the chosen contact's user id back to the caller in invite
	 * mode.
	 */
	public static final String INVITETOJOIN_USERID = "invitetojoin_userid";
	/**
	 * Result code given to setResult in invite mode; at 1 it equals Activity.RESULT_FIRST_USER, so
	 * callers should test for this value rather than RESULT_OK.
	 */
	public static final int ACTION_INVITETOJOIN = 1;
	private List<SendItem> items;
	private View resultLayout;
	private EditText editText;
	private List<IYWDBContact> allItems;
	/**
	 * The search adapter holds this same list object, so it is only cleared and refilled in place;
	 * reassigning the field would leave the adapter showing the old list.
	 */
	private List<IYWDBContact> searchItems;
	private Adapter searchAdapter;
	private YWMessage msg;
	private String prefix;
	private Map<String,String> mNameMap;
	private Map<String,String> mIconMap;
	private boolean isInvite;//邀请入群
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend);
		resultLayout = findViewById(R.id.search_result_layout);
		editText = (EditText) findViewById(R.id.aliwx_search_key);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.send_cancel).setOnClickListener(this);
		findViewById(R.id.aliwx_search_layout).setOnClickListener(this);
		findViewById(R.id.aliwx_cancel_search).setOnClickListener(this);
		textView = (TextView)findViewById(R.id.title);
		YWIMKit IMKit = LoginSampleHelper.getInstance().getIMKit();
		if(IMKit==null){
			finish();
		}else{
			YWAccount account = IMKit.getAccount();
			prefix = account.getWxAccount().getPrefix();
			allItems = new ArrayList<IYWDBContact>();
			searchItems = new ArrayList<IYWDBContact>();
			IYWContactService contactService = IMKit.getContactService();
			// Search filters only this cached snapshot, so contacts missing from the cache appear
			// in neither list.
			allItems = contactService.getContactsFromCache();
			Adapter adapter = new Adapter(allItems);
			MenuListView listView = (MenuListView) findViewById(R.id.menu_listview);
			// A colour of 0 is fully transparent, so pressed rows show no selector highlight.
			listView.setSelector(new ColorDrawable(0));
			listView.setAdapter(adapter );
			searchAdapter = new Adapter(searchItems);
			MenuListView searchListView = (MenuListView) findViewById(R.id.send_friend_listview);
			searchListView.setSelector(new ColorDrawable(0));
			searchListView.setAdapter(searchAdapter );
			// Null when the caller sets no such extra.
			msg = (YWMessage) getIntent().getSerializableExtra(SEND_MESSAGE);
			final View delete = findViewById(R.id.delete_icon);
			delete.setOnClickListener(this);
			// The delete icon sets the text to "", which also reaches this watcher's empty branch.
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
					Log.d(TAG, "afterTextChanged: key="+key);
					// An empty key clears the results and hides the delete icon.
					if(!TextUtils.isEmpty(key)){
						setSearchKey(key);
						delete.setVisibility(View.VISIBLE);
					}else{
						delete.setVisibility(View.GONE);
						searchItems.clear();
						searchAdapter.notifyDataSetChanged();
					}
				}
			});
			// Read after the lists are built; only the row click handlers use it, and they run
			// later.
			isInvite=getIntent().getBooleanExtra(INVITETOJOIN, false);
		}
	}
	
	
	/**
	 * Case-sensitive substring match on show names, keeping allItems order and skipping null
	 * names; duplicate names are shown once, so with key "L" two contacts both named "Li" yield
	 * only the first.
	 */
	private void setSearchKey(String key) {
		searchItems.clear();
		Set<String> tag = new HashSet<String>();
		for (IYWDBContact item : allItems) {
			if(item.getShowName() != null && item.getShowName().contains(key) && !tag.contains(item.getShowName())){
				tag.add(item.getShowName());
				searchItems.add(item);
			}
		}
		searchAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		// Cancelling the search only hides the results layout; the typed key and its results stay.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.send_cancel:
			finish();
			break;
		case R.id.aliwx_search_layout:
			resultLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.aliwx_cancel_search:
			resultLayout.setVisibility(View.GONE);
			
			break;
		case R.id.delete_icon:
			editText.setText("");
			break;
		default:
			break;
		}
		
	}
	/**
	 * Wraps the given list without copying it, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter{
		
		List<IYWDBContact> list;
		public Adapter(List<IYWDBContact> list){
			this.list=list;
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
			// Positions serve as ids, so an id names a different contact once the search list is
			// refilled.
			return position;
		}
		class ViewHolder{
			private TextView tv;
			private ImageView img;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final IYWDBContact item = list.get(position);
			Log.d(TAG, "getView: item="+item);
			Log.d(TAG, "getView: position="+position);
			ViewHolder holder ;
			
			// Reuses a recycled row and its cached child views when one is passed in.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.send_item, null);
				holder.tv = (TextView)convertView.findViewById(R.id.contact_name);
				holder.img = (ImageView)convertView.findViewById(R.id.send_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, so a recycled row never keeps another row's image.
			holder.img.setImageResource(R.drawable.aliwx_head_default);
				String name = item.getShowName();
				// Falls back to the user id when the contact has no show name.
				if(name!=null){
					holder.tv.setText(name);
				}else{
					holder.tv.setText(item.getUserId());
				}
			// A fresh listener per bind captures this position's contact, so a recycled row acts
			// on the contact it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(item.getUserId())){
						IMNotificationUtils.getInstance().showToast(getApplicationContext(), "forward userid can't be empty!");
					}else {
						YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
						// Quietly does nothing when no IM kit or core is available.
						if(imKit==null || (imKit!=null && imKit.getIMCore()==null)){
							return;
						}
						String currentUserid = imKit.getIMCore().getLoginUserId();//获取当前登录Id
						// Tapping the logged-in user does nothing and leaves the screen open.
						if(!item.getUserId().equals(currentUserid)){
							if(isInvite){
								Intent data = new Intent();
								data.putExtra(INVITETOJOIN_USERID, item.getUserId());
								setResult(ACTION_INVITETOJOIN, data);
							}else{
								// Builds the contact with the current core's app key, forwards msg
								// to it, then opens that chat.
								IYWContact appContact = YWContactFactory.createAPPContact(item.getUserId(),imKit.getIMCore().getAppKey());
								imKit.getConversationService().forwardMsgToContact(appContact, msg,null);
								startActivity(imKit.getChattingActivityIntent(item.getUserId()));
							}
							finish();
						}
					}
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Plain holder for a user id, name, type and icon, with a toString for logging.
	 */
	class SendItem{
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
}
