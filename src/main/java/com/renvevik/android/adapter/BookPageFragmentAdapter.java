package com.renvevik.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renvevik.android.entry.MyBookPage;
import com.renvevik.android.fragment.BookPageDrawFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点读书的翻页：每页一个 BookPageDrawFragment，getMap 按页码给出当前存在的页面
 */
public class BookPageFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<MyBookPage> pages;
    private final String bookPath;
    private final Map<Integer, BookPageDrawFragment> map = new HashMap<>();

    public BookPageFragmentAdapter(FragmentManager fm, List<MyBookPage> pages, String bookPath) {
        super(fm);
        this.pages = pages;
        this.bookPath = bookPath;
    }

    @Override
    public Fragment getItem(int position) {
        return BookPageDrawFragment.newInstance(pages.get(position), bookPath);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookPageDrawFragment fragment = (BookPageDrawFragment) super.instantiateItem(container, position);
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

    public Map<Integer, BookPageDrawFragment> getMap() {
        return map;
    }
}
