/*
 * Keeps one navigation manager per MainActivity that swaps pages in the activity's frames through
 * the support FragmentManager and uses the fragment back stack to hold the page history. Each
 * fragment is registered under its fully qualified class name, and every back stack entry it
 * pushes carries that same name, so a class can be found again either by tag or on the stack.
 * Calls such as rightIn, redirect, leftIn and the show* helpers post a request 30 ms later, which
 * then runs showFragment: it either pops back to an existing stack entry or commits a replace with
 * slide animations. The page in other_frame is tracked as the current page, which the is*Fragment
 * checks, back key handling and activity-result forwarding all read. Bundle keys and from codes
 * are shared with the pages that read them.
 */
package com.didi.frame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.didi.activity.ui.fragment.ActivityRealtimeFragment;
import com.didi.beatles.ui.fragment.BtsRealtimeFragment;
import com.didi.car.ui.fragment.CarBookingFragment;
import com.didi.car.ui.fragment.CarConfirmFragment;
import com.didi.car.ui.fragment.CarPayWxAgentFragment;
import com.didi.car.ui.fragment.CarRealtimeFragment;
import com.didi.car.ui.fragment.CarResendFragment;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ExitHelper;
import com.didi.common.ui.fragment.CommonAboutFragment;
import com.didi.common.ui.fragment.CommonAddrFragment;
import com.didi.common.ui.fragment.CommonBindFragment;
import com.didi.common.ui.fragment.CommonFeedBackFragment;
import com.didi.common.ui.fragment.CommonHistoryOrdersFragment;
import com.didi.common.ui.fragment.CommonLoginFragment;
import com.didi.common.ui.fragment.CommonMyAccountFragment;
import com.didi.common.ui.fragment.CommonUserAgreeFragment;
import com.didi.common.ui.fragment.MenuFragment;
import com.didi.common.ui.fragment.SetupFragment;
import com.didi.common.ui.fragment.ShareFragment;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.common.ui.fragment.VersionIntroFragment;
import com.didi.common.ui.userinfo.UserInfoFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.Utils;
import com.didi.ddrive.ui.fragment.DDriveRealtimeFragment;
import com.didi.ddrive.ui.fragment.DDriveResendFragment;
import com.didi.ddrive.ui.fragment.DDriveWaitForArrivalFragment;
import com.didi.ddrive.ui.fragment.DDriveWaitForResponseFragment;
import com.didi.flier.ui.fragment.FlierBookingFragment;
import com.didi.flier.ui.fragment.FlierConfirmFragment;
import com.didi.flier.ui.fragment.FlierRealtimeFragment;
import com.didi.flier.ui.fragment.FlierResendFragment;
import com.didi.flier.ui.fragment.FlierWaitForResponseFragment;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.frame.switcher.SwitcherFragment;
import com.didi.frame.titlebar.TitleBarFragment;
import com.didi.taxi.ui.fragment.TaxiBookingFragment;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiResendFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.didi.topic.ui.fragment.TopicRealtimeFragment;
import com.garvidor.didi.psnger.R;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.HashSet;

/**
 *
 * Fragment栈管理类. 使用fragment回退栈来存储导航页面.
 */
public class FragmentMgr {

    /**
     * Boolean extra set by showTaxiRealtimeFragmentFromAddr, together with KEY_ITEM, to tell the
     * realtime page that it was opened from the common address list.
     */
    public static final String FROM_COMMON_ADDR = "from_common_addr";
    public static final int ITEM_GO_HOME = 6;
    public static final int ITEM_GO_WORK = 7;

    /**
     * Compared against the order type in showCarWaitForResponseFragment and
     * showWaitAnswerFragment; only TYPE_ASYNC_CALL also writes the city under KEY_CITY.
     */
    public static final int TYPE_SYNC_CALL = 0;
    public static final int TYPE_ASYNC_CALL = 1;

    /**
     * Codes stored as ints under KEY_FROM so the target page knows which screen opened it.
     */
    public static final int FROM_EVALUATE = 0;
    public static final int FROM_ASYNC_WAIT_DRIVER = 2;
    public static final int FROM_SYNC_WAIT_DRIVER = 1;
    public static final int FROM_MYORDER = 3;
    public static final int FROM_PAY = 4;
    public static final int FROM_SET_UP = 4;
    public static final int FROM_SYNC_CALL = 5;
    public static final int FROM_HISTORY = 7;
    public static final int FROM_RECOVERY = 8;

    /**
     * Argument keys written into the Bundle that showFragment merges into the target fragment's
     * arguments.
     */
    public static final String KEY_TYPE = "order_type";
    public static final String KEY_ORDER = "order";
    public static final String KEY_OID = "order_id";
    public static final String KEY_DID = "did";
    public static final String KEY_CITY = "order_city";
    public static final String KEY_REMARK = "remark";
    public static final String KEY_TIP = "order_tip";
    public static final String KEY_FROM = "from";
    public static final String KEY_ITEM = "item";
    public static final String KEY_ORDER_START_TIME = "order_start_time";
    public static final String KEY_SOURCE_TITLE = "source_title";
    public static final String KEY_CONTENT = "cpn_content";

