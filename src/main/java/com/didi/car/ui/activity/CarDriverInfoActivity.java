/*
 * Shows a driver's profile with a paged list loaded by pull-to-refresh. onCreate builds the view,
 * reads the driver id from the intent and, when online, requests page 0, which fills the view and
 * starts fetching the driver's large photo. Each later pull requests the next page and appends its
 * items; an empty page ends loading with a toast.
 */
package com.didi.car.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.didi.car.model.CarDriverPage;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.component.CarDriverInfoView;
import com.didi.common.base.BaseActivity;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.PullScrollView;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class CarDriverInfoActivity extends BaseActivity {

    private String did = null;
    /**
     * Last page that returned items; starts at 0, the page requested in onCreate.
     */
    private int mPageNo = 0;
    /**
     * Page currently requested; copied into mPageNo only when it returns items.
     */
    private int mRequestPageNo = 0;
    private CarDriverInfoView driverInfoView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_driver_detail_show");
        driverInfoView = new CarDriverInfoView(this);
        setContentView(driverInfoView);
        setTitleBar();
        getDidFromIntent();
        driverInfoView.setOnRefreshListener(onRefreshLisener);
        // Offline, the view shows its empty state instead of sending a request.
        if (Utils.isNetworkConnected()) {
            DialogHelper.loadingDialog(CarDriverInfoActivity.this,
                    getString(R.string.driver_info_loading_txt), false, null);
            CarRequest.doGetDriverInfo(did, 0, new ResponseListener<CarDriverPage>() {

                @Override
                public void onFinish(CarDriverPage driverPage) {
                    driverInfoView.setCarDriverPage(driverPage);
                    getPhoto(driverPage.bigHeadUrl);
                }
            });
        } else {
            driverInfoView.showEmptyView();
            ToastHelper.showShortInfo(R.string.net_fail_tip);
        }
    }

    private void getDidFromIntent() {
        Bundle b = getIntent().getExtras();
        // The launching intent must carry extras, since the bundle is read without a check.
        did = b.getString("did");
        url = b.getString("url");
    }

    private void getPhoto(String headUrl) {
        // An empty photo URL, a null bitmap or one with zero height all fall back to the bundled
        // background drawable.
        if (TextUtil.isEmpty(headUrl)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_driverpage_bg);
            driverInfoView.setDriverPhoto(bitmap);
        } else {
            ImageFetcher.fetch(headUrl, new ImageFetcher.ImageloadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null && bitmap.getHeight() > 0) {
                        driverInfoView.setDriverPhoto(bitmap);
                    } else {
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.car_driverpage_bg);
                        driverInfoView.setDriverPhoto(b);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the loading dialog opened in onCreate if it is still showing.
        DialogHelper.removeLoadingDialog();
    }

    private void setTitleBar() {
        driverInfoView.setTitleBar(getString(R.string.car_driver_info_title), mBackListener);
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Plays the click sound before closing.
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
            driverInfoView.showProgress();
        }

        @Override
        public void onRefresh() {
            // The pull indicator is hidden as soon as the pull ends, before any request; offline
            // pulls are dropped silently.
            driverInfoView.hideProgress();
            if (!Utils.isNetworkConnected()) {
                return;
            }

            mRequestPageNo = mPageNo + 1;
            CarRequest.doGetDriverInfo(did, mRequestPageNo, new ResponseListener<CarDriverPage>() {

                @Override
                public void onFinish(CarDriverPage driverPage) {
                    // Example: after page 0 a pull requests page 1; if it has items mPageNo
                    // becomes 1 and the next pull asks for 2; if it is empty the toast appears,
                    // mPageNo stays 0 and the next pull asks for page 1 again.
                    if (driverPage.getList().size() > 0) {
                        mPageNo = mRequestPageNo;
                        driverInfoView.onCarDriverloadMore(driverPage.getList());
                    } else {
                        ToastHelper.showShortInfo(getString(R.string.comment_all_loaded));
                    }
                }
            });
        }
    };

}
