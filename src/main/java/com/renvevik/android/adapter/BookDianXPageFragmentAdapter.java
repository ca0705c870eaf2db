package com.renvevik.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renvevik.android.entry.DianXPage;
import com.renvevik.android.fragment.BookDianXPageDrawFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线点读（DianXActivity）的翻页：每页一个 BookDianXPageDrawFragment，getMap 按页码给出当前存在的页面
 */
public class BookDianXPageFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<DianXPage> pages;
    private final Map<Integer, BookDianXPageDrawFragment> map = new HashMap<>();

    public BookDianXPageFragmentAdapter(FragmentManager fm, List<DianXPage> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return BookDianXPageDrawFragment.newInstance(pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookDianXPageDrawFragment fragment = (BookDianXPageDrawFragment) super.instantiateItem(container, position);
        // 页码决定这一页的标注（MultiItem）从数据库里取哪些
        fragment.setIndex(position);
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        map.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    public Map<Integer, BookDianXPageDrawFragment> getMap() {
        return map;
    }
}
