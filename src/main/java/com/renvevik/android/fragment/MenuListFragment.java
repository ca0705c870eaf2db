/*
 * Shows a book's table of contents for BookActivity as a header row with the book name, followed
 * by one row per menu item. onAttach keeps the activity, and onViewCreated fetches the book from
 * it, fills a SampleAdapter with menu titles, adds the header and sets the adapter. A tap on a
 * menu row does not use a stored page number. Instead, it compares the item's page image name
 * against every page of the book and passes the matching page index to changePage.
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
import com.renvevik.android.activity.BookActivity;
import com.renvevik.android.entry.MyBook;
import com.renvevik.android.entry.MyBookMenuItem;
import com.renvevik.android.entry.MyBookPage;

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
public class MenuListFragment extends BaseFragment {
    private static final String TAG = "MenuListFragment";
    MyBook book;
    BookActivity mBookActivity;
    @ViewInject(R.id.menu_list)
    ListView menuList;
    ImageOptions imageOptions;
    List<MyBookMenuItem> menus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to BookActivity; any other host throws ClassCastException
        // here.
        mBookActivity = (BookActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters declared on the layout's root element
        // are dropped.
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
        menus = book.getMenu();
        // With no menu, neither the header nor an adapter is set and the list stays empty.
        if (menus == null) return;
        int size = menus.size();
        SampleAdapter adapter = new SampleAdapter(getActivity());
        // Titles are added in menu order, keeping adapter index i aligned with menus.get(i) for
        // the click handler.
        for (int i = 0; i < size; i++) {
            MyBookMenuItem item = menus.get(i);
            adapter.add(new MenuItem(item.getTitle()));
        }


        initBookTitle();
        menuList.setAdapter(adapter);

    }

    private void initBookTitle() {
        LayoutInflater mInflater = (LayoutInflater) mBookActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against menuList without attaching gives list-compatible layout params;
        // addHeaderView then puts the header at position 0.
        View v = mInflater.inflate(R.layout.book_menu_title_layout, menuList, false);
        ImageView view = (ImageView) v.findViewById(R.id.titleImage);
        menuList.addHeaderView(v);

        TextView bookName = (TextView) v.findViewById(R.id.name);
        bookName.setText(book.getBookName());
    }

    // 按目录项的页面图片查找对应页的下标，找不到时返回 0
    private int getPageRealIndex(MyBookMenuItem mMyBookMenuItem){
        // The comparison below is exact and case-sensitive, and a null image name on the menu item
        // throws NullPointerException.
        String pageUrl = mMyBookMenuItem.getPageIndexImage();
        List<MyBookPage> pages = book.getPages();
        int index = 0;
        int size = pages.size();
        // Stops at the first match, so when two pages share an image name, the earlier index wins.
        // Example: pages [a.jpg, b.jpg, c.jpg] with pageUrl "b.jpg" give 1.
        for(int i = 0;  i < size; i ++){
            MyBookPage page = pages.get(i);

            if (pageUrl.equals(page.getPageImage())){
                index = i;
                break;
            }
        }
        // A real match on the first page and a miss both return 0, so callers cannot tell them
        // apart.
        return index;
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.menu_list)
    private void menuItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is ignored; row n reads menus.get(n - 1), so position 3
        // uses menus.get(2).
        if (position != 0) {
            MyBookMenuItem mMyBookMenuItem = menus.get(position - 1);

            // Each tap rescans the page list, comparing one page after another until the first
            // match or the end.
            int pageIndex = getPageRealIndex(mMyBookMenuItem);
            mBookActivity.changePage(pageIndex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Holds only the title text shown in a row.
     */
    private class MenuItem {
        public String tag;

        public MenuItem(String tag) {
            this.tag = tag;
        }
    }

    public class SampleAdapter extends ArrayAdapter<MenuItem> {
        public SampleAdapter(Context context) {
            // Layout id 0 is passed because getView inflates book_menu_row itself.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when offered, and a new one is inflated only when none is
            // available.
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