    public static final String KEY_FROM_LAT = "from_lat";
    public static final String KEY_FROM_LNG = "from_lng";
    public static final String KEY_TO_LAT = "to_lat";
    public static final String KEY_TO_LNG = "to_lng";

    /**
     * Lazily created by getInstance and cleared by destory. The static helpers print, remove and
     * detach dereference it directly, so getInstance must have run first.
     */
    private static FragmentMgr instance = null;

    /**
     * Each array holds four animation resource ids in setCustomAnimations order: enter, exit, pop
     * enter, pop exit. The forward set slides new pages in. The backward set uses the back
     * animations for both pushing and popping.
     */
    private int[] fragmentSlideAnimArray;
    private int[] fragmentSlideAnimArrayBackward;

    /**
     * Page shown in other_frame. It is set by onShow when a fragment is shown in that frame and by
     * backToPreFragment. It is read by every is*Fragment check and by the key, back and result
     * forwarding.
     */
    private SlideFragment mCurrentFragment;
    /**
     * Taken once from MainActivity in the constructor. It stays null when no activity existed at
     * that moment, and every method that uses it then fails until reset is called.
     */
    private FragmentManager mFragMgr;
    /**
     * Set only by showMapFragment; modifyAddress uses it without a null check, so the map must be
     * shown first.
     */
    private MapFragment mMapFragment;
    private SwitcherFragment mSwitcherFragment;
    /**
     * Starts as MENU and is overwritten by showUserInfoFragment just before the redirect, so the
     * user info page can read where it was opened from through getUserInfoFrom.
     */
    private UserInfoFrom mUserInfoFrom = UserInfoFrom.MENU;

    public MenuFragment mMenuFragment;

    /**
     * Returns early without an activity, leaving the manager and animation arrays null.
     * getInstance still caches this half-built instance.
     */
    private FragmentMgr() {
        MainActivity activity = MainActivity.getActivity();
        if (null == activity) {
            return;
        }

        mFragMgr = activity.getSupportFragmentManager();

        initAnimArray();
    }

