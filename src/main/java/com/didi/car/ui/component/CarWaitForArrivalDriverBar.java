/*
 * Shows the assigned driver's profile card (avatar, name, rating, order count, car type and plate)
 * and handles taps on its phone icon and avatar. setDriver fills the views and stores the driver
 * id, phone, avatar url and timeout flag in fields that call, the expired-number dialog's listener
 * and redirect read later, so it must run before those handlers have data. Tapping the phone opens
 * the system dialer with the driver's number. Once the number has timed out, it swaps in the
 * service phone from Preferences and first shows a two-button dialog, whose submit dials that
 * number and reports the contact. Tapping the avatar opens a driver-info screen with the id and
 * url.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.car.model.CarDriver;
import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.car.ui.activity.CarDriverInfoActivity;
import com.didi.common.base.BaseLayout;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.driverinfo.DriverCirclePhoto;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.activity.TaxiDriverInfoActivity;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.ImageView;
import x.RelativeLayout;

/**
 * <h1>
 * 司机信息
 * </h1>
 *
 */
public class CarWaitForArrivalDriverBar extends BaseLayout {

    /**
     * Driver id from setDriver; sent with communicateService and passed as the "did" extra in
     * redirect.
     */
    private String mDid;
    /**
     * Number to dial: the driver's phone after setDriver, replaced by the service phone inside
     * call when timeout is set.
     */
    private String mPhone;
    private CallListener callListener;
    /**
     * Copied from driver.timeout; picks the grey phone icons and makes call show the dialog
     * instead of dialing directly.
     */
    private boolean timeout = false;
    private String url;
    private CarOrder carOrder;
    /**
     * Kept from the constructor because the expired-number dialog is built with it.
     */
    private Context context;
    private boolean isFromHistory = false;
    /**
     * Each annotated field is bound to the view with that id from the layout; a click attribute
     * names the method run on tap (redirect for the avatar, call for the phone icon).
     */
    @ViewInject(id = R.id.driver_profile_layout)
    private RelativeLayout mDriverLayout;

    @ViewInject(click = "redirect", id = R.id.driver_profile_avatar)
    private DriverCirclePhoto mImgAvatar;

    @ViewInject(id = R.id.driver_profile_name)
    private TextView mTxtName;

    @ViewInject(id = R.id.driver_profile_grade_ratingbar)
    private CarDriverBarHalfStarView mRatingBar;

    @ViewInject(id = R.id.driver_profile_grade_value)
    private TextView mGradeValue;

    @ViewInject(id = R.id.driver_profile_order_count)
    private TextView mTxtOrderCount;

    @ViewInject(id = R.id.driver_profile_plateboard)
    private TextView mTxtPlateboard;

    @ViewInject(id = R.id.driver_profile_company)
    private TextView mTxtCompany;

    @ViewInject(click = "call", id = R.id.driver_profile_phone)
    private ImageView mImgBtnPhone;

    @ViewInject(id = R.id.driver_profile_avatar_frame)
    private ImageView mImgAvaBG;

    public interface CallListener {
        public void callBack(String phone);
    }

