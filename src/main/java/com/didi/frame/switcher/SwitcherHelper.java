package com.didi.frame.switcher;

import android.view.View;
import android.view.ViewTreeObserver;

import com.didi.common.database.CityListHelper;
import com.didi.common.util.LogUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.business.redirector.RedirectEngine;

import java.util.ArrayList;

/**
 * 切换器工具: the shared switcher view and panel of the main page.
 */
public class SwitcherHelper {

    /**
     * True until the map has placed its first markers.
     */
    public static boolean isFirstLoad = true;

    private static SwitcherPanel sSwitcherPanel;

    private static SwitcherView sSwitcherView;

    /**
     * Businesses hidden by the order pages; checkSwitcher shows them again.
     */
    private static final ArrayList<Business> sHiddenBusinesses = new ArrayList<Business>();

    public static void setSwitcherPanel(SwitcherPanel switcherPanel) {
        sSwitcherPanel = switcherPanel;
    }

    public static void setSwitcherView(SwitcherView switcherView) {
        sSwitcherView = switcherView;
    }

    public static SwitcherPanel getSwitcherPanel() {
        return sSwitcherPanel;
    }

    public static SwitcherPanel getPanel() {
        return sSwitcherPanel;
    }

    /**
     * 切换器当前选中的业务, null without a switcher
     */
    public static Business getCurrentBusiness() {
        if (sSwitcherPanel == null) {
            return null;
        }
        return sSwitcherPanel.getCurrentBusiness();
    }

    /**
     * 选中业务, without switching
     */
    public static void select(Business business) {
        if (sSwitcherPanel == null || business == null) {
            return;
        }
        if (sSwitcherPanel.getItemIndex(business) < 0) {
            return;
        }
        sSwitcherPanel.select(business);
    }

    /**
     * 切换到指定业务: the switcher selects it, and a business other than the current one takes
     * over the order and the page of the same step.
     */
    public static void switchTo(Business business) {
        LogUtil.d("SwitcherHelper switchTo " + business);
        select(business);
        Business current = OrderHelper.getBusiness();
        if (current != business) {
            RedirectEngine.switchBusiness(current, business);
        }
    }

    /**
     * 首页检查切换器: shows it with every business the city offers and selects the page's
     * business.
     */
    public static void checkSwitcher(Business business) {
        showSwitcher();
        if (!sHiddenBusinesses.isEmpty() && sSwitcherView != null) {
            // Each hidden business goes back to its place in the city's display order.
            ArrayList<Business> available = CityListHelper.getBusinessList(business.name());
            for (Business candidate : available) {
                if (!sHiddenBusinesses.contains(candidate)) {
                    continue;
                }
                int index = 0;
                for (Business shown : available) {
                    if (shown == candidate) {
                        break;
                    }
                    if (sSwitcherView.hasBusines(shown)) {
                        index++;
                    }
                }
                sSwitcherView.addBusiness(candidate, index);
            }
            sHiddenBusinesses.clear();
        }
        OrderHelper.checkBusiness(business);
        select(business);
    }

    public static void hideBusiness(Business business) {
        if (sSwitcherView == null || !sSwitcherView.hasBusines(business)) {
            return;
        }
        if (!sHiddenBusinesses.contains(business)) {
            sHiddenBusinesses.add(business);
        }
        sSwitcherView.deleteBusiness(business);
    }

    public static void showBusiness(Business business) {
        if (sSwitcherView == null) {
            return;
        }
        sHiddenBusinesses.remove(business);
        sSwitcherView.addBusiness(business);
    }

    public static void showBusiness(Business business, int index) {
        if (sSwitcherView == null) {
            return;
        }
        sHiddenBusinesses.remove(business);
        sSwitcherView.addBusiness(business, index);
    }

    public static void hideSwitcher() {
        if (sSwitcherView != null) {
            sSwitcherView.setVisibility(View.GONE);
        }
    }

    public static void showSwitcher() {
        if (sSwitcherView != null) {
            sSwitcherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 把切换面板移到指定高度之上
     */
    public static void setPanelContentHeightAnimated(int height) {
        if (sSwitcherView == null) {
            return;
        }
        sSwitcherView.setContentHeightAnimated(height);
    }

    /**
     * 把切换面板移到页面底部视图之上; a view not laid out yet is measured once it is.
     */
    public static void setContentViewAnimated(final View bottomView) {
        if (sSwitcherView == null || bottomView == null) {
            return;
        }
        if (bottomView.getHeight() > 0) {
            sSwitcherView.setContentHeightAnimated(bottomView.getHeight());
            return;
        }
        bottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (sSwitcherView != null) {
                    sSwitcherView.setContentHeightAnimated(bottomView.getHeight());
                }
            }
        });
    }
}
