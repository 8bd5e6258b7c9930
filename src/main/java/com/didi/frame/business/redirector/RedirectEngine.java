/*
 * Static navigation engine over per-business page indexes. init builds one Index per Business, and
 * getIndex builds them lazily on first use. Each public move (forward, backward, home, booking,
 * confirm, switchBusiness) picks a target page from an index and the current page, then funnels
 * through redirect. redirect tells the listeners, records the page being left, marks the target as
 * the index's current page, adjusts the control panel and asks FragmentMgr to show the target. The
 * current page is the one FragmentMgr shows, or, when it shows none, the page the current
 * business's index last recorded.
 */
package com.didi.frame.business.redirector;

import android.support.v4.app.Fragment;

import com.didi.activity.business.index.ActivityIndex;
import com.didi.beatles.ui.fragment.BtsRealtimeFragment;
import com.didi.car.ui.fragment.CarBookingFragment;
import com.didi.car.ui.fragment.CarConfirmFragment;
import com.didi.car.ui.fragment.CarRealtimeFragment;
import com.didi.car.ui.fragment.CarResendFragment;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.fragment.SplashFragment;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.ui.fragment.DDriveConfirmFragment;
import com.didi.ddrive.ui.fragment.DDriveRealtimeFragment;
import com.didi.ddrive.ui.fragment.DDriveResendFragment;
import com.didi.ddrive.ui.fragment.DDriveWaitForResponseFragment;
import com.didi.flier.ui.fragment.FlierBookingFragment;
import com.didi.flier.ui.fragment.FlierConfirmFragment;
import com.didi.flier.ui.fragment.FlierRealtimeFragment;
import com.didi.flier.ui.fragment.FlierResendFragment;
import com.didi.flier.ui.fragment.FlierWaitForResponseFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.OrderType;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.taxi.ui.fragment.TaxiBookingFragment;
import com.didi.taxi.ui.fragment.TaxiConfirmFragment;
import com.didi.taxi.ui.fragment.TaxiRealtimeFragment;
import com.didi.taxi.ui.fragment.TaxiResendFragment;
import com.didi.taxi.ui.fragment.TaxiWaitForResponseFragment;
import com.didi.topic.ui.fragment.TopicRealtimeFragment;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面跳转引擎<br/>
 * 
 * 1、每个业务一个Index, 记录其下单流程的页面.<br/>
 * 2、forward/backward在当前业务的流程中前进后退, home回到当前业务的首页.<br/>
 * 3、切换业务时跳到新业务中同一步骤的页面.<br/>
 * 4、每次跳转前通知RedirectListener.<br/>
 */
public class RedirectEngine {

    /**
     * Filled only by init; every Business constant gets an entry there, so after init a lookup by
     * any constant finds an index.
     */
    private static final HashMap<Business, Index> sIndexes = new HashMap<Business, Index>();

    private static final ArrayList<RedirectListener> sListeners = new ArrayList<RedirectListener>();

    /**
     * Page left by the most recent redirect; null until the first redirect, and reset by init and
     * homeself.
     */
    private static Class<? extends SlideFragment> sLastFragmentClass;

    /**
     * 建立各业务的页面索引
     */
    public static void init() {
        sIndexes.clear();
        // init also empties the listener list, so listeners added before a lazy init through
        // getIndex are dropped.
        sListeners.clear();
        sLastFragmentClass = null;

        // A null argument leaves that position out, because Index.add removes null entries. DDrive
        // has no booking page, and Beatles and Topic hold only a home page, so forward from their
        // home finds no next page and redirect just logs.
        addIndex(Business.Taxi, TaxiRealtimeFragment.class, TaxiBookingFragment.class, TaxiConfirmFragment.class,
                TaxiWaitForResponseFragment.class, TaxiResendFragment.class);
        addIndex(Business.Car, CarRealtimeFragment.class, CarBookingFragment.class, CarConfirmFragment.class,
                CarWaitForResponseFragment.class, CarResendFragment.class);
        addIndex(Business.Flier, FlierRealtimeFragment.class, FlierBookingFragment.class, FlierConfirmFragment.class,
                FlierWaitForResponseFragment.class, FlierResendFragment.class);
        addIndex(Business.DDrive, DDriveRealtimeFragment.class, null, DDriveConfirmFragment.class,
                DDriveWaitForResponseFragment.class, DDriveResendFragment.class);
        addIndex(Business.Beatles, BtsRealtimeFragment.class, null, null, null, null);
        addIndex(Business.Topic, TopicRealtimeFragment.class, null, null, null, null);
        // Activity is the one business whose index is its own Index subclass instead of one built
        // by addIndex.
        sIndexes.put(Business.Activity, new ActivityIndex());
    }

    private static void addIndex(Business business, Class<? extends SlideFragment> home,
            Class<? extends SlideFragment> booking, Class<? extends SlideFragment> confirm,
            Class<? extends SlideFragment> waitForResponse, Class<? extends SlideFragment> resend) {
        // The constructor already puts home at position 0 and makes it the current page.
        Index index = new Index(business, home);
        index.setBookingFragmentClass(booking);
        index.add(Index.POSITION_CONFIRM, confirm);
        index.add(Index.POSITION_WAIT_FOR_RESPONSE, waitForResponse);
        index.add(Index.POSITION_RESEND, resend);
        sIndexes.put(business, index);
    }

