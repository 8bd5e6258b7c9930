package com.didi.frame.business.redirector;

import com.didi.common.ui.fragment.SlideFragment;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.map.helper.SwitcherMapHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 业务页面索引<br/>
 * 
 * One index per business holds the pages of its order flow by position: 0 the home (realtime)
 * page, 1 the confirm page, 2 the wait-for-response page and 3 the resend page. The booking page
 * stands beside the flow and is entered only for booking orders. Positions may be missing; forward
 * and backward step over them.
 */
public class Index {

    public static final int POSITION_HOME = 0;
    public static final int POSITION_CONFIRM = 1;
    public static final int POSITION_WAIT_FOR_RESPONSE = 2;
    public static final int POSITION_RESEND = 3;

    private final Business mBusiness;

    private final Class<? extends SlideFragment> mHomeFragmentClass;

    private final TreeMap<Integer, Class<? extends SlideFragment>> mIndexMap = new TreeMap<Integer, Class<? extends SlideFragment>>();

    private Class<? extends SlideFragment> mBookingFragmentClass;

    private Class<? extends SlideFragment> mCurrentFragmentClass;

    public Index(Business business, Class<? extends SlideFragment> homeFragmentClass) {
        mBusiness = business;
        mHomeFragmentClass = homeFragmentClass;
        add(POSITION_HOME, homeFragmentClass);
        mCurrentFragmentClass = homeFragmentClass;
    }

    protected void add(int position, Class<? extends SlideFragment> fragmentClass) {
        if (fragmentClass == null) {
            mIndexMap.remove(position);
            return;
        }
        mIndexMap.put(position, fragmentClass);
    }

    protected void clearIndexMap() {
        mIndexMap.clear();
    }

    protected void setBookingFragmentClass(Class<? extends SlideFragment> bookingFragmentClass) {
        mBookingFragmentClass = bookingFragmentClass;
    }

    public Class<? extends SlideFragment> getHomeFragmentClass() {
        return mHomeFragmentClass;
    }

    public Class<? extends SlideFragment> getBookingFragmentClass() {
        return mBookingFragmentClass;
    }

    public Class<? extends SlideFragment> getCurrentFragmentClass() {
        return mCurrentFragmentClass;
    }

    public void setCurrentFragmentClass(Class<? extends SlideFragment> currentFragmentClazz) {
        mCurrentFragmentClass = currentFragmentClazz;
    }

    /**
     * 页面在流程中的位置, -1 when the page is not in this index
     */
    public int getPosition(Class<? extends SlideFragment> fragmentClass) {
        if (fragmentClass == null) {
            return -1;
        }
        for (Map.Entry<Integer, Class<? extends SlideFragment>> entry : mIndexMap.entrySet()) {
            if (entry.getValue() == fragmentClass) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * 切换业务时本业务对应的页面: the page at the position that the current page holds in the
     * other business's index. The waiting and resend pages are taken only when this business has
     * a sent order. A page of another step, or no page at that position, gives home.
     */
    public Class<? extends SlideFragment> getFragmentClass(Index index, Class<? extends SlideFragment> currentFragmentClazz) {
        if (index == null || currentFragmentClazz == null) {
            return mHomeFragmentClass;
        }
        if (currentFragmentClazz == index.getBookingFragmentClass() && mBookingFragmentClass != null) {
            return mBookingFragmentClass;
        }
        int position = index.getPosition(currentFragmentClazz);
        if (position >= POSITION_WAIT_FOR_RESPONSE && !OrderHelper.hasBeenSent(mBusiness)) {
            return mHomeFragmentClass;
        }
        Class<? extends SlideFragment> fragmentClass = mIndexMap.get(position);
        if (fragmentClass == null) {
            return mHomeFragmentClass;
        }
        return fragmentClass;
    }

    /**
     * 下一个页面. From home a booking order goes to the booking page first; the booking page
     * stands at the confirm position, so the flow goes on after it.
     */
    public Class<? extends SlideFragment> getNextFragmentClass(Class<? extends SlideFragment> currentFragmentClazz,
            boolean booking) {
        int position;
        if (currentFragmentClazz != null && currentFragmentClazz == mBookingFragmentClass) {
            position = POSITION_CONFIRM; // the booking page has sent the order: on to waiting
        } else {
            position = getPosition(currentFragmentClazz);
            if (position < 0) {
                return null;
            }
            if (position == POSITION_HOME && booking && mBookingFragmentClass != null) {
                return mBookingFragmentClass;
            }
        }
        Map.Entry<Integer, Class<? extends SlideFragment>> next = mIndexMap.higherEntry(position);
        return next == null ? null : next.getValue();
    }

    /**
     * 上一个页面. The confirm page of a booking order goes back to the booking page, the
     * booking page to home.
     */
    public Class<? extends SlideFragment> getPreFragmentClass(Class<? extends SlideFragment> currentFragmentClazz,
            boolean booking) {
        if (currentFragmentClazz != null && currentFragmentClazz == mBookingFragmentClass) {
            return mHomeFragmentClass;
        }
        int position = getPosition(currentFragmentClazz);
        if (position < 0) {
            return mHomeFragmentClass;
        }
        if (position == POSITION_CONFIRM && booking && mBookingFragmentClass != null) {
            return mBookingFragmentClass;
        }
        Map.Entry<Integer, Class<? extends SlideFragment>> pre = mIndexMap.lowerEntry(position);
        return pre == null ? mHomeFragmentClass : pre.getValue();
    }

    public Class<? extends SlideFragment> getConfirmFragmentClass() {
        return mIndexMap.get(POSITION_CONFIRM);
    }

    public Class<? extends SlideFragment> getWaitForResponseFragmentClass() {
        return mIndexMap.get(POSITION_WAIT_FOR_RESPONSE);
    }

    public Class<? extends SlideFragment> getResendFragmentClass() {
        return mIndexMap.get(POSITION_RESEND);
    }

    /**
     * The page at position 1, whatever the subclass names it.
     */
    protected Class<? extends SlideFragment> getActivityIndexConfirmFragmentClass() {
        return mIndexMap.get(POSITION_CONFIRM);
    }

    /**
     * 切换业务时刷新地图: leaving a confirm or resend page of the other business clears what
     * that page drew.
     */
    protected void refreshMap(Class<? extends SlideFragment> oldClazz, Class<? extends SlideFragment> newClazz, Index index) {
        if (index == null || oldClazz == null) {
            return;
        }
        if (oldClazz == index.getConfirmFragmentClass()) {
            SwitcherMapHelper.switchOnConfirmMapView(index, this);
        } else if (oldClazz == index.getResendFragmentClass()) {
            SwitcherMapHelper.switchOnResendMapView(index, this);
        }
    }

    @Override
    public String toString() {
        return "Index[" + mBusiness + " " + mIndexMap + "]";
    }
}
