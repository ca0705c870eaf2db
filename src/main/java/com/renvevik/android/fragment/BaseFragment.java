/*
 * Builds each fragment's view by xUtils injection in onCreateView, which sets the injected flag.
 * onViewCreated injects into the given view only if that did not happen, for example when a
 * subclass overrides onCreateView without calling super.
 */
package com.renvevik.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有 Fragment 的基类：布局来自 @ContentView，视图与事件由 xUtils 注入
 */
public class BaseFragment extends Fragment {

    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, view);
        }
    }
}