    /**
     * 得到用Tag注册中的Fragment,如果没有就创建一个
     * 
     * @param clz
     * @return
     */
    private Fragment createFragment(Class<? extends Fragment> clz) {
        // Reuses a fragment already registered under the class tag, so its existing arguments
        // Bundle survives and later calls only add to it. A new instance gets an empty Bundle so
        // showFragment can putAll into getArguments without a null check. When reflection fails,
        // the exceptions are only printed and null comes back.
        String tag = getFragmentTag(clz);
        Fragment fragment = mFragMgr.findFragmentByTag(tag);

        if (clz != null && (fragment == null)) {
            try {
                fragment = clz.newInstance();
                fragment.setArguments(new Bundle());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    /**
     * Only drops the cached reference; fragments already committed stay in the FragmentManager.
     */
    public static void destory() {
        instance = null;
    }

    public static void detach(SlideFragment slider) {
        instance.detachFragment(slider);
    }

    /**
     * Uses commitAllowingStateLoss so the detach can still be committed after the activity has
     * saved its state. Any exception is discarded, so a failure leaves no trace.
     */
    private void detachFragment(SlideFragment f) {
        try {
            FragmentTransaction transaction = mFragMgr
                    .beginTransaction();
            transaction.detach(f);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * The class name serves both as the fragment tag and as the back stack entry name. This lets
     * findFragmentByTag and the stack scan agree on identity.
     */
    private String getFragmentTag(Class<? extends Fragment> clz) {
        if (clz == null) {
            return null;
        }
        return clz.getName();
    }

    /**
     * Creates the instance on first use and reuses it afterwards, with no locking.
     */
    public static FragmentMgr getInstance() {
        if (null == instance) {
            instance = new FragmentMgr();
        }
        return instance;
    }

    private String getLogTag() {
        return FragmentMgr.class.getSimpleName();
    }

    /**
     * Scans entries from bottom to top. Entries pushed by showNewFragment are named with the class
     * tag, so a match means the class already has a page somewhere in the history.
     */
    private boolean hasFragmentExistsInStack(Class<? extends Fragment> clz) {
        int count = mFragMgr.getBackStackEntryCount();
        String tag = getFragmentTag(clz);
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry entry = mFragMgr.getBackStackEntryAt(i);
            if (entry.getName().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forward example: a push plays slide_in on the new page and slide_out on the old one, and a
     * later pop of that entry plays slide_back_in and slide_back_out.
     */
    private void initAnimArray() {
        fragmentSlideAnimArray = new int[4];
        fragmentSlideAnimArray[0] = R.anim.slide_in;
        fragmentSlideAnimArray[1] = R.anim.slide_out;
        fragmentSlideAnimArray[2] = R.anim.slide_back_in;
        fragmentSlideAnimArray[3] = R.anim.slide_back_out;

        fragmentSlideAnimArrayBackward = new int[4];
        fragmentSlideAnimArrayBackward[0] = R.anim.slide_back_in;
        fragmentSlideAnimArrayBackward[1] = R.anim.slide_back_out;
        fragmentSlideAnimArrayBackward[2] = R.anim.slide_back_in;
        fragmentSlideAnimArrayBackward[3] = R.anim.slide_back_out;
    }

    private boolean isBackStackEmpty() {
        if (mFragMgr.getBackStackEntryCount() == 0) {
            return true;
        }

        return false;
    }

    /**
     * True when the current page is one of the wait-for-response, confirm, resend or
     * wait-for-arrival classes matched by the checks below. These include taxi and car pages, and
     * flier pages for all but wait-for-arrival.
     */
    public static boolean isTaxiOrCarOrder() {
        boolean isTaxi = false;
        FragmentMgr mgr = getInstance();
        if (mgr != null) {
            if (mgr.isWaitForResponseFragment() || mgr.isConfirmFragment() || mgr.isResendFragment() || mgr.isWaitForArrivalFragment()) {
                isTaxi = true;
            }
        }
        return isTaxi;
    }

    /**
     * 不带参数的返回方法
     * 
     * @param cls class
     */
    public static void leftIn(Class<? extends SlideFragment> cls) {
        // Backward navigation with no arguments: backTo posts a showFragment that uses the
        // backward animation set.
        getInstance().backTo(cls);
    }

    /**
     * Only a fragment shown in other_frame becomes the current page. Showing the map, menu,
     * switcher or title bar leaves mCurrentFragment unchanged.
     */
    private void onShow(int layoutId, Fragment fragment, boolean isShowBackStack) {
        switch (layoutId) {
        case R.id.other_frame:
            mCurrentFragment = (SlideFragment) fragment;
            break;
        default:
            break;
        }
    }

    
    public static void print() {
        instance.printStack();
    }

    private void printStack() {
        printStack("print");
    }

    /**
     * Logs each back stack entry from the bottom (index 0) up with its name and id.
     */
    private void printStack(String msg) {
        int count = mFragMgr.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            FragmentManager.BackStackEntry entry = mFragMgr.getBackStackEntryAt(i);
            LogUtil.d(msg + " " + i + " name : " + entry.getName() + ", id : "
                    + entry.getId());
        }
    }

    public static void remove(SlideFragment slider) {
        instance.removeFragment(slider);
    }

    /**
     * Removes the fragment with a state-loss-tolerant commit and discards any exception, just as
     * detachFragment does.
     */
    private void removeFragment(SlideFragment f) {
        try {
            FragmentTransaction transaction = mFragMgr
                    .beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Because mFragMgr is captured once in the constructor, this is how the manager is rebound to
     * the FragmentManager of a MainActivity that is present now.
     */
    public static void reset() {
        destory();
        getInstance();
    }

    /**
     * 不带参数的跳转方法
     * 
     * @param cls class
     */
    public static void rightIn(Class<? extends SlideFragment> cls) {
        // Forward navigation with no arguments into other_frame, using the forward slide
        // animations.
        getInstance().redirect(cls);
    }

    /**
     * Only pages in other_frame can go on the back stack, and only when the SlideFragment itself
     * asks for it. Fragments in any other frame are never stacked. The cast assumes every fragment
     * shown in other_frame is a SlideFragment.
     */
    private boolean shouldAddToBackStack(int layoutId, Fragment fragment) {
        boolean isShowBackStack = false;
        switch (layoutId) {
        case R.id.other_frame:
            isShowBackStack = ((SlideFragment) fragment).shouldBeAddedToBackStack();
            break;
        default:
            break;
        }

        return isShowBackStack;
    }

    /**
     * Replaces whatever the container holds with the fragment under its tag. Animations are
     * skipped when the array is null or empty, as with the two-argument showFragment. An
     * IllegalStateException from the commit makes the app exit through ExitHelper.
     */
    private void showNewFragment(int layoutId, int[] animArray, String tag, Fragment fragment) {
        FragmentTransaction transaction = mFragMgr.beginTransaction();

        if (!CollectionUtil.isEmpty(animArray)) {

            transaction.setCustomAnimations(animArray[0], animArray[1],
                    animArray[2], animArray[3]);
        }
        transaction.replace(layoutId, fragment, tag);
        boolean shouldAdd = shouldAddToBackStack(layoutId, fragment);
        LogUtil.d("FragmentMshouldAdd=" + shouldAdd);
        if (shouldAdd) {
            transaction.addToBackStack(tag);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            ExitHelper.doExit();
        }
    }

    /**
     * 不带参数地返回到指定fragment
     * 
     * @param cls class
     */
    public void backTo(Class<? extends SlideFragment> cls) {
        backToFragment(R.id.other_frame, cls, null);
    }

    /**
     * 带参数地返回到指定fragment
     * 
     * @param frageLayoutId 跳转的fragment指定在哪个frame里
     * @param cls class
     * @param bundle 参数
     */
    public void backToFragment(final int frageLayoutId,
            final Class<? extends SlideFragment> cls, final Bundle bundle) {

        // The request runs 30 ms later on the UI thread handler. Until then mCurrentFragment still
        // points to the old page, so is*Fragment checks made right after this call see the page
        // being left.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showFragment(frageLayoutId, cls, bundle, fragmentSlideAnimArrayBackward);
            }
        }, 30);
    }

    /**
     * The current page is set to the entry below the top before the guard runs, so it changes even
     * when the pop is skipped because the stack is empty, the state was saved or the activity is
     * stopped. With one entry on the stack it becomes null.
     */
    public void backToPreFragment() {
        mCurrentFragment = peekPreFragment();

        if (isBackStackEmpty() || MainActivity.hasCalledSaveInstance() || MainActivity.isStopped()) {
            return;
        }
        // Pops the top entry asynchronously; the FragmentManager applies it on its next pass.
        mFragMgr.popBackStack();
    }

    /**
     * Goes home through RedirectEngine only when the caller came from a sync call and there is at
     * least one page in the history; otherwise nothing happens.
     */
    public void backToSyncCallFragment(boolean fromSyncCall) {
        int stackCount = mFragMgr.getBackStackEntryCount();
        if (stackCount > 0 && fromSyncCall) {
            RedirectEngine.home();
        }
    }

    public void detachSplashFragment() {
        SlideFragment fragment = getFragment(SplashFragment.class);
        detachFragment(fragment);
    }

    /**
     * In debug mode only, writes the FragmentManager's internal state to standard output.
     */
    public void dump() {
        if (BaseApplication.isDebugMode()) {
            mFragMgr.dump("FragmentManager.dump  ", null, new PrintWriter(System.out, true), null);
        }
    }

    /**
     * Looked up by tag, so this returns the registered TaxiConfirmFragment even when it is not the
     * current page, or null when none is registered.
     */
    public TaxiConfirmFragment getConfirmFragment() {
        return (TaxiConfirmFragment) getFragment(TaxiConfirmFragment.class);
    }

    public SlideFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Works for any container because lookup is by class name tag. It returns null when nothing is
     * registered under that tag or the fragment is not a SlideFragment.
     */
    public SlideFragment getFragment(Class<? extends SlideFragment> cls) {
        Fragment fragment = mFragMgr.findFragmentByTag(cls.getName());
        if (fragment != null && fragment instanceof SlideFragment) {
            return (SlideFragment) fragment;
        }

        return null;
    }

    public Fragment getSwitcherFragment() {
        return mSwitcherFragment;
    }

    public Fragment getTitleBarFragment() {
        return getFragment(TitleBarFragment.class);
    }

    public UserInfoFrom getUserInfoFrom() {
        return mUserInfoFrom;
    }

    /**
     * Hides the switcher without removing it, with a state-loss-tolerant commit; exceptions are
     * discarded.
     */
    public void hideSwitcherFragment() {
        if (null == mSwitcherFragment) {
            return;
        }

        try {
            FragmentTransaction transaction = mFragMgr
                    .beginTransaction();
            transaction.hide(mSwitcherFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Like the other single-class checks, this compares exact classes, so a subclass of the named
     * page does not match. A null current page gives false.
     */
    public boolean isActivityRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return ActivityRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * True for the taxi, car and flier booking pages only.
     */
    public boolean isBookingFragment() {
        if (isTaxiBookingFragment() || isCarBookingFragment()
                || isFlierBookingFragment()) {
            return true;
        }
        return false;
    }

    public boolean isBtsRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return BtsRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * True while the current page is any step of ordering a ride: booking, confirm, resend,
     * waiting for a response or waiting for arrival. An exception during the checks yields false.
     */
    public boolean isCallingWizard() {
        try {
            if (isResendFragment() || isConfirmFragment()
                    || isWaitForArrivalFragment()
                    || isWaitForResponseFragment()
                    || isBookingFragment()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public boolean isCarBookingFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return CarBookingFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isCarConfirmFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return CarConfirmFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isCarRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return CarRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isCarWaitForArrivalFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return CarWaitForArrivalFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * Matches the taxi, car and flier confirm pages.
     */
    public boolean isConfirmFragment() {
        if ((null != mCurrentFragment)
                && (TaxiConfirmFragment.class.equals(mCurrentFragment.getClass())
                || CarConfirmFragment.class.equals(mCurrentFragment.getClass()) ||
                FlierConfirmFragment.class.equals(mCurrentFragment.getClass()))) {
            return true;
        }
        return false;
    }

    public boolean isDDriveRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return DDriveRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isDDriveWaitForArrivalFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return DDriveWaitForArrivalFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isDDriveWaitForResponseFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return DDriveWaitForResponseFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * Checks the same class as isDDriveRealtimeFragment.
     */
    public boolean isDriveRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return DDriveRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isFlierBookingFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return FlierBookingFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isFlierRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return FlierRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * Covers the taxi, car, flier, Bts, DDrive and topic realtime pages. ActivityRealtimeFragment
     * is not part of this set.
     */
    public boolean isRealtimeFragment() {
        if (isTaxiRealtimeFragment()
                || isCarRealtimeFragment()
                || isFlierRealtimeFragment()
                || isBtsRealtimeFragment()
                || isDriveRealtimeFragment()
                || isTopicRealtimeFragment()) {
            return true;
        }
        return false;
    }

    /**
     * Matches the taxi, car and flier resend pages; DDriveResendFragment is not included.
     */
    public boolean isResendFragment() {
        if ((null != mCurrentFragment)
                && (TaxiResendFragment.class.equals(mCurrentFragment.getClass())
                || CarResendFragment.class.equals(mCurrentFragment.getClass()) || FlierResendFragment.class
                    .equals(mCurrentFragment.getClass()))) {
            return true;
        }
        return false;
    }

    public boolean isTaxiBookingFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return TaxiBookingFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isTaxiConfirmFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return TaxiConfirmFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isTaxiRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return TaxiRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isTaxiWaitForArrivalFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return TaxiWaitForArrivalFragment.class.equals(mCurrentFragment.getClass());
    }

    public boolean isTopicRealtimeFragment() {
        if (null == mCurrentFragment) {
            return false;
        }
        return TopicRealtimeFragment.class.equals(mCurrentFragment.getClass());
    }

    /**
     * Matches only the taxi and car wait-for-arrival pages.
     */
    public boolean isWaitForArrivalFragment() {
        if ((null != mCurrentFragment)
                && (TaxiWaitForArrivalFragment.class.equals(mCurrentFragment.getClass())
                || CarWaitForArrivalFragment.class.equals(mCurrentFragment.getClass()))) {
            return true;
        }
        return false;
    }

    /**
     * Matches the taxi, car and flier wait-for-response pages; the DDrive page has its own check.
     */
    public boolean isWaitForResponseFragment() {
        if (null != mCurrentFragment && (
                TaxiWaitForResponseFragment.class.equals(mCurrentFragment.getClass())
                        || CarWaitForResponseFragment.class.equals(mCurrentFragment.getClass())
                        || FlierWaitForResponseFragment.class.equals(mCurrentFragment.getClass()))) {
            return true;
        }
        return false;
    }

    public void modifyAddress() {
        mMapFragment.modifyAddress();
    }

    /**
     * On the taxi confirm page of a booking order, the start point is changed through that page's
     * search. Every other case, including realtime orders on the same page, edits the address on
     * the map.
     */
    public void modifyStart() {
        if (isTaxiConfirmFragment()) {
            // 位于confirmFragment中修改起点
            if (OrderHelper.getOrderType() == OrderType.Booking) {
                ((TaxiConfirmFragment) mCurrentFragment).redirectToSearch(true);
            } else {
                modifyAddress();
            }
        } else {
            modifyAddress();
        }
    }

    /**
     * Lets the current page handle the back key. False means no page consumed it, so the caller
     * handles it.
     */
    public boolean onBackPressed() {
        SlideFragment fragment = getCurrentFragment();

        if (fragment != null) {
            return fragment.onBackPressed();
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SlideFragment fragment = getCurrentFragment();

        if (fragment != null) {
            return fragment.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * The set of page classes that receive activity results is rebuilt on each call, and a result
     * is forwarded only when the current page's class is in it. The current page must not be null,
     * because its class is read unconditionally.
     */
    public void onShareFragmentResult(int requestCode, int resultCode, Intent data) {

        SlideFragment currFragment = getCurrentFragment();
        HashSet<Class> mShares = new HashSet<Class>();
        mShares.add(ShareFragment.class);
        mShares.add(TaxiWaitForArrivalFragment.class);
        mShares.add(CarWaitForArrivalFragment.class);
        mShares.add(CommonBindFragment.class);

        if (CollectionUtil.inCollection(currFragment.getClass(), mShares)) {
            currFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public SlideFragment peek() {
        return peekFragment(0);
    }

    /**
     * Index 0 is the top of the stack. Example: with 3 entries and peekIndex 1, the entry at
     * position 3 - 1 - 1 = 1 is read. When count is not greater than peekIndex, null is returned.
     */
    public SlideFragment peekFragment(int peekIndex) {
        int count = mFragMgr.getBackStackEntryCount();
        SlideFragment fragment = null;
        if (count > peekIndex) {
            FragmentManager.BackStackEntry entry = mFragMgr.getBackStackEntryAt(count - 1 - peekIndex);
            if (entry != null) {
                String tag = entry.getName();
                if (!Utils.isTextEmpty(tag)) {
                    // BackStackEntry里存了Fragment的tag, 可以通过findFragmentByTag方法找
                    // 到对应的fragment.
                    Fragment f = mFragMgr.findFragmentByTag(tag);
                    if (f != null && (f instanceof SlideFragment)) {
                        fragment = (SlideFragment) f;
                    }
                }
            }
        }

        return fragment;
    }

    /**
     * The page that a pop would return to, or null when fewer than two entries exist.
     */
    public SlideFragment peekPreFragment() {
        return peekFragment(1);
    }

    /**
     * 不带参数地跳转到指定frame里的fragment
     * 
     * @param frageLayoutId 跳转的fragment指定在哪个frame里
     * @param cls class
     */
    public void redirect(int frageLayoutId, Class<? extends SlideFragment> cls) {
        redirectToFragment(frageLayoutId, cls, null);
    }

    /**
     * 不带参数地跳转到指定fragment
     * 
     * @param cls class
     */
    public void redirect(Class<? extends SlideFragment> cls) {
        redirectToFragment(R.id.other_frame, cls, null);
    }

    /**
     * 带参数地跳转到指定fragment
     * 
     * @param cls class
     * @param bundle 参数
     */
    public void redirect(Class<? extends SlideFragment> cls,
            Bundle bundle) {
        redirectToFragment(R.id.other_frame, cls, bundle);
    }

    /**
     * 带参数地跳转到指定fragment
     * 
     * @param frageLayoutId 跳转的fragment指定在哪个frame里
     * @param cls class
     * @param bundle 参数
     */
    public void redirectToFragment(final int frageLayoutId,
            final Class<? extends SlideFragment> cls,
            final Bundle bundle) {
        // A null class is ignored here, before anything is posted.
        if (null == cls) {
            return;
        }

        // Same 30 ms deferral as backToFragment, but with the forward animation set.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showFragment(frageLayoutId, cls, bundle, fragmentSlideAnimArray);
            }
        }, 30);
    }

    /**
     * Does nothing until showMapFragment has stored the map.
     */
    public void resetMap() {
        if (null == mMapFragment) {
            return;
        }
        mMapFragment.setMap();
    }

    /**
     * 跳转到关于页面
     * */
    public void showAboutFragment() {
        redirect(CommonAboutFragment.class);
    }

    /**
     * 跳转到前往绑定界面
     */
    public void showBindFragment() {
        redirect(CommonBindFragment.class);
    }

    /** * 跳转到Bts实时fragment */
    public void showBtsRealtimeFragment() {
        redirect(BtsRealtimeFragment.class);
    }

    /**
     * 跳转到Car预约fragment
     */
    public void showCarBookingFragment() {
        redirect(CarBookingFragment.class);
    }

    /**
     * 跳转到Car确定fragment
     */
    public void showCarConfirmFragment() {
        redirect(CarConfirmFragment.class);
    }

    /**
     * Opens the car confirm page with a from code under KEY_FROM.
     */
    public void showCarConfirmFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(CarConfirmFragment.class, bundle);
    }

    /**
     * 跳转到Car实时fragment
     */
    public void showCarRealtimeFragment() {
        redirect(CarRealtimeFragment.class);
    }

    /**
     * 跳转到Car重新发送界面
     */
    public void showCarResendFragment() {
        redirect(CarResendFragment.class);
    }

    /**
     * 跳转到Car等待上车的fragment
     */
    public void showCarWaitForArrivalFragment() {
        redirect(CarWaitForArrivalFragment.class);
    }

    /**
     * 跳转到Car等待上车的fragment
     * 
     * @param serviceType 服务类型
     */
    public void showCarWaitForArrivalFragment(int serviceType) {
        // -1 is written as the from code when the caller gives none.
        showCarWaitForArrivalFragment(serviceType, -1);
    }

    /**
     * 跳转到Car等待上车的fragment 可选from
     * 
     * @param serviceType 服务类型
     * @param from 从哪个界面进入
     */
    public void showCarWaitForArrivalFragment(int serviceType, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("service_type", serviceType);
        bundle.putInt(KEY_FROM, from);
        redirect(CarWaitForArrivalFragment.class, bundle);
    }

    /**
     * 跳转到Car等待派单的fragment
     */
    public void showCarWaitForResponseFragment() {
        redirect(CarWaitForResponseFragment.class);
    }

    /**
     * 跳转到Car等待派单的fragment 可选from
     * 
     * @param from 从哪个界面进入
     */
    public void showCarWaitForResponseFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(CarWaitForResponseFragment.class, bundle);
    }

    /**
     * 跳转到Car等待派单的fragment, 带订单信息
     * 
     * @param type 类型
     * @param oid 订单号
     * @param city 城市号
     * @param tip 价格
     * @param time 时间
     */
    public void showCarWaitForResponseFragment(int type, String oid, String city, int tip,
            String time) {
        // Example: with type TYPE_ASYNC_CALL the Bundle holds type, order id, tip, start time and
        // city; with TYPE_SYNC_CALL it has no city entry.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_OID, oid);
        bundle.putInt(KEY_TIP, tip);
        bundle.putString(KEY_ORDER_START_TIME, time);
        if (type == TYPE_ASYNC_CALL) {
            bundle.putString(KEY_CITY, city);
        }
        redirect(CarWaitForResponseFragment.class, bundle);
    }

    /**
     * 跳转到Car微信代付fragment
     */
    public void showCarWxAgentFragment() {
        redirect(CarPayWxAgentFragment.class);
    }

    /**
     * 跳转到常用地址列表
     */
    public void showCommonAddrFragment(int fromIndex, int itemIndex) {
        // Passes both the source page and the item index, so the address list knows where to
        // return the chosen address.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, fromIndex); // 来源页面
        bundle.putInt(KEY_ITEM, itemIndex); // 设置地址从哪个item返回
        redirect(CommonAddrFragment.class, bundle);
    }

    /**
     * 跳转到代驾 实时fragment
     */
    public void showDDriveRealtimeFragment() {
        redirect(DDriveRealtimeFragment.class);
    }

    /**
     * 跳转到代驾 重新发送fragment
     */
    public void showDDriveResendFragment() {
        redirect(DDriveResendFragment.class);
    }

    /**
     * 跳转到代驾 等待司机服务fragment
     */
    public void showDDriveWaitForArrivalFragment() {
        redirect(DDriveWaitForArrivalFragment.class);
    }

    /**
     * 跳转到代驾 等待司机服务fragment
     * 
     * @param from 从哪个界面进入
     */
    public void showDDriveWaitForArrivalFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(DDriveWaitForArrivalFragment.class, bundle);
    }

    /**
     * 跳转到代驾 等待代驾接单fragment
     */
    public void showDDriveWaitForResponseFragment() {
        redirect(DDriveWaitForResponseFragment.class);
    }

    /**
     * 跳转到代驾 等待代驾接单fragment
     * 
     * @param from 从哪个界面进入
     */
    public void showDDriveWaitForResponseFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(DDriveWaitForResponseFragment.class, bundle);
    }

    /**
     * 跳转到意见反馈界面
     */
    public void showFeedbackFragment() {
        redirect(CommonFeedBackFragment.class);
    }

    /**
     * 跳转到Flier预约fragment
     */
    public void showFlierBookingFragment() {
        redirect(FlierBookingFragment.class);
    }

    /**
     * 跳转到Flier实时fragment
     */
    public void showFlierRealtimeFragment() {
        redirect(FlierRealtimeFragment.class);
    }

    /**
     * 跳转到Flier重新发送界面
     */
    public void showFlierResendFragment() {
        redirect(FlierResendFragment.class);
    }

    /**
     * 跳转到Flier等待派单的fragment
     */
    public void showFlierWaitForResponseFragment() {
        redirect(FlierWaitForResponseFragment.class);
    }

    /**
     * 跳转到Flier等待派单的fragment 可选from
     */
    public void showFlierWaitForResponseFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(FlierWaitForResponseFragment.class, bundle);
    }

    /**
     * 根据Fragment的layoutId和类型跳转
     * 
     * @param layoutId 跳转的fragment指定在哪个frame里
     * @param cls class
     * @return Fragment
     */
    public Fragment showFragment(int layoutId, Class<? extends Fragment> cls) {
        return showFragment(layoutId, cls, null, null);
    }

    /**
     * 跳转指定fragment到指定布局，传进带入动画和穿出动画的动画数组
     * 
     * @param layoutId 跳转的fragment指定在哪个frame里
     * @param cls class
     * @param bundle 参数
     * @param animArray 动画数组
     * @return Fragment
     */
    public Fragment showFragment(int layoutId, Class<? extends Fragment> cls,
            Bundle bundle, int[] animArray) {
        // Returns null without touching the current page when MainActivity reports itself invalid.
        if (MainActivity.isInvalid()) {
            return null;
        }

        // May return an already registered fragment. Its arguments then get the new Bundle merged
        // in, with same-named keys replaced and other keys kept.
        Fragment fragment = createFragment(cls);
        boolean isShowBackStack = hasFragmentExistsInStack(cls);
        String tag = getFragmentTag(cls);
        // The tag is null only when cls is null, so this skips all transaction work for a null
        // class.
        if (cls != null && tag != null) {
            if (!CollectionUtil.isEmpty(bundle)) {
                fragment.getArguments().putAll(bundle);
            }
            // When the fragment is already added, no transaction happens. Only its arguments are
            // updated and it becomes the current page again.
            if (!fragment.isAdded()) {
                if (isShowBackStack) {
                    // fragment已在回退栈中, 将它之上的所有页面出栈
                    LogUtil.d("FragmentMPushOut");
                    try {
                        // With flag 0 the pop stops at the named entry, so every page above it is
                        // removed and it ends up on top.
                        mFragMgr
                                .popBackStack(tag, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 通过反射重置FragmentManager的mStateSaved后重试出栈
                        Field field;
                        try {
                            field = mFragMgr
                                    .getClass()
                                    .getDeclaredField("mStateSaved");
                            field.setAccessible(true);
                            field.set(mFragMgr, false);
                            LogUtil.d(field
                                    .get(mFragMgr) +
                                    "");
                            mFragMgr
                                    .popBackStack(tag, 0);
                        } catch (NoSuchFieldException e1) {
                            e1.printStackTrace();
                        } catch (IllegalArgumentException e1) {
                            e1.printStackTrace();
                        } catch (IllegalAccessException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Not on the stack, so a new replace transaction is committed and pushed if
                    // the page allows it.
                    LogUtil.d("FragmentMNew");
                    showNewFragment(layoutId, animArray, tag, fragment);
                }
            }
        }
        // Runs on every path past the validity check, including the pop path and the already-added
        // case, so the current page always follows the last request for other_frame.
        onShow(layoutId, fragment, isShowBackStack);
        return fragment;
    }

    /**
     * 跳转到登录页
     */
    public void showLoginFragment() {
        redirect(CommonLoginFragment.class);
    }

    /**
     * 跳转到登录页 带上相关参数
     * 
     * @param bundle 参数
     */
    public void showLoginFragment(Bundle bundle) {
        redirect(CommonLoginFragment.class, bundle);
    }

    public void showMapFragment() {
        // The map goes into map_frame without animation and is never stacked; the reference is
        // kept for modifyAddress and resetMap.
        mMapFragment = (MapFragment) showFragment(R.id.map_frame,
                MapFragment.class);
    }

    public void showMenuFragment() {
        // Shown in menu_frame and kept in the public field for direct access.
        mMenuFragment = (MenuFragment) showFragment(R.id.menu_frame,
                MenuFragment.class);
    }

    /**
     * 跳转到我的账户
     */
    public void showMyAccountFragment() {
        redirect(CommonMyAccountFragment.class);
    }

    /**
     * 我的记录
     */
    public void showMyOrdersFragment() {
        redirect(CommonHistoryOrdersFragment.class);
    }

    /**
     * 跳转到版本介绍页
     * 
     * @param fragment Fragment
     */
    public void showPayIntroFragment(SlideFragment fragment) {
        Bundle bundle = new Bundle();
        // Here KEY_FROM carries a boolean, true when the calling page is the splash page. Other
        // methods store int codes under the same key.
        boolean isSplash = fragment instanceof SplashFragment;
        bundle.putBoolean(KEY_FROM, isSplash);
        redirect(VersionIntroFragment.class, bundle);
    }

    /**
     * 跳转到设置
     */
    public void showSetupFragment() {
        redirect(SetupFragment.class);
    }

    /**
     * 跳转到分享
     */
    public void showShareFragment() {
        redirect(ShareFragment.class);
    }

    /**
     * 跳转到闪屏页
     */
    public void showSplashFragment() {
        // Unlike redirect, this runs at once, without the 30 ms delay and without animations.
        showFragment(R.id.other_frame, SplashFragment.class);
    }

    /**
     * 显示切换栏
     */
    public void showSwitcherFragment() {
        // Shown in switcher_frame; the stored reference is what hideSwitcherFragment hides.
        mSwitcherFragment = (SwitcherFragment) showFragment(R.id.switcher_frame,
                SwitcherFragment.class);
    }

    /**
     * 跳转到出租车预约fragment
     */
    public void showTaxiBookingFragment() {
        redirect(TaxiBookingFragment.class);
    }

    /**
     * 跳转到出租车确定fragment
     */
    public void showTaxiConfirmFragment() {
        redirect(TaxiConfirmFragment.class);
    }

    /**
     * 跳转到出租车实时fragment
     */
    public void showTaxiRealtimeFragment() {
        redirect(TaxiRealtimeFragment.class);
    }

    /**
     * Goes straight to redirectToFragment with the address flag and the item index of the chosen
     * address.
     */
    public void showTaxiRealtimeFragmentFromAddr(int item) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_COMMON_ADDR, true);
        bundle.putInt(KEY_ITEM, item);
        redirectToFragment(R.id.other_frame, TaxiRealtimeFragment.class, bundle);
    }

    /**
     * 跳转到出租车重新发送界面
     */
    public void showTaxiResendFragment() {
        redirect(TaxiResendFragment.class);
    }

    /**
     * 跳转到出租车，司机等待乘客fragment
     */
    public void showTaxiWaitForArrivalFragment() {
        redirect(TaxiWaitForArrivalFragment.class);
    }

    /**
     * 跳转到出租车，司机等待乘客fragment
     * 
     * @param serviceType 服务类型
     * @param from 从哪个界面跳转来
     */
    public void showTaxiWaitForArrivalFragment(int serviceType, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("service_type", serviceType);
        bundle.putInt(KEY_FROM, from);
        redirect(TaxiWaitForArrivalFragment.class, bundle);
    }

    /**
     * 跳转到出租车，等待派单的fragment
     */
    public void showTaxiWaitForResponseFragment() {
        redirect(TaxiWaitForResponseFragment.class);
    }

    public void showTaxiWaitForResponseFragment(int from) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FROM, from);
        redirect(TaxiWaitForResponseFragment.class, bundle);
    }

    /**
     * 跳转到标题栏
     */
    public void showTitleBarFragment() {
        // Shown in title_bar_frame at once; getTitleBarFragment later finds it by tag.
        showFragment(R.id.title_bar_frame, TitleBarFragment.class);
    }

    /**
     * 跳转到用户协议
     */
    public void showUserAgreeFragment() {
        redirect(CommonUserAgreeFragment.class);
    }

    /**
     * 跳转到用户信息fragment
     * 
     * @param from 用户信息页来源
     */
    public void showUserInfoFragment(UserInfoFrom from) {
        // Stored before the deferred redirect so the value is already in place when the page is
        // created.
        mUserInfoFrom = from;
        redirect(UserInfoFragment.class);
    }

    /**
     * 跳转到出租车等待接单的fragment
     * 
     * @param originalType 不需转译的类型
     * @param oid 订单号
     * @param city 城市号
     * @param tip 价格
     * @param time 时间
     */
    public void showWaitAnswerFragment(int originalType, String oid, String city, int tip,
            String time) {
        // Builds the same Bundle as the car variant of showCarWaitForResponseFragment, but opens
        // the taxi wait-for-response page; the city is added only for async calls.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, originalType);
        bundle.putString(KEY_OID, oid);
        bundle.putInt(KEY_TIP, tip);
        bundle.putString(KEY_ORDER_START_TIME, time);
        if (originalType == TYPE_ASYNC_CALL) {
            bundle.putString(KEY_CITY, city);
        }
        redirect(TaxiWaitForResponseFragment.class, bundle);
    }

    /**
     * 用户信息页来源
     */
    public enum UserInfoFrom {
        MENU, // 从侧边栏进入
        WEB, // 从网页进入
        MAP, // 从地图页进入
    }
}
