/*
 * Stand-in for the Alibaba OpenIM SDK's chatting page: one conversation of the logged-in user
 * (a user or a tribe) with its messages, a text reply bar and the app's extra reply-bar buttons
 * (IMChattingPageOperateion), which also decides how custom messages are shown and what a tap on
 * them does. Opening it marks the conversation read.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.utility.IMNotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class ChattingActivity extends Activity implements IYWConversationListener {
    public static final String EXTRA_TYPE = "im_conversation_type";
    public static final String EXTRA_TARGET = "im_target_id";

    private YWIMKit kit;
    private YWConversation conversation;
    private IMChattingPageOperateion operation;
    private ListView listView;
    private List<YWMessage> messages = new ArrayList<YWMessage>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChattingActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            YWMessage message = messages.get(position);
            String author = kit.getContactService().getContactProfileInfo(message.getAuthorUserId()).getShowName();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(author);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(textOf(message));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kit = YWIMKit.findLoggedIn(getIntent().getStringExtra(YWIMKit.EXTRA_USER_ID));
        if (kit == null) {
            finish();
            return;
        }
        YWConversationType type = (YWConversationType) getIntent().getSerializableExtra(EXTRA_TYPE);
        conversation = kit.getConversationService().getConversation(type, getIntent().getStringExtra(EXTRA_TARGET));
        operation = (IMChattingPageOperateion) Pointcut.CHATTING_PAGE_OPERATION.getAdvice();
        if (operation == null) {
            operation = new IMChattingPageOperateion(null);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setTextSize(20);
        title.setText(kit.getConversationTitle(conversation));
        root.addView(title);
        listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                operation.onMessageClick(ChattingActivity.this, messages.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(replyBar());
        setContentView(root);
    }

    private View replyBar() {
        LinearLayout bar = new LinearLayout(this);
        List<String> items = operation.getReplyBarItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            Button item = new Button(this);
            item.setText(items.get(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operation.onReplyBarItemClick(ChattingActivity.this, conversation, index);
                }
            });
            bar.addView(item);
        }
        final EditText input = new EditText(this);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                input.setText("");
                kit.getConversationService().sendMessage(conversation, YWMessageChannel.createTextMessage(text), new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String info) {
                        IMNotificationUtils.getInstance().showToast(ChattingActivity.this, info);
                    }
                });
            }
        });
        bar.addView(send);
        return bar;
    }

    private String textOf(YWMessage message) {
        if (message.getMessageBody() instanceof YWCustomMessageBody) {
            String text = operation.getCustomMessageText(message);
            if (text != null) {
                return text;
            }
            return message.getMessageBody().getSummary();
        }
        return message.getMessageBody().getContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        kit.getConversationService().addConversationListener(this);
        onItemUpdated();
    }

    @Override
    protected void onPause() {
        super.onPause();
        kit.getConversationService().removeConversationListener(this);
    }

    @Override
    public void onItemUpdated() {
        if (conversation.getUnreadCount() > 0) {
            kit.getConversationService().markReaded(conversation);
        }
        messages = conversation.getMessages();
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }
}
