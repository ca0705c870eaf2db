/*
 * Stand-in for the Alibaba OpenIM SDK's conversation list: the logged-in user's conversations,
 * most recent first, each with its title, unread count and last message; a tap opens the chat.
 * It follows the conversation service while shown.
 */
package com.alibaba.mobileim.ui.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListFragment extends Fragment implements IYWConversationListener {
    private YWIMKit kit;
    private List<YWConversation> conversations = new ArrayList<YWConversation>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            YWConversation conversation = conversations.get(position);
            String title = kit.getConversationTitle(conversation);
            int unread = conversation.getUnreadCount();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(unread > 0 ? title + " (" + unread + ")" : title);
            YWMessage latest = conversation.getLatestMessage();
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(latest == null ? "" : latest.getMessageBody().getSummary());
            return convertView;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWIMKit.findLoggedIn(getArguments().getString(YWIMKit.EXTRA_USER_ID));
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YWConversation conversation = conversations.get(position);
                if (conversation.getConversationType() == YWConversationType.Tribe) {
                    startActivity(kit.getTribeChattingActivityIntent(Long.parseLong(conversation.getTargetId())));
                } else {
                    startActivity(kit.getChattingActivityIntent(conversation.getTargetId()));
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (kit != null) {
            kit.getConversationService().addConversationListener(this);
            onItemUpdated();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (kit != null) {
            kit.getConversationService().removeConversationListener(this);
        }
    }

    @Override
    public void onItemUpdated() {
        conversations = kit.getConversationService().getConversationList();
        adapter.notifyDataSetChanged();
    }
}
