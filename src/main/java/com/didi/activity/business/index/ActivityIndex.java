/*
 * Registers the Activity business with ActivityRealtimeFragment as its screen, and
 * getFragmentClass returns that fragment whatever index or current class is passed. The confirm
 * and resend lookups return null. resetIndex clears the inherited index map and puts
 * ActivityRealtimeFragment back at position 0, and addFragmentClass puts further entries into that
 * same map.
 */
package com.didi.activity.business.index;

import com.didi.activity.ui.fragment.ActivityRealtimeFragment;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.frame.business.Business;
import com.didi.frame.business.redirector.Index;

public class ActivityIndex extends Index {

    @Override
    protected void refreshMap(Class<? extends SlideFragment> oldClazz, Class<? extends SlideFragment> newClazz, Index index) {

    }

    @Override
    public void setCurrentFragmentClass(Class<? extends SlideFragment> currentFragmentClazz) {

    }

    @Override
    public Class<? extends SlideFragment> getFragmentClass(Index index, Class<? extends SlideFragment> currentFragmentClazz) {
        return ActivityRealtimeFragment.class;
    }

    @Override
    public Class<? extends SlideFragment> getConfirmFragmentClass() {
        return null;
    }

    @Override
    public Class<? extends SlideFragment> getResendFragmentClass() {
        return null;
    }

    public ActivityIndex() {
        super(Business.Activity, ActivityRealtimeFragment.class);
    }

    public void addFragmentClass(int index, Class<? extends SlideFragment> fragmentClass) {
        super.add(index, fragmentClass);
    }

    @Override
    public Class<? extends SlideFragment> getWaitForResponseFragmentClass() {
        // Delegates to the inherited getActivityIndexConfirmFragmentClass, not to
        // getConfirmFragmentClass, which returns null in this class.
        return getActivityIndexConfirmFragmentClass();
    }

    public void resetIndex() {
        super.clearIndexMap();
        super.add(0, ActivityRealtimeFragment.class);
    }

}