    /**
     * Falls back to Taxi for a null business, and runs init when the map is still empty.
     */
    private static Index getIndex(Business business) {
        if (sIndexes.isEmpty()) {
            init();
        }
        if (business == null) {
            business = Business.Taxi;
        }
        return sIndexes.get(business);
    }

    public static Index getCurrentBusinessIndex() {
        return getIndex(OrderHelper.getBusiness());
    }

    /**
     * 当前页面: the page FragmentMgr shows, or the last page this engine went to in the current
     * business
     */
    private static Class<? extends SlideFragment> getCurrentFragmentClass() {
        // FragmentMgr may not exist yet, or may show no page; then the current business's index
        // answers instead.
        FragmentMgr mgr = FragmentMgr.getInstance();
        SlideFragment fragment = mgr == null ? null : mgr.getCurrentFragment();
        if (fragment != null) {
            return fragment.getClass();
        }
        return getCurrentBusinessIndex().getCurrentFragmentClass();
    }

    /**
     * 上一次跳转前的页面
     */
    public static Class<? extends SlideFragment> getLastFragmentClass() {
        return sLastFragmentClass;
    }

    private static boolean isBookingOrder() {
        Sendable sendable = OrderHelper.getSendable();
        // Only the order OrderHelper holds counts, not the running looper's. Without an order or
        // its attributes, navigation follows the realtime flow.
        return sendable != null && sendable.getCommonAttri() != null
                && sendable.getCommonAttri().orderType == OrderType.Booking;
    }

    public static void addRedirectListener(RedirectListener listener) {
        // Null and duplicate listeners are ignored; duplicates are found with contains, so they
        // are judged by equals.
        if (listener == null || sListeners.contains(listener)) {
            return;
        }
        sListeners.add(listener);
    }

    public static void removeRedirectListener(RedirectListener listener) {
        sListeners.remove(listener);
    }

    private static void notifyRedirecting(Class<? extends SlideFragment> from, Class<? extends SlideFragment> to,
            Index fromIndex, Index toIndex) {
        // A listener may remove itself while it is told.
        ArrayList<RedirectListener> listeners = new ArrayList<RedirectListener>(sListeners);
        // Listeners are told in the order they were added, before any state changes, so they still
        // see the old current page and the old last page.
        for (RedirectListener listener : listeners) {
            listener.redirecting(from, to, fromIndex, toIndex);
        }
    }

    private static void redirect(Class<? extends SlideFragment> from, Class<? extends SlideFragment> to,
            Index fromIndex, Index toIndex, boolean back) {
        // A null target changes nothing and tells no listener. For example, forward from the
        // Beatles home looks for a page after position 0, finds none and only logs.
        if (to == null) {
            LogUtil.d("RedirectEngine no page after " + from + " in " + toIndex);
            return;
        }
        LogUtil.d("RedirectEngine " + from + " -> " + to);
        notifyRedirecting(from, to, fromIndex, toIndex);

        // Set after the listeners are told, so getLastFragmentClass during a redirecting callback
        // still returns the page left before.
        sLastFragmentClass = from;
        toIndex.setCurrentFragmentClass(to);
        // 控制面板(价格、等待、备注、车型、拼车、确认): the order pages show it, the home pages don't
        if (to == toIndex.getHomeFragmentClass()) {
            // The home test comes first, so any move to a home page hides the panel, even one that
            // starts from a home page.
            ControlPanelHelper.hideDefaultContent();
        } else if (from == fromIndex.getHomeFragmentClass() || to == toIndex.getConfirmFragmentClass()) {
            // Leaving a home page or arriving at a confirm page shows the panel. Taxi home to the
            // taxi booking page takes this branch because it leaves home.
            ControlPanelHelper.showDefaultContent();
            ControlPanelHelper.flipConfirmUpDelayed(); // the switcher rises above the whole panel
        } else if (to == toIndex.getWaitForResponseFragmentClass()) {
            ControlPanelHelper.flipConfirmDownDelayed(); // 等待应答: the confirm comes up again, as 确认修改, for an edit of the sent order
        }
        // Every target except the wait page resets the confirm text, so the wait page keeps the
        // text it had.
        if (to != toIndex.getWaitForResponseFragmentClass()) {
            ControlPanelHelper.setConfirmText(R.string.control_panel_confirm); // the other pages call a car
        }

        FragmentMgr mgr = FragmentMgr.getInstance();
        // backward, home, booking and confirm ask FragmentMgr to go back to the page; forward and
        // a business switch go through FragmentMgr's redirect.
        if (back) {
            mgr.backTo(to);
        } else {
            mgr.redirect(to);
        }
    }

    /**
     * 前进到当前业务的下一个页面
     */
    public static void forward() {
        forward(OrderHelper.getBusiness());
    }

