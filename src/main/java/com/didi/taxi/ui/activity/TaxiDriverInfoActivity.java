/*
 * Loads a taxi driver's profile and passenger reviews from the server, then pages in more reviews
 * on pull-to-refresh. onCreate reads the driver id and photo URL from the intent extras. It starts
 * the photo fetch and requests review page 0 behind a loading dialog. Each pull requests the next
 * page. mPageNo and mRequestPageNo together track the last page loaded and the page in flight, so
 * only one paging request runs at a time. A failed or empty page rolls the pending number back.
 */
package com.didi.taxi.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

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
import com.didi.frame.driverinfo.DriverInfoView;
import com.didi.taxi.model.TaxiDriverPage;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;

/**
 * 出租车司机主页：司机信息和乘客评价，下拉加载下一页评价
 */
public class TaxiDriverInfoActivity extends BaseActivity {

    /**
     * did and url come from the intent extras "did" and "url". Both stay null when the activity is
     * started without extras.
     */
    private String did = null;
    private String url = null;
    /**
     * mPageNo is the highest review page loaded so far. mRequestPageNo is the page last asked for.
     * The two are equal when nothing is pending, and mRequestPageNo is one higher while a request
     * is in flight.
     */
    private int mPageNo = 0;
    private int mRequestPageNo = 0;
    private DriverInfoView driverInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceLog.addLog("taxi_driver_detail_show");
        driverInfoView = new DriverInfoView(this);
        setContentView(driverInfoView);
        driverInfoView.setTitleBar(getString(R.string.taxi_driver_info_title), mBackListener);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            did = b.getString("did");
            url = b.getString("url");
        }
        driverInfoView.setOnRefreshListener(onRefreshLisener);
        getPhoto(url);
        // Without a network, page 0 is never requested. The empty view and a toast take its place.
        if (Utils.isNetworkConnected()) {
            DialogHelper.loadingDialog(this, getString(R.string.driver_info_loading_txt), false, null);
            TaxiRequest.doGetDriverInfo(did, 0, new ResponseListener<TaxiDriverPage>() {

                @Override
                public void onFinish(TaxiDriverPage driverPage) {
                    DialogHelper.removeLoadingDialog();
                    // An unavailable page shows the empty view rather than partial driver data.
                    if (driverPage.isAvailable()) {
                        driverInfoView.setTaxiDriverPage(driverPage);
                    } else {
                        driverInfoView.showEmptyView();
                    }
                }
            });
        } else {
            driverInfoView.showEmptyView();
            ToastHelper.showShortInfo(R.string.net_fail_tip);
        }
    }

    /**
     * Fetches the photo asynchronously and does nothing for an empty URL. A null bitmap or one
     * with zero height is ignored, so the view keeps whatever photo it already had.
     */
    private void getPhoto(String headUrl) {
        if (TextUtil.isEmpty(headUrl)) {
            return;
        }
        ImageFetcher.fetch(headUrl, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null && bitmap.getHeight() > 0) {
                    driverInfoView.setDriverPhoto(bitmap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the loading dialog in case the activity closes before the first page answers.
        DialogHelper.removeLoadingDialog();
    }

    private View.OnClickListener mBackListener = new View.OnClickListener() {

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
            driverInfoView.showProgress();
        }

        @Override
        public void onRefresh() {
            // The progress indicator is hidden as soon as the pull ends, whether or not a request
            // follows.
            driverInfoView.hideProgress();
            if (!Utils.isNetworkConnected()) {
                return;
            }
            // A request is still in flight, so further pulls are ignored. Example: after page 2
            // loads, mPageNo is 2. A pull sets mRequestPageNo to 3, and a second pull before the
            // answer sees 3 > 2 and returns.
            if (mRequestPageNo > mPageNo) {
                return;
            }
            mRequestPageNo = mPageNo + 1;
            TaxiRequest.doGetDriverInfo(did, mRequestPageNo, new ResponseListener<TaxiDriverPage>() {

                @Override
                public void onFinish(TaxiDriverPage driverPage) {
                    // There are three outcomes. A failure rolls mRequestPageNo back, so the next
                    // pull retries the same page. A non-empty list commits mPageNo and appends the
                    // reviews. An empty list also rolls back and reports that all reviews are
                    // loaded.
                    if (!driverPage.isAvailable()) {
                        mRequestPageNo = mPageNo;
                        ToastHelper.showShortInfo(R.string.net_fail_tip);
                    } else if (driverPage.getList().size() > 0) {
                        mPageNo = mRequestPageNo;
                        driverInfoView.onTaxiDriverloadMore(driverPage.getList());
                    } else {
                        mRequestPageNo = mPageNo;
                        ToastHelper.showShortInfo(getString(R.string.comment_all_loaded));
                    }
                }
            });
        }
    };
}
