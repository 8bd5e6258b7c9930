/*
 * Shows the carpool companion's name, route, price tips and a notification inside a drawer that
 * opens shortly after inflation. updateInfoBar fills the texts from a TaxiOrderState and then
 * calls loadFriendIcon, which fetches the companion's head image. headImagLoadStatus and
 * lastHeadImgUrl let it skip a URL already requested and drop results for an outdated URL. The
 * other public methods show or hide the friend bar and the drawer.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.util.WindowUtil;
import com.didi.frame.driverinfo.DriverCirclePhoto;
import com.didi.taxi.model.TaxiOrderState;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.ImageUtil;

/**
 * 带朋友信息栏UI显示
 */
public class TaxiWaitForResponseFriendInfoView extends RelativeLayout {
    DrawerView drawerView;
    RichTextView tvCarPoolTips;
    RichTextView tvCarPoolNotification;
    RelativeLayout rlCarPoolNotification;
    DriverCirclePhoto ivCarpoolFriendIcon;
    TextView tvCarPoolFriendName;
    TextView tvStartPlace;
    TextView tvEndPlace;
    RelativeLayout friendInfoBar;
    
    /**
     * Load state of the head image; together with lastHeadImgUrl it decides whether a new fetch is
     * needed.
     */
    private static final int IMAGE_DOWNLOAD_UNSTARTED = 0;
    private static final int IMAGE_DOWNLOAD_STARTED = 1;
    private static final int IMAGE_DOWNLOAD_FINISHED = 2;
    private int headImagLoadStatus = IMAGE_DOWNLOAD_UNSTARTED;
    private String lastHeadImgUrl = "";

    public TaxiWaitForResponseFriendInfoView(Context context) {
        super(context);
        init();
    }

    public TaxiWaitForResponseFriendInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TaxiWaitForResponseFriendInfoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View friendInfoView = inflater.inflate(R.layout.taxi_wait_for_response_carpool_friend_info, this);
        ivCarpoolFriendIcon = (DriverCirclePhoto) friendInfoView.findViewById(R.id.carpool_friend_icon);
        tvCarPoolFriendName = (TextView) friendInfoView.findViewById(R.id.carpool_friend_name);
        tvStartPlace = (TextView) friendInfoView.findViewById(R.id.carpool_info_from);
        tvEndPlace = (TextView) friendInfoView.findViewById(R.id.carpool_info_to);
        tvCarPoolTips = (RichTextView) friendInfoView.findViewById(R.id.carpool_info_price_tips);
        tvCarPoolNotification = (RichTextView) friendInfoView.findViewById(R.id.carpool_notification_content);
        rlCarPoolNotification = (RelativeLayout) friendInfoView.findViewById(R.id.carpool_notification_content_rl);
        friendInfoBar = (RelativeLayout) friendInfoView.findViewById(R.id.friend_info);

        drawerView = (DrawerView) friendInfoView.findViewById(R.id.friend_info_drawer);
        // Opens the drawer 200 ms after inflation through the UI thread handler.
        showDrawerDelay(200);

        // Both address views are capped to the same width, scaled from friend_info_address_width.
        tvStartPlace.setMaxWidth((int) WindowUtil
                .computeScaledDimenByBalancedRatio(R.dimen.friend_info_address_width));
        tvEndPlace.setMaxWidth((int) WindowUtil
                .computeScaledDimenByBalancedRatio(R.dimen.friend_info_address_width));
    }
    
    private void loadFriendIcon(TaxiOrderState order) {
        if (order == null) {
            return;
        }

        if (order.mTripFriendInfo != null && !TextUtils.isEmpty(order.mTripFriendInfo.head_url)) {
            // A fetch is skipped only when one has already started or finished for this same URL;
            // a different URL always triggers a fetch. A fetch that never succeeds leaves the
            // status at started, so that URL is not requested again.
            if (headImagLoadStatus != IMAGE_DOWNLOAD_UNSTARTED) {
                if (lastHeadImgUrl.equals(order.mTripFriendInfo.head_url)) {
                    return;
                }
            }
            headImagLoadStatus = IMAGE_DOWNLOAD_STARTED;
            lastHeadImgUrl = order.mTripFriendInfo.head_url;
            final String headUrl = order.mTripFriendInfo.head_url;
            ImageFetcher.fetch(order.mTripFriendInfo.head_url, new ImageFetcher.ImageloadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The URL captured for this request must still be the latest one, so an
                    // earlier request finishing late cannot replace a newer image.
                    if (bitmap != null && headUrl.equals(lastHeadImgUrl)) {
                        ivCarpoolFriendIcon.setImageBitmap(bitmap);
                        headImagLoadStatus = IMAGE_DOWNLOAD_FINISHED;
                    }
                }
            }, ImageUtil.getDefaultOptions());
        }
    }

    /**
     * When set is true the drawer is also made invisible after closing; showDrawerDelay makes it
     * visible again.
     */
    public void closeDrawer(boolean set){
        if (drawerView != null){
            drawerView.close();
        }
        if (set){
            drawerView.setVisibility(View.INVISIBLE);
        }
    }
    
    public void disMissFriendInfoBar() {
        friendInfoBar.setVisibility(GONE);
    }

    public boolean isFriendBarShowing() {
        // isShown also requires this view and all its ancestors to be visible, so a visible bar
        // inside a hidden parent counts as not showing.
        if (friendInfoBar.getVisibility() == View.VISIBLE && isShown()) {
            return true;
        }
        return false;
    }

    public void showCarPoolOnlyTip() {
        disMissFriendInfoBar();
        tvCarPoolNotification.setText(ResourcesHelper.getString(R.string.carpool_only_tips));
    }

    public void showDrawerDelay(int time){
        // drawerView is checked when the task runs, time milliseconds later, and the drawer is
        // opened only if it exists then.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerView != null) {
                    drawerView.setVisibility(View.VISIBLE);
                    drawerView.open();
                }
            }
        }, time);
    }

    public void showFriendInfoBar() {
        friendInfoBar.setVisibility(VISIBLE);
    }

    public void updateInfoBar(TaxiOrderState orderState, boolean showFriendBar) {
        // The notification area is made visible whichever branch runs below.
        rlCarPoolNotification.setVisibility(VISIBLE);
        tvCarPoolNotification.setVisibility(VISIBLE);
        // This branch reads orderState.mTripFriendInfo directly, so it must be non-null when
        // showFriendBar is true.
        if (showFriendBar) {
            tvCarPoolFriendName.setText(orderState.mTripFriendInfo.nick);
            tvStartPlace.setText(orderState.mTripFriendInfo.from_name);
            tvEndPlace.setText(orderState.mTripFriendInfo.end_name);
            tvCarPoolTips.setText(orderState.mTripFriendInfo.content);
            tvCarPoolNotification.setText(orderState.trip_notice);
        } else if (!TextUtils.isEmpty(orderState.trip_friend_cancel_content)) {
            tvCarPoolNotification.setText(orderState.trip_friend_cancel_content);
        }
        // Runs for both branches; it returns early when the friend info or its head URL is
        // missing.
        loadFriendIcon(orderState);
    }
}
