/*
 * Forwards a message to one of the user's groups. onCreate gets the IM kit and finishes if there
 * is none; otherwise it lists every group from the tribe service and keeps a second, search-driven
 * list that the text watcher refills through setSearchKey. Both lists share one Adapter class,
 * whose row click forwards the SEND_MESSAGE message to that group's id, opens the group chat and
 * finishes.
 */
package com.taobao.openimui.sample;

import android.annotation.SuppressLint;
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
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.renvevik.android.R;
import com.renvevik.android.activity.BaseActivity;
import com.renvevik.android.widget.MenuListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转发消息给群
 */
public class SendTribeActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "SendTribeActivity";
	/**
	 * Same key string as in SendFriendActivity, so a caller can fill either screen's intent the
	 * same way.
	 */
	public static final String SEND_MESSAGE = "send_message";
	private List<SendItem> items;
	private View resultLayout;
	private EditText editText;
	private List<YWTribe> allItems;
	private List<YWTribe> searchItems;
	private Adapter searchAdapter;
	private YWMessage msg;
	private String prefix;
	private Map<String,String> mNameMap;
	private Map<String,String> mIconMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_tribe);
		resultLayout = findViewById(R.id.search_result_layout);
		editText = (EditText) findViewById(R.id.aliwx_search_key);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.send_cancel).setOnClickListener(this);
		findViewById(R.id.aliwx_search_layout).setOnClickListener(this);
		findViewById(R.id.aliwx_cancel_search).setOnClickListener(this);
		
		YWIMKit IMKit = LoginSampleHelper.getInstance().getIMKit();
		if(IMKit==null){
			finish();
		}else{
			YWAccount account = IMKit.getAccount();
			prefix = account.getWxAccount().getPrefix();
			// The main adapter wraps this returned list directly, and search filters over this
			// same snapshot.
			allItems = IMKit.getTribeService().getAllTribes();
			searchItems = new ArrayList<YWTribe>();
			Adapter adapter = new Adapter(allItems);
			MenuListView listView = (MenuListView) findViewById(R.id.menu_listview);
			listView.setSelector(new ColorDrawable(0));
			listView.setAdapter(adapter );
			// searchItems is only cleared and refilled in place, so this adapter keeps seeing its
			// contents.
			searchAdapter = new Adapter(searchItems);
			MenuListView searchListView = (MenuListView) findViewById(R.id.send_tribe_listview);
			searchListView.setSelector(new ColorDrawable(0));
			searchListView.setAdapter(searchAdapter );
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
		}
	}
	
	
	/**
	 * Case-sensitive substring match on group names in allItems order; repeated names are shown
	 * once, so with key "Te" two groups both named "Team" give one result.
	 */
	private void setSearchKey(String key) {
		searchItems.clear();
		Set<String> tag = new HashSet<String>();
		for (YWTribe item : allItems) {
			if(item.getTribeName().contains(key) && !tag.contains(item.getTribeName())){
				tag.add(item.getTribeName());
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
		case R.id.send_cancel:
			finish();
			break;
		case R.id.aliwx_search_layout:
			resultLayout.setVisibility(View.VISIBLE);
			break;
		// Hides the results layout but keeps the typed key and its results.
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
	 * Wraps the given list without copying it; row ids are positions, so they are not stable
	 * across searches.
	 */
	class Adapter extends BaseAdapter{
		
		List<YWTribe> list;
		public Adapter(List<YWTribe> list){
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
			return position;
		}
		class ViewHolder{
			private TextView tv;
			private ImageView img;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final YWTribe item = list.get(position);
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
			
			// Reset on every bind so recycled rows show the group placeholder.
			holder.img.setImageResource(R.drawable.aliwx_tribe_head_default);
				String name = item.getTribeName();
				if(name!=null){
					holder.tv.setText(name);
				}

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
					// Quietly does nothing when no IM kit or core is available.
					if(imKit==null || (imKit!=null && imKit.getIMCore()==null)){
						return;
					}
					// Any exception from forwarding or opening the chat ends the click silently
					// with the screen still open; finish runs only after both calls return.
					try {
						Long tribeId = item.getTribeId();
						imKit.getConversationService().forwardMsgToTribe(tribeId, msg,null);
						startActivity(imKit.getTribeChattingActivityIntent(tribeId));
						finish();
					}catch(Exception e){
						return;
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
