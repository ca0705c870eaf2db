/*
 * Shows the current account's tribes by name in one ListView. Normally it is a clickable list that
 * opens a tribe chat; with the sendCard argument it is a multiple-choice list. The tribes list and
 * the adapter are rebuilt together on every resume, so list positions index straight into tribes,
 * which both the click handler and getSelectTribes rely on.
 */
package com.taobao.openimui.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组：点击进入群聊；参数 "sendCard" 为 true 时改为多选，选中的群由 getSelectTribes() 取出（发群名片）
 */
public class TribeFragment extends Fragment {
    private final List<YWTribe> tribes = new ArrayList<YWTribe>();
    private boolean sendCard;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments mean the normal click-to-chat mode.
        sendCard = getArguments() != null && getArguments().getBoolean("sendCard");
        listView = new ListView(getActivity());
        if (sendCard) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
                    if (imKit != null) {
                        // With no IM kit the tap does nothing.
                        startActivity(imKit.getTribeChattingActivityIntent(tribes.get(position).getTribeId()));
                    }
                }
            });
        }
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so a missing kit gives an empty list rather than stale tribes.
        tribes.clear();
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        if (imKit != null) {
            tribes.addAll(imKit.getTribeService().getAllTribes());
        }
        List<String> names = new ArrayList<String>();
        for (YWTribe tribe : tribes) {
            names.add(tribe.getTribeName());
        }
        int layout = sendCard ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        // A new adapter on each resume also clears any checks made earlier in multiple-choice
        // mode.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), layout, names));
    }

    public List<YWTribe> getSelectTribes() {
        List<YWTribe> selected = new ArrayList<YWTribe>();
        // This is null when the list has no choice mode, as in click mode, and the loop then
        // returns an empty list.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < tribes.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(tribes.get(i));
            }
        }
        return selected;
    }
}