    /**
     * All three constructors store the context and then run init, which makes the whole bar
     * clickable.
     */
    public CarWaitForArrivalDriverBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CarWaitForArrivalDriverBar(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public CarWaitForArrivalDriverBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    protected void onInit() {
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_driver_bar;
    }

    private void init() {
        setClickable(true);
    }

    /**
     * An empty url leaves the avatar as it is; a null bitmap or one with zero height is ignored
     * too.
     */
    private void getDriverPhoto(String url) {
        if (TextUtil.isEmpty(url)) {
            return;
        }

        ImageFetcher.fetch(url, new ImageFetcher.ImageloadCallback() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                if (bitmap != null && bitmap.getHeight() > 0) {
                    // The bitmap is set on the avatar through UiThreadHandler one second after
                    // loading succeeds.
                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImgAvatar.setImageBitmap(bitmap);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Float.toString gives the shown text, e.g. 4.5 becomes "4.5" and 5 becomes "5.0"; the same
     * value drives the half-star bar.
     */
    private void showGrade(float level) {
        mGradeValue.setText(Float.toString(level));

        mRatingBar.setLevel(level);
    }

    public void setFromHistory(boolean isFromHistory) {
        LogUtil.d("setFromHistory :" + isFromHistory);
        this.isFromHistory = isFromHistory;
    }

    /**
     * driver must be non-null; every field it feeds is overwritten, so calling it again fully
     * switches to another driver.
     */
    public void setDriver(CarDriver driver) {
        mDid = driver.did;
        mPhone = driver.phone;

        url = driver.avatarUrl;
        getDriverPhoto(driver.avatarUrl);

        mTxtName.setText(driver.name);
        showGrade(driver.level);
        // orderCount + "" turns the count into the string argument of the format resource, e.g.
        // 120 becomes "120".
        mTxtOrderCount.setText(getContext().getString(
                R.string.driver_profile_order_count, driver.orderCount + ""));
        mTxtCompany.setText(driver.carType);
        mTxtPlateboard.setText(driver.card);
        timeout = driver.timeout;

        // On Christmas day the card gets a wreath background and the avatar frame is shown;
        // otherwise there is a plain background and the frame is removed from layout.
        if (Utils.isInChristmasDay()) {
            mDriverLayout.setBackgroundResource(R.drawable.driver_bg_wreath);
            mImgAvaBG.setVisibility(VISIBLE);
        } else {
            mDriverLayout
                    .setBackgroundResource(R.color.driver_profile_content_bg);
            mImgAvaBG.setVisibility(GONE);
        }

        // Icon table: timeout selects the grey pair and protectStatus 1 selects the protect
        // variant, e.g. timeout false with protectStatus 1 gives phone_btn_protect, and timeout
        // true with protectStatus 0 gives phone_btn_gray.
        int resId = 0;
        if (driver.timeout) {
            if (driver.protectStatus == 1) {
                resId = R.drawable.phone_btn_gray_unprotect;
            } else {
                resId = R.drawable.phone_btn_gray;
            }
        } else {
            if (driver.protectStatus == 1) {
                resId = R.drawable.phone_btn_protect;
            } else {
                resId = R.drawable.phone_btn_normal;
            }
        }

        mImgBtnPhone.setBackgroundResource(resId);

    }


    /**
     * The click sound plays on every tap, but an empty mPhone stops here even when timeout is set,
     * so no dialog appears without a driver number.
     */
    public void call(View view) {
        DidiApp.getInstance().playSound(R.raw.sfx_click);
        if (TextUtil.isEmpty(mPhone)) {
            return;
        }

        if (timeout) {

            Preferences pre = Preferences.getInstance();
            mPhone = pre.getServicePhone();

            expiredDialog();

        } else {
            actionCall(mPhone);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; the
     * dial is then logged against the current order id.
     */
    private void actionCall(String phone) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        MainActivity.getActivity().startActivity(intent);

        TaxiRequest.sendOnlineLog(OrderHelper.getOid(), phone);

    }

    private void expiredDialog() {
        DialogHelper syn = new DialogHelper(context);
        syn.setIconType(CommonDialog.IconType.INFO);
        syn.setTitleContent(ResourcesHelper.getString(R.string.expired_phone_title),
                ResourcesHelper.getString(R.string.expired_phone_content));
        syn.setButtonType(CommonDialog.ButtonType.TWO);
        syn.setSubmitBtnText(ResourcesHelper.getString(R.string.connect_custom_service));
        syn.setCancelBtnText(ResourcesHelper.getString(R.string.close));
        syn.setListener(listener);
        syn.show();

    }

    /**
     * submit dials mPhone, which call has already replaced with the service phone, then reports
     * the contact with an order id defaulted to "" when none is set, and adds a trace entry
     * prefixed by the business string.
     */
    DialogHelper.DialogHelperListener listener = new DialogHelper.DialogHelperListener() {

        @Override
        public void submit() {
            super.submit();

            actionCall(mPhone);

            String oid = OrderHelper.getOid() == null ? "" : OrderHelper.getOid();

            CarRequest.communicateService(oid, mDid);

            TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "dgxtelptkf_ck");

        }
    };

    /**
     * Passes both driver-info activity classes and the did and url extras to
     * UiHelper.jumpActivity; both extras are null until setDriver has run.
     */
    public void redirect(View view) {
        UiHelper.jumpActivity(MainActivity.getActivity(),
                TaxiDriverInfoActivity.class, CarDriverInfoActivity.class,
                "did", mDid, "url", url);
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }
}
