/*
 * Builds both states of the chat page in one FrameLayout, a tab bar over a ViewPager and a login
 * prompt, and shows exactly one of them. The tabs are shown only when logged in and the IM kit
 * from LoginSampleHelper exists. The pager's three pages are created the first time that happens
 * and are kept afterwards. Tab taps move the pager and page changes recolour the tabs, so the two
 * stay in step. ISLOGIN decides the state when the view is built, and setLoginState changes it
 * later.
 */
package com.taobao.openimui.demo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.renvevik.android.activity.LoginActivity;
import com.taobao.openimui.sample.LoginSampleHelper;

/**
 * 主界面的聊天页：登录了 IM 时分"消息"、"群组"、"联系人"三页（mViewPager 的第 0、1、2 页），
 * 没登录时提示登录
 */
public class FragmentTabs extends Fragment {
    /** IM 账号是否已登录 */
    public static boolean ISLOGIN = false;

    /**
     * Order matches the pages built in showLoginState: conversations, tribes, contacts.
     */
    private static final String[] TAB_NAMES = {"消息", "群组", "联系人"};

    /** 界面已建好 */
    public boolean created;
    public ViewPager mViewPager;
    private View tabsView;
    private View loginView;
    /**
     * One label per entry of TAB_NAMES; selectTab colours the chosen one red and the others black.
     */
    private TextView[] tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());

        LinearLayout tabsLayout = new LinearLayout(getActivity());
        tabsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabBar = new LinearLayout(getActivity());
        tabs = new TextView[TAB_NAMES.length];
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            tabs[i] = new TextView(getActivity());
            tabs[i].setText(TAB_NAMES[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(0, 24, 0, 24);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        tabsLayout.addView(tabBar);
        mViewPager = new ViewPager(getActivity());
        // FragmentPagerAdapter adds its page fragments to the container by id, so the pager needs
        // an id before it is given an adapter.
        mViewPager.setId(View.generateViewId());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        tabsLayout.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        tabsView = tabsLayout;
        root.addView(tabsView);

        LinearLayout loginLayout = new LinearLayout(getActivity());
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.setGravity(Gravity.CENTER);
        TextView hint = new TextView(getActivity());
        hint.setText("登录后才能聊天");
        loginLayout.addView(hint);
        Button login = new Button(getActivity());
        login.setText("登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the activity, so the result with request code LOGIN_ACTION goes
                // to the activity rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), LoginActivity.LOGIN_ACTION);
            }
        });
        loginLayout.addView(login);
        loginView = loginLayout;
        root.addView(loginView);

        // Set before showLoginState, which uses the views just built. setLoginState checks it, so
        // a call made while no view exists only has its logout effect, and the state shown later
        // comes from ISLOGIN.
        created = true;
        showLoginState(ISLOGIN);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the views above are stale, so setLoginState must not touch them.
        created = false;
    }

    /**
     * 登录状态变了：登录后显示聊天的三页；退出时 IM 账号也退出（不再收消息）
     */
    public void setLoginState(boolean login) {
        if (!login) {
            LoginSampleHelper.getInstance().loginOut_Sample();
        }
        if (created) {
            showLoginState(login);
        }
    }

    private void showLoginState(boolean login) {
        YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
        // Being logged in is not enough; without an IM kit the login prompt stays.
        boolean chat = login && imKit != null;
        tabsView.setVisibility(chat ? View.VISIBLE : View.GONE);
        loginView.setVisibility(chat ? View.GONE : View.VISIBLE);
        // The adapter is made once. After a logout and a new login, the same pages, taken from the
        // kit that existed the first time, are reused.
        if (chat && mViewPager.getAdapter() == null) {
            final Fragment[] pages = {imKit.getConversationFragment(), new TribeFragment(), imKit.getContactsFragment()};
            mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }
            });
            // Marks the first tab as chosen, to match the pager's first page.
            selectTab(0);
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.RED : Color.BLACK);
        }
    }
}
