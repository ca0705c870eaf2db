/*
 * Shows a book's table of contents as a list whose first row is a header with the book name.
 * Tapping any later row asks the hosting DianXActivity to jump to that entry's page. onAttach
 * stores the activity. onViewCreated then fetches the book from it, copies each menu title into a
 * SampleAdapter, adds the header and attaches the adapter. The header sits at list position 0,
 * which shifts every menu row down by one; menuItemClick undoes this shift before indexing menus.
 */
package com.renvevik.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.activity.DianXActivity;
import com.renvevik.android.entry.DianX;
import com.renvevik.android.entry.DianXMenu;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图书目录
 */
@ContentView(R.layout.book_menu_list)
public class MenuDianXListFragment extends BaseFragment {
    private static final String TAG = "MenuDianXListFragment";
    DianX book;
    DianXActivity mBookActivity;
    @ViewInject(R.id.menu_list)
    ListView menuList;
    ImageOptions imageOptions;
    List<DianXMenu> menus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to DianXActivity; any other host throws ClassCastException
        // here.
        mBookActivity = (DianXActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters declared on the layout's root element
        // are not applied.
        return inflater.inflate(R.layout.book_menu_list,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(140), DensityUtil.dip2px(140))
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.CENTER)
                .build();

        book = mBookActivity.getMyBook();
        Log.d(TAG, "onViewCreated: book" + book);
        menus = book.getMENU();
        // With no menu, the method returns before the header and adapter are added, leaving the
        // list empty.
        if (menus == null) return;
        int size = menus.size();
        SampleAdapter adapter = new SampleAdapter(getActivity());
        // Rows keep menu order, so adapter index i matches menus.get(i), which menuItemClick
        // relies on.
        for (int i = 0; i < size; i++) {
            DianXMenu item = menus.get(i);
            adapter.add(new MenuItem(item.getMENU_TITLE()));
        }


        initBookTitle();
        menuList.setAdapter(adapter);

    }

    private void initBookTitle() {
        LayoutInflater mInflater = (LayoutInflater) mBookActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against menuList with attach false gives the header list-compatible layout
        // params without adding it twice; addHeaderView places it at position 0.
        View v = mInflater.inflate(R.layout.book_menu_title_layout, menuList, false);
        ImageView view = (ImageView) v.findViewById(R.id.titleImage);
        menuList.addHeaderView(v);

        TextView bookName = (TextView) v.findViewById(R.id.name);
        bookName.setText(book.getBOOK_NAME());
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.menu_list)
    private void menuItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and does nothing; row n maps to menus.get(n - 1). Example:
        // position 2 opens menus.get(1).
        if (position != 0) {
            // The menu's page index is 1-based, so a MENU_PAGE_INDEX of 5 leads to changePage(4).
            DianXMenu mMyBookMenuItem = menus.get(position - 1);

            // index = 页节点 - 1
            mBookActivity.changePage(mMyBookMenuItem.getMENU_PAGE_INDEX() - 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds only the title text that a row shows.
     */
    private class MenuItem {
        public String tag;

        public MenuItem(String tag) {
            this.tag = tag;
        }
    }

    public class SampleAdapter extends ArrayAdapter<MenuItem> {
        public SampleAdapter(Context context) {
            // Passes 0 as the layout id because getView inflates its own row layout rather than
            // relying on a default one.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new row only when none is
            // available, so scrolling does not inflate a view per item.
            if (convertView == null) {
                // 自定义的布局
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_menu_row, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);
            return convertView;
        }
    }
}
