/*
 * Base fragment that tracks lifecycle flags and offers default hooks. onResume and onPause toggle
 * mPaused, and onCreate and onDestroy toggle mDestroyed. Subclasses override onBackPressed,
 * onKeyDown, doInBack and shouldBeAddedToBackStack; the defaults decline key handling and ask to
 * join the back stack. show, hide and invisible forward to ViewUtil.
 */
package com.didi.common.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.didi.common.util.ViewUtil;

/**
 * other_frame中所有页面的基类，由FragmentMgr管理回退栈、返回键和按键事件
 */
public class SlideFragment extends Fragment {

    /**
     * 页面根视图，onViewCreated时赋值，onDestroyView后置空。为null表示视图已销毁
     */
    protected ViewGroup mRootView;

    /**
     * True from onPause until the next onResume; it starts false, so it reads as not paused before
     * the first resume.
     */
    private boolean mPaused = false;

    /**
     * Reset in onCreate, so an instance created again reads as alive until its next onDestroy.
     */
    private boolean mDestroyed = false;

    /**
     * 用于异步回调判断页面视图是否已销毁
     */
    public interface FragmentStateListener {
        /**
         * Named isDestoryView as it stands; implementers report whether the fragment's view is
         * gone.
         */
        boolean isDestoryView();
    }

    /**
     * 返回键，返回true表示页面已处理
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 按键事件，返回true表示页面已处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 首页刷新（司机、配置）的挂钩，默认不做事
     */
    public void doInBack() {
    }

    /**
     * 是否加入回退栈，默认加入
     */
    public boolean shouldBeAddedToBackStack() {
        return true;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected void show(View view) {
        ViewUtil.show(view);
    }

    protected void hide(View view) {
        ViewUtil.hide(view);
    }

    protected void invisible(View view) {
        ViewUtil.invisible(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDestroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A root view that is not a ViewGroup leaves mRootView null, the same as a destroyed view.
        if (view instanceof ViewGroup) {
            mRootView = (ViewGroup) view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }
}
