/*
 * Uses a TitleBar as its whole view, creating a new one each time the view is built and dropping
 * it when the view is destroyed. It stays out of the back stack.
 */
package com.didi.frame.titlebar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.ui.fragment.SlideFragment;

/**
 * 标题栏页, shown once in title_bar_frame. Its TitleBar is the shared one of TitleBarHelper.
 */
public class TitleBarFragment extends SlideFragment {

    private TitleBar mTitleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTitleBar = new TitleBar(inflater.getContext());
        return mTitleBar;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on getTitleBar returns null until onCreateView runs again.
        mTitleBar = null;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean shouldBeAddedToBackStack() {
        return false;
    }
}
