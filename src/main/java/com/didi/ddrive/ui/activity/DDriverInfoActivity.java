/*
 * Shows a driver's detail page built on DriverInfoView. onCreate registers for events, sets the
 * title, reads the driver id from the "did" extra, and then either requests the details or shows
 * an empty view with a toast when offline. The answer arrives as a DriverDetailInfoEvent. On
 * success it fills the page and then loads the head photo asynchronously. On failure it clears the
 * page and shows the bundled default photo. Pulling the scroll view shows and hides a progress
 * indicator.
 */
package com.didi.ddrive.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.PullScrollView;
import com.didi.common.util.Utils;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.DriverDetailInfoEvent;
import com.didi.ddrive.managers.DriveRealtimeManager;
import com.didi.frame.driverinfo.DriverInfoView;
import com.garvidor.didi.psnger.R;

/**
 * 代驾页面司机详细信息页
 */
public class DDriverInfoActivity extends BaseActivity {

    /**
     * mPageNo starts at 0. onRefresh sets mRequestPageNo to mPageNo + 1, for example 0 becomes 1.
     */
    private int mPageNo = 0;
    private int mRequestPageNo = 0;
    private String did = null;

    private DriverInfoView driverInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        driverInfoView = new DriverInfoView(this);
        setContentView(driverInfoView);
        EventManager.registEventBus(this);

        setTitleBar();
        // This must run before the request below, which parses did.
        getDidFromIntent();
        driverInfoView.setOnRefreshListener(onRefreshLisener);
        if (Utils.isNetworkConnected()) {
            DialogHelper.loadingDialog(this, getString(R.string.driver_info_loading_txt), false, null);
            // did must be a decimal long string. Long.valueOf throws NumberFormatException when it
            // is null or not numeric.
            DriveRealtimeManager.getInstance().loadDriverInfo(Long.valueOf(did));
        } else {
            driverInfoView.showEmptyView();
            ToastHelper.showShortInfo(R.string.net_fail_tip);
        }
    }

    /**
     * 从intent数据里获取DID
     */
    private void getDidFromIntent() {
        // The caller must supply extras holding "did". A null bundle would throw here.
        did = getIntent().getExtras().getString("did");
    }

    /**
     * 获取司机头像，如果请求异常的话，就用默认的头像作为头像
     * 
     * @param headUrl
     */
    private void getPhoto(String headUrl) {

        // For a null or empty URL the default head is set right away and nothing is fetched.
        if (TextUtils.isEmpty(headUrl)) { //如果URL为空的话 直接显示默认的头像
            driverInfoView.setDriverPhoto(BitmapFactory.decodeResource(getResources(), R.drawable.driver_head));
            return;
        }
        ImageFetcher.fetch(headUrl, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap icon) {
                Bitmap iconBitMap = null;
                // A null bitmap or one with zero height counts as a failed load and is replaced by
                // the default head.
                if ((icon == null) || (icon.getHeight() <= 0)) {
                    // 请求图标没有返回时，用默认的图标
                    iconBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.driver_head);
                } else {
                    iconBitMap = icon;
                }
                driverInfoView.setDriverPhoto(iconBitMap);
            }
        });
    }

    /**
     * 加载ActionBar
     */
    private void setTitleBar() {
        driverInfoView.setTitleBar(getString(R.string.ddrive_driver_info_title), mBackListener );
    }

    private OnClickListener mBackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            finish();
        }
    };

    private PullScrollView.OnRefreshLisener onRefreshLisener = new PullScrollView.OnRefreshLisener() {

        @Override
        public void onTurn() {
        }

        @Override
        public void onStart() {
            // The progress indicator appears when a pull starts and is hidden again in onRefresh.
            driverInfoView.showProgress();
        }

        @Override
        public void onRefresh() {
            driverInfoView.hideProgress();

            // When offline the refresh ends after hiding the progress, and the page number is not
            // advanced.
            if (!Utils.isNetworkConnected()) {
                return;
            }
            mRequestPageNo = mPageNo + 1;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.removeLoadingDialog();
        // Pairs with the registration in onCreate, so a result that comes while the page is
        // stopped is still delivered.
        EventManager.unRegistEventBus(this);
    }

    public void onEventMainThread(DriverDetailInfoEvent event) {
        // The loading dialog is removed for every event, even a null one, before the event is
        // checked.
        DialogHelper.removeLoadingDialog();
        if (event != null) {
            if (event.requestSuccess) {    //拉取司机信息成功
                if (event.detailInfo != null) {
                    driverInfoView.setDDriverPage(event.detailInfo);
                    getPhoto(event.detailInfo.headTitleUrl);
                }
            } else {    //走空界面逻辑
                // On failure the page gets null, and the empty URL makes getPhoto fall back to the
                // default head.
                driverInfoView.setDDriverPage(null);
                getPhoto("");
            }
        }

    }
}