    /**
     * 在指定业务的流程中前进到下一个页面
     */
    public static void forward(Business business) {
        // The index is that of the given business, but the current page comes from FragmentMgr or
        // the current business's index. A page that the given index neither holds nor uses as its
        // booking page gives no next page, so nothing happens.
        Index index = getIndex(business);
        Class<? extends SlideFragment> current = getCurrentFragmentClass();
        redirect(current, index.getNextFragmentClass(current, isBookingOrder()), index, index, false);
    }

    /**
     * 后退到当前业务的上一个页面
     */
    public static void backward() {
        Index index = getCurrentBusinessIndex();
        Class<? extends SlideFragment> current = getCurrentFragmentClass();
        // getPreFragmentClass falls back to the home page when the current page is not in the
        // index or nothing lies before it. A taxi confirm page with a booking order goes back to
        // the taxi booking page; with a realtime order it goes back to taxi home.
        redirect(current, index.getPreFragmentClass(current, isBookingOrder()), index, index, true);
    }

    /**
     * 回到当前业务的首页
     */
    public static void home() {
        Index index = getCurrentBusinessIndex();
        if (getCurrentFragmentClass() == SplashFragment.class) {
            // 闪屏结束: the home takes the splash's place at once, with no page to go back from,
            // and fetches what the home needs (drivers, the config with the city list)
            Fragment home = FragmentMgr.getInstance().showFragment(R.id.other_frame, index.getHomeFragmentClass());
            // This path skips redirect: no listener is told, sLastFragmentClass and the control
            // panel stay as they are, and doInBack runs only when the shown fragment is a
            // SlideFragment.
            if (home instanceof SlideFragment) {
                ((SlideFragment) home).doInBack();
            }
            return;
        }
        redirect(getCurrentFragmentClass(), index.getHomeFragmentClass(), index, index, true);
    }

    /**
     * 启动时先显示闪屏页, 闪屏结束时(SplashFragment.enterApp)回到当前业务的首页
     */
    public static void homeself() {
        Index index = getCurrentBusinessIndex();
        // Both are reset before the splash appears, so the index already names the home page while
        // the splash is up.
        sLastFragmentClass = null;
        index.setCurrentFragmentClass(index.getHomeFragmentClass());
        FragmentMgr.getInstance().showSplashFragment();
    }

    /**
     * 当前业务的预约页
     */
    public static void booking() {
        Index index = getCurrentBusinessIndex();
        Class<? extends SlideFragment> booking = index.getBookingFragmentClass();
        // DDrive, Beatles and Topic have no booking page, so for them this goes home instead.
        if (booking == null) {
            booking = index.getHomeFragmentClass();
        }
        redirect(getCurrentFragmentClass(), booking, index, index, true);
    }

    /**
     * 当前业务的确认页
     */
    public static void confirm() {
        Index index = getCurrentBusinessIndex();
        // Beatles and Topic have no confirm page, so here the target is null and redirect does
        // nothing.
        redirect(getCurrentFragmentClass(), index.getConfirmFragmentClass(), index, index, true);
    }

    /**
     * 当前页面是否某个业务的首页
     */
    public static boolean isHomeShown() {
        // Any business's home page counts, not only the current business's. The map is read
        // directly, so the test can only succeed once init has run.
        Class<? extends SlideFragment> current = getCurrentFragmentClass();
        if (current == null) {
            return false;
        }
        for (Index index : sIndexes.values()) {
            if (index.getHomeFragmentClass() == current) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切换业务: the new business shows the page of the same step. Called by the switcher.
     */
    public static void switchBusiness(Business from, Business to) {
        Index fromIndex = getIndex(from);
        Index toIndex = getIndex(to);
        Class<? extends SlideFragment> current = getCurrentFragmentClass();
        // The target has the same step in the new business. Car confirm switched to Taxi gives the
        // taxi confirm page, since both sit at position 1. The Car wait page gives taxi home
        // unless Taxi has a sent order. Taxi confirm switched to Beatles gives the Beatles home,
        // because Beatles has no position 1.
        Class<? extends SlideFragment> target = toIndex.getFragmentClass(fromIndex, current);

        // The switch is made before the map refresh and the redirect, so the listeners and
        // getCurrentBusinessIndex already see the new business.
        OrderHelper.switchTo(to);
        // The map is refreshed even when no redirect follows.
        toIndex.refreshMap(current, target, fromIndex);
        // When the computed page is already the current one, it is only recorded: no listener is
        // told and the control panel is left untouched.
        if (target == current) {
            toIndex.setCurrentFragmentClass(target);
            return;
        }
        redirect(current, target, fromIndex, toIndex, false);
    }

    /**
     * 从切换器以外切换业务(推送、营销链接、城市开关): the switcher selects the new business too.
     */
    public static void switchForOut(Business from, Business to) {
        // The switcher is selected first, then the same path as a switch made from the switcher
        // runs.
        SwitcherHelper.select(to);
        switchBusiness(from, to);
    }
}
