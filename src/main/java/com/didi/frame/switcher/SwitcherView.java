/*
 * Hosts the SwitcherPanel, owns its SwitcherAdapter and keeps the panel's vertical position.
 * onInit creates an empty adapter and attaches it without resizing, then registers the panel and
 * this view with SwitcherHelper. It also hides the control panel and subscribes to city changes,
 * and onDetachedFromWindow removes that subscription. The business add and delete methods change
 * the adapter and then call notifyChanged to rebuild the strip. switcherPanelTop remembers where
 * setContentHeight put the panel, and onLayout lays the panel out there, shifted by any change in
 * this view's height.
 */
package com.didi.frame.switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.base.BaseLayout;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.LocationHelper;
import com.didi.common.util.AnimationUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.ViewUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.controlpanel.ControlPanelHelper;
import com.garvidor.didi.psnger.R;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 切换器控制类
 * 
 * 1、控制内容区域的变化尺寸，保证不被切换器面板所遮挡
 * 
 */
public class SwitcherView extends BaseLayout {

    @ViewInject(id = R.id.switcher_panel)
    private SwitcherPanel mSwitcherPanel;

    /**
     * Kept so that onDetachedFromWindow removes the same listener instance that was added.
     */
    private LocationHelper.CityChangeListener cityChangeListener;
    
    // 切换器面板顶点位置
    private int switcherPanelTop = 0;

    /**
     * This view's height at the previous onLayout, used to shift switcherPanelTop when the height
     * changes.
     */
    private int switcherViewHeight;

    private SwitcherAdapter adapter;

    public SwitcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitcherView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SwitcherView(Context context) {
        super(context);
    }
    
    private void addListener() {
        LogUtil.d("addListener");
        
        cityChangeListener = new LocationHelper.CityChangeListener() {
            
            @Override
            public void onChange(String oldCity, String newCity) {
                
                LogUtil.d("onChange : "+newCity);
                
                // The adapter changes at once, but the rebuild is posted to the UI thread.
                adapter.switchToCity(newCity);                
                UiThreadHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mSwitcherPanel.notifyChanged();                  
                    }
                });

            }
        };
        
        LocationHelper.addCityListener(cityChangeListener);
    }
    
    private void initAllProduct(SwitcherAdapter adapter) {
        //根据城市开关、营运开关两个条件来决定产品线是否展示入口文件
        if(CityListHelper.isOpenActivity()) {
            adapter.addBuiness(Business.Activity);
        }
        if (BtsSharedPrefsMgr.getInstance().isOpenBeatles()) {
            adapter.addBuiness(Business.Beatles,0);
        }
    }

    private void initialAdjust() {

        LogUtil.d("DoFragmentSwitcherView");
        
        // 隐藏控制面板
        ControlPanelHelper.hide();
    }

    public void addBusiness(Business business) {

        // A business already present changes nothing and causes no rebuild.
        if (adapter.containsBuiness(business)) {
            return;
        }

        adapter.addBuiness(business);
        mSwitcherPanel.notifyChanged();
    }

    public void addBusiness(Business business, int index) {

        if (adapter.containsBuiness(business)) {
            return;
        }

        adapter.addBuiness(business, index);
        mSwitcherPanel.notifyChanged();
    }

    /**
     * Skips any business already present. Later entries are still added and the panel is
     * refreshed.
     */
    public void addBusiness(List<Business> supportBusiness) {

        for (Business business : supportBusiness) {
            if (adapter.containsBuiness(business)) {
                continue;
            }

            adapter.addBuiness(business);
        }

        mSwitcherPanel.notifyChanged();
    }

    public void deleteBusiness(Business business) {

        // Rebuilds only when the adapter reports that something was removed.
        if (adapter.deleteBuiness(business)) {
            mSwitcherPanel.notifyChanged();
        }
    }

    /**
     * 判断是否存在某项业务
     * 
     * @param business
     * @return
     */
    public boolean hasBusines(Business business) {

        // Before onInit creates the adapter, every business is reported absent.
        if (adapter != null) {
            return adapter.containsBuiness(business);
        }

        return false;
    }

    @Override
    protected void onInit() {
        super.onInit();

        // The adapter must exist before setAdapter; being empty, it makes the panel hide the strip
        // and skip the initial select.
        adapter = new SwitcherAdapter();
        
        mSwitcherPanel.setAdapter(adapter, false);

        /* 切换器共享 */
        SwitcherHelper.setSwitcherPanel(mSwitcherPanel);
        SwitcherHelper.setSwitcherView(this);

        initialAdjust();
        addListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocationHelper.removeCityListener(cityChangeListener);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.switcher_view_layout;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Keeps the panel's distance from the bottom, e.g. top 900 and a height change from 1200
        // to 1100 give top 800; a top of 0 means "never positioned" and is not shifted.
        if (switcherPanelTop != 0) {
            switcherPanelTop += getHeight() - switcherViewHeight;
        }

        switcherViewHeight = getHeight();

        // 重新布局切换面板用于适配屏幕高度
        View panel = mSwitcherPanel;
        int height = panel.getMeasuredHeight();
        int width = panel.getMeasuredWidth();
        // Only the panel is laid out, using its measured size.
        mSwitcherPanel.layout(0, switcherPanelTop, width, switcherPanelTop + height);
    }

    /**
     * 设置内容高度
     * 
     * @param padding
     */
    public void setContentHeight(int padding) {

        // Puts the panel's bottom padding pixels above this view's bottom, e.g. height 1600,
        // switcherHeight 200 and padding 300 give a stored top of 1100 whatever panelTop was.
        int panelTop = switcherPanelTop;

        if (switcherPanelTop == 0) {
            panelTop = mSwitcherPanel.getTop();
        }

        int switcherHeight = (int) WindowUtil.computeScaledDimenByVerticalRatio(R.dimen.switcher_height);
        int newTop = getHeight() - panelTop - switcherHeight - padding;

        ViewUtil.offset(mSwitcherPanel, 0, newTop);

        switcherPanelTop = panelTop + newTop;
    }

    /**
     * 设置内容高度
     * 
     * @param padding
     */
    public void setContentHeightAnimated(int padding) {

        int panelTop = switcherPanelTop;

        if (switcherPanelTop == 0) {
            panelTop = mSwitcherPanel.getTop();
        }

        int switcherHeight = (int) WindowUtil.computeScaledDimenByVerticalRatio(R.dimen.switcher_height);
        int contentHeight = getHeight() - panelTop - switcherHeight;

        int newTop = contentHeight - padding;

        LogUtil.d("SwitcherView", "switcherHeiht=" + switcherHeight);
        LogUtil.d("SwitcherView", "contentHeiht=" + contentHeight);
        LogUtil.d("SwitcherView", "offset=" + newTop);

        // Same target as setContentHeight, reached over 300 ms; the new top is stored only if the
        // animation starts.
        if (AnimationUtil.move(mSwitcherPanel, 0, newTop, 300)) {
            switcherPanelTop = panelTop + newTop;
        }
    }

}
