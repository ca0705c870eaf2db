/*
 * Stand-in for the Alibaba OpenIM SDK's ContactsAdapter: the rows of the contact list (shown
 * names); as a multiple choice it keeps the contacts ticked.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWDBContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private final Context context;
    private final List<IYWDBContact> contacts;
    private final boolean selectable;
    private final List<IYWContact> selected = new ArrayList<IYWContact>();

    public ContactsAdapter(Context context, List<IYWDBContact> contacts, boolean selectable) {
        this.context = context;
        this.contacts = contacts;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public IYWDBContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layout = selectable ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        IYWDBContact contact = contacts.get(position);
        ((TextView) convertView).setText(contact.getShowName());
        if (selectable) {
            ((CheckedTextView) convertView).setChecked(selected.contains(contact));
        }
        return convertView;
    }

    public void toggle(int position) {
        IYWDBContact contact = contacts.get(position);
        if (!selected.remove(contact)) {
            selected.add(contact);
        }
        notifyDataSetChanged();
    }

    public List<IYWContact> getSelectedList() {
        return new ArrayList<IYWContact>(selected);
    }
}
