/*
 * Stand-in for the Alibaba OpenIM SDK's ContactsFragment: the logged-in user's contacts. A tap
 * opens the chat with that contact, and a bar on top adds a contact by user id. With a "sendCard"
 * argument it is a multiple choice instead (no bar).
 */
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.ui.contact.adapter.ContactsAdapter;
import com.alibaba.mobileim.utility.IMNotificationUtils;

import java.util.ArrayList;

public class ContactsFragment extends Fragment {
    private YWIMKit kit;
    private boolean selectable;
    private ListView listView;
    private ContactsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWIMKit.findLoggedIn(getArguments().getString(YWIMKit.EXTRA_USER_ID));
        selectable = getArguments().containsKey("sendCard");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (!selectable) {
            root.addView(addBar());
        }
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectable) {
                    adapter.toggle(position);
                } else if (kit != null) {
                    startActivity(kit.getChattingActivityIntent(adapter.getItem(position).getUserId()));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private View addBar() {
        LinearLayout bar = new LinearLayout(getActivity());
        final EditText userIdView = new EditText(getActivity());
        userIdView.setHint("用户ID");
        bar.addView(userIdView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button add = new Button(getActivity());
        add.setText("添加联系人");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = userIdView.getText().toString().trim();
                if (kit == null || TextUtils.isEmpty(userId)) {
                    return;
                }
                kit.getContactService().addContact(userId, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        userIdView.setText("");
                        if (isAdded()) {
                            refresh();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (isAdded()) {
                            IMNotificationUtils.getInstance().showToast(getActivity(), info);
                        }
                    }
                });
            }
        });
        bar.addView(add);
        return bar;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        adapter = new ContactsAdapter(getActivity(),
                kit == null ? new ArrayList<IYWDBContact>() : kit.getContactService().getContactsFromCache(), selectable);
        listView.setAdapter(adapter);
    }

    public ContactsAdapter getContactsAdapter() {
        return adapter;
    }
}
