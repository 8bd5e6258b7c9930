/*
 * Drives a trip screen whose FlipperView switches between an info bar, a cost detail view and a
 * scrollable pay/evaluate layout, updating the shared title bar as the trip moves from driving to
 * paying, paid, cancelled and evaluated. Child views report back through the listener interfaces
 * this class implements, and most of those callbacks are forwarded unchanged to one external
 * CarWaitForResponseControllerListener, so setListener must run before any child can fire.
 * Red-envelope and share popups are opened only while mPopWin is null, and closePopWin or a
 * dismiss clears it. mIsMapShield makes the root clickable and the flipper half-transparent the
 * first time a pay, cancel or cost view appears. The footer tips are chosen from the current
 * order's pay result.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.didi.car.model.CarCancelTrip;
import com.didi.car.model.CarConsultInfo;
import com.didi.car.model.CarDriver;
import com.didi.car.model.CarOrder;
import com.didi.car.model.CarPayResult;
import com.didi.car.model.CarPayShare;
import com.didi.car.model.CarRedRecordInfo;
import com.didi.car.model.CarSNSConfig;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.car.model.CarVoucherInfo;
import com.didi.car.model.CarWxAgentPayStatus;
import com.didi.car.model.FeeDetail;
import com.didi.common.base.BaseLayout;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.SNSConfig;
import com.didi.common.ui.component.FlipperView;
import com.didi.common.ui.component.SimpleScrollView;
import com.didi.common.ui.component.scroll.ScrollableFrameLayout;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.taxi.ui.component.RedView;
import com.didi.taxi.ui.component.ShareView;
import com.garvidor.didi.psnger.R;

import java.util.regex.Matcher;

import net.tsz.afinal.annotation.view.ViewInject;

import com.didi.common.util.TextUtil;
import com.didi.common.handler.UiThreadHandler;

/**
 * 等待到达页面ViewController
 */
public class CarWaitForArrivalControllerView extends BaseLayout implements
        CarWaitForArrivalInfoBar.InfoListener,
        CarWaitForArrivalFooterBar.FooterListener,
        CarWaitForArrivalEvaluateView.EvaluateListener,
        CarWaitForArrivalCostDetailView.CostDetailListener,
        CarWaitForArrivalPaidView.PaidListener,
        CarTimeConsultView.TimeConsultListener,
        RedView.RedListener, ShareView.ShareListener{
    /**
     * The fields annotated with ViewInject are bound from the layout that onInitLayoutResId names,
     * and init dereferences them right after the super constructor returns, so they must already
     * be bound by then.
     */
    @ViewInject(id = R.id.car_wait_for_root_layout)
    private ViewGroup mRootLayout;
    @ViewInject(id = R.id.common_flipper_view)
    private FlipperView mFlipper;
    @ViewInject(id = R.id.car_wait_for_arrival_info_bar)
    private CarWaitForArrivalInfoBar mInfoBar;
    @ViewInject(id = R.id.car_wait_for_arrival_driver_bar)
    private CarWaitForArrivalDriverBar mDriverProfile;
    @ViewInject(id = R.id.car_wait_for_arrival_cancel_trip_view)
    private CarWaitForArrivalCancelTripView mCancelTripView;
    @ViewInject(id = R.id.car_wait_for_arrival_detail_view)
    private CarWaitForArrivalCostDetailView mCostDetailView;

    @ViewInject(id = R.id.car_wait_for_arrival_paid_view)
    private CarWaitForArrivalPaidView mPaidView;
    /**
     * The click attribute routes taps on the evaluate view to the public
     * onEvaluateViewClicked(View) method below.
     */
    @ViewInject(click = "onEvaluateViewClicked", id = R.id.car_wait_for_arrival_evaluate_view)
    private CarWaitForArrivalEvaluateView mEvaluateView;
    @ViewInject(id = R.id.car_wait_for_arrival_pay_evaluate_layout)
    private SimpleScrollView mScrollView;
    @ViewInject(id = R.id.car_wait_for_arrival_footer_bar)
    private CarWaitForArrivalFooterBar mFooterBar;

    private TitleBar mTitleBar;

    private CarTimeConsultView mConsultView;

    /**
     * Holds the popup this controller opened most recently, or null. showRedView, showShareView
     * and showShareTicketView open nothing while it is set, so a popup that stays open blocks
     * them.
     */
    private PopupWindow mPopWin;

    /**
     * Starts false and is set to true by the first of onPaySucceed, showCancelTripView or
     * showdCostDetailView. Nothing in this class resets it, so the root-clickable and
     * half-transparent background step runs once.
     */
    private boolean mIsMapShield;

    /**
     * Set only from outside through the setter. While it is true, onEvaluateStarClicked ignores
     * star taps.
     */
    private boolean flagEvaluateStarClicked = false;

    private CarWaitForResponseControllerListener mListener;

    /**
     * Empty by default. setCarShare uses it as the fallback tip text and falls back further to the
     * default share string when it is empty.
     */
    private String commonPushTipMessage = "";

    public CarWaitForArrivalControllerView(Context context) {
        super(context);
        init();
    }

    public CarWaitForArrivalControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarWaitForArrivalControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Hides the left title button and sets the right one to cancel trip, then registers this
     * controller as listener on the info bar, cost detail, evaluate, paid and footer views. The
     * evaluate view's tag stays false except during the scroll that onEvaluateStarClicked starts.
     */
    private void init() {
        mTitleBar = TitleBarHelper.getTitleBar();
        mTitleBar.hideLeft();
        setTitle(R.string.car_wait_for_arrival_title);
        setTitleRight(R.string.wait_for_arrival_cancel_trip_label);
        mInfoBar.setListener(this);
        mCostDetailView.setListener(this);
        mEvaluateView.setListener(this);
        mEvaluateView.setTag(false);
        mPaidView.setListener(this);

        mFooterBar.setListener(this);
        mFooterBar.setVisibility(View.VISIBLE);
    }

    private void setTitle(int res) {
        mTitleBar.setTitle(res);
    }

    private void setTitleRight(int resId) {
        // Each call installs a fresh click handler, but every handler goes to onTitleRightClicked,
        // so changing the label (cancel trip, complaint) leaves the external listener to decide
        // what the click means.
        mTitleBar.setRightText(resId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleRightClicked(v);
            }
        });
    }

    /**
     * Opens a non-focusable popup that fills the width, wraps its height and is anchored to the
     * bottom. It sets no dismiss listener, so mPopWin keeps pointing at it until closePopWin runs.
     */
    private void showOtherBottomView(View view) {
        PopupWindow popWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popWin.setOutsideTouchable(true);
        popWin.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        mPopWin = popWin;
    }

    private void showOtherView(View view, boolean focusable) {
        // A full-screen popup whose focusable flag also decides whether outside touches count.
        final PopupWindow popWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, focusable);
        popWin.setOutsideTouchable(focusable);
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the field only if it still refers to this window, so dismissing an older
                // popup cannot wipe the reference to a newer one.
                if (mPopWin == popWin) {
                    mPopWin = null;
                }
            }
        });
        popWin.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        mPopWin = popWin;
    }

    /**
     * Does nothing when no popup is recorded. Dismissing also fires the dismiss listener, which
     * finds the field already pointing here and nulls it as well.
     */
    public void closePopWin() {
        if (mPopWin != null) {
            mPopWin.dismiss();
            mPopWin = null;
        }
    }

    public String getCommonPushTipMessage() {
        return this.commonPushTipMessage;
    }

    public int getPayMentMode() {
        // Falls back to 0 when the cost detail view was never bound.
        if (mCostDetailView != null) {
            return mCostDetailView.getPayMentMode();
        }
        return 0;
    }

    /**
     * 生成带电话点击链接的SpannableString，未匹配到电话号码时返回null
     */
    public SpannableString getPhoneLinkify(String str) {
        // Only the first Patterns.PHONE match is used, and matches of 5 characters or fewer count
        // as no phone, so the method returns null.
        Matcher m = Patterns.PHONE.matcher(str);
        if (m.find()) {
            int start = m.start();
            int end = m.end();

            if (end - start > 5) {
                String result = m.group();
                // A space is inserted before the number, which shifts it one character right, and
                // so the span runs from start + 1 to end + 1. For example, with "Tel 1234567" the
                // match is 4..11, the new text is "Tel  1234567", and the span covers 5..12,
                // exactly the digits.
                SpannableString sp = new SpannableString(str.replace(result, " " + result));
                sp.setSpan(new PhoneSpan(result, mFlipper), start + 1, end + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }
        return null;
    }


    /**
     * Status 2 shows the refund row as not clickable with the select_pay_business_normal image,
     * status 1 shows it clickable with the arrow image, and any other value, including 0, hides
     * the row without touching the image.
     */
    public void handleRefundView(int refundStatus) {
        //显示退款
        if (2 == refundStatus) {
            //屏蔽申请退款
            mPaidView.showRefundLayout(View.VISIBLE, false);
            mPaidView.updateRefundImg(R.drawable.select_pay_business_normal);
        } else if (1 == refundStatus) {
            //可以点击申请退款
            mPaidView.showRefundLayout(View.VISIBLE, true);
            mPaidView.updateRefundImg(R.drawable.common_icon_arrow);
        } else {
            mPaidView.showRefundLayout(View.GONE, false);
        }
    }

    public void hideCancelTripView() {
        hide(mCancelTripView);
    }

    public void hideOpHomeTips() {
        hide(mFooterBar);
    }

    public void hideTitleLeft() {
        mTitleBar.hideLeft();
    }

    public boolean isFlagEvaluateStarClicked() {
        return flagEvaluateStarClicked;
    }

    public void onCancelTripConfirmed() {
        // Only the label changes. The click still goes to onTitleRightClicked.
        setTitleRight(R.string.complaint_name);
    }

    public void onConsultSubmitSucceed() {
        // Restores the cancel-trip label and closes the popup. The time-consult popup has no
        // dismiss listener, so this call is what frees mPopWin after it.
        setTitleRight(R.string.wait_for_arrival_cancel_trip_label);
        closePopWin();
    }

    @Override
    public void onCoseDetailInstructionClicked() {
        // This and the other pure forwarding callbacks dereference mListener without a check, so a
        // child event that arrives before setListener throws a NullPointerException.
        mListener.onCoseDetailInstructionClicked();
    }

    @Override
    public void onCostDetailCouponsClicked(String couponId) {
        mListener.onCostDetailCouponsClicked(couponId);
    }

    @Override
    public void onCostDetailPayClicked() {
        mListener.onCostDetailPayClicked();
    }

    public void onDriverLateBillingStarted() {
        setTitle(R.string.wait_for_arrival_title_late_billing);
    }

    @Override
    public void onEvaluateEditShown() {
        // Notifies the listener first, then hides the footer so it does not cover the evaluation
        // editor.
        mListener.onEvaluateEditShown();
        // 去掉底部提示栏
        hideOpHomeTips();
    }

    @Override
    public void onEvaluateFinishShown() {
        mListener.onEvaluateFinishShown();
    }

    @Override
    public void onEvaluateShown() {
        mListener.onEvaluateShown();
    }

    @Override
    public void onEvaluateStarClicked() {
        // Ignored while the scroll view is still moving or while the external flag is set, so
        // repeated taps cannot stack scrolls.
        if (!mScrollView.isScrolling() && !flagEvaluateStarClicked) {
            // A tag of true marks the evaluate view as being scrolled to the top. The scroll-end
            // listener resets it to false.
            mEvaluateView.setTag(true);
            mScrollView.moveChildToTop(R.id.car_wait_for_arrival_evaluate_view);
            mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

                @Override
                public void onScrollEnd(View view) {
                    // Removes itself on the first scroll end so it runs once, and only then opens
                    // the edit view. The external listener, by contrast, is told right away on the
                    // next call, before the scroll ends.
                    mScrollView.setScrollListener(null);
                    mEvaluateView.showEvaluateEditView();
                    mEvaluateView.setTag(false);
                }
            });
            mListener.onEvaluateStarClicked();
        }
    }

    @Override
    public void onEvaluateSubmitClicked(String orderId, int score, String reason, String remark) {
        mListener.onEvaluateSubmitClicked(orderId, score, reason, remark);
    }

    public void onEvaluateSubmitSuccessed() {
        // Marking the local order as evaluated (evaluateMark 1) is what later sends
        // onEvaluatingBackClicked down the home path.
        CarOrder carOrder = mEvaluateView.getOrder();
        if (carOrder != null) {
            carOrder.evaluateMark = 1;
        }
        mScrollView.moveBack();
        mEvaluateView.showEvaluatedView();
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View view) {
                // Scroll ends away from the top are ignored, so the footer tips return only once
                // moveBack has reached scrollY 0.
                if (mScrollView.getScrollY() != 0) {
                    return;
                }
                mScrollView.setScrollListener(null);
                showOpHomeTips();
            }
        });
    }

    public void onEvaluateViewClicked(View v) {
        // Acts only while the evaluate view reports it is evaluating. It notifies the listener and
        // then restores the plain evaluate view.
        if (mEvaluateView.isEvaluating()) {
            mListener.onEvaluatingViewClicked();
            mEvaluateView.showEvaluateView();
        }
    }

    public void onEvaluatingBackClicked() {
        CarOrder carOrder = mEvaluateView.getOrder();
        // When the order exists and is not yet evaluated, it scrolls back and restores the
        // evaluate view and footer once the scroll reaches the top. With no order, or one already
        // evaluated, the back tap is handled as a footer home click with a null view.
        if (carOrder != null && carOrder.evaluateMark != 1) {
            mScrollView.moveBack();
            mEvaluateView.showEvaluateView();
            mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

                @Override
                public void onScrollEnd(View view) {
                    if (mScrollView.getScrollY() != 0) {
                        return;
                    }
                    mScrollView.setScrollListener(null);
                    mEvaluateView.showEvaluateView();
                    showOpHomeTips();
                }
            });
        } else {
            mFooterBar.onHomeClicked(null);
        }
    }

    @Override
    public void onFooterArrivalClicked() {
        mListener.onFooterArrivalClicked();
    }

    @Override
    public void onFooterCloseClicked() {
        mListener.onFooterCloseClicked();
    }

    @Override
    public void onFooterFoundClicked() {
        mListener.onFooterFoundClicked();
    }

    @Override
    public void onFooterHomeClicked() {
        mListener.onFooterHomeClicked();
    }

    @Override
    public void onFooterOpClicked() {
        mListener.onFooterOpClicked();
    }

    @Override
    public void onFooterPayClicked() {
        mListener.onFooterPayClicked();
    }

    @Override
    public void onFooterQuestionClicked() {
        mListener.onFooterQuestionClicked();
    }

    @Override
    public void onInfoImageClicked(CarSNSConfig sns) {
        mListener.onInfoImageClicked(sns);
    }

    @Override
    public void onInfoTellClicked(CarSNSConfig sns) {
        mListener.onInfoTellClicked(sns);
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival;
    }

    @Override
    public void onItemTypeChecked(String type) {
        mListener.onItemTypeChecked(type);
    }

    @Override
    public void onPaidApplyRefund() {
        mListener.onPaidApplyRefund();
    }

    @Override
    public void onPaidCostDetailClicked() {
        mListener.onPaidCostDetailClicked();
    }

    @Override
    public void onPaidInvoiceClicked() {
        mListener.onPaidInvoiceClicked();
    }

    @Override
    public void onPaidPayClicked() {
        mListener.onPaidPayClicked();
    }

    public void onPaySucceed(CarOrder carOrder, String cancelText, String cancelSubText,
                             CarWxAgentPayStatus agentPayMark) {
        setTitle(R.string.wait_for_arrival_title_travel);
        // One-time map shield, shared with the cancel and cost-detail paths.
        if (!mIsMapShield) {
            mIsMapShield = true;
            mRootLayout.setClickable(true);
            mFlipper.setBackgroundColor(this.getResources().getColor(R.color.menu_bg_half_transparent));
        }

        // Switches the flipper to the pay/evaluate layout unless that layout is already showing.
        // In both branches, handleRefundView runs when feeDetail.carRefund is present and the
        // paid-success view is filled in. carOrder itself must not be null.
        if (mFlipper.getCurrentView() == null ||
                mFlipper.getCurrentView().getId() != R.id.car_wait_for_arrival_pay_evaluate_layout) {
            mFlipper.switchToChild(R.id.car_wait_for_arrival_pay_evaluate_layout);

            //退款
            if (null != carOrder.feeDetail
                    && null != carOrder.feeDetail.carRefund) {
                handleRefundView(carOrder.feeDetail.carRefund.refundStatus);
            }
            mPaidView.showPaidSuccessView(cancelText, cancelSubText, agentPayMark);
        } else if (mFlipper.getCurrentView().getId() == R.id.car_wait_for_arrival_pay_evaluate_layout) {
            //退款
            if (null != carOrder.feeDetail
                    && null != carOrder.feeDetail.carRefund) {
                handleRefundView(carOrder.feeDetail.carRefund.refundStatus);
            }

            mPaidView.showPaidSuccessView(cancelText, cancelSubText, agentPayMark);
        }

        // 支付完成后显示底部提示栏
        showOpHomeTips();
    }

    @Override
    public void onPayTypeItemClicked(int payType, int extType) {
        // The two ints are passed through unchanged. The listener interface names them payMode and
        // paySubMode.
        mListener.onPayTypeItemClicked(payType, extType);

    }

    public void onPayUpdateView(CarWxAgentPayStatus agentPayMark) {
        mPaidView.showPaidUpdateView(agentPayMark);
    }

    @Override
    public void onRedClicked(View v) {
        // Tapping the red-envelope popup closes it, which frees mPopWin for the next popup.
        closePopWin();
    }

    @Override
    public void onShareClicked(View v) {
        closePopWin();
    }

    public void onStartBilling() {
        setTitle(R.string.wait_for_arrival_title_driving);
    }

    @Override
    public void onTimeConsultNoClicked(View v) {
        mListener.onTimeConsultNoClicked(v);
    }

    @Override
    public void onTimeConsultYesClicked(View v) {
        mListener.onTimeConsultYesClicked(v);
    }

    public void onTitleLeftClicked(View v) {
        mListener.onTitleLeftClicked(v);
    }

    public void onTitleRightClicked(View v) {
        mListener.onTitleRightClicked(v);
    }

    public void setCarShare(String driverName, CarSNSConfig sns) {
        // Tip text priority: sns.detail when sns is available and detail is not empty, then
        // commonPushTipMessage, then the default share string. The available branch also hands the
        // SNS config to the info bar and opens the car drawer with the driver name instead of the
        // plain drawer.
        mFlipper.switchToChild(R.id.car_wait_for_arrival_info_bar);
        String pushTips = getCommonPushTipMessage();
        if (TextUtil.isEmpty(pushTips)) {
            pushTips = getResources().getString(R.string.default_share_content);
        }
        if (sns != null && sns.isAvailable()) {
            String pushTip = TextUtils.isEmpty(sns.detail) ? pushTips : sns.detail;

            mInfoBar.setSNSConfig(sns);
            mInfoBar.setContent(pushTip);
            mInfoBar.showCarDrawer(driverName);
        } else {
            mInfoBar.setContent(pushTips);
            mInfoBar.showDrawer(pushTips);
        }
    }

    /**
     * @param commonPushTipMessage 要设置tipmessage
     */
    public void setCommonPushTipMessage(String commonPushTipMessage) {
        this.commonPushTipMessage = commonPushTipMessage;
    }

    public void setDriver(CarDriver driver) {
        mDriverProfile.setDriver(driver);
    }

    public void setFlagEvaluateStarClicked(boolean flagEvaluateStarClicked) {
        this.flagEvaluateStarClicked = flagEvaluateStarClicked;
    }

    public void setFromHistory(boolean isHistoryOrder) {
        mDriverProfile.setFromHistory(isHistoryOrder);
    }

    public void setListener(CarWaitForResponseControllerListener listener) {
        mListener = listener;
    }

    public void setOrder(CarOrder carOrder) {
        mEvaluateView.setOrder(carOrder);
    }

    public void setShare(SNSConfig sns) {
        // Unlike setCarShare, this ignores commonPushTipMessage, and both branches use the plain
        // drawer. Only the text differs: sns.detail when it is usable, otherwise the default share
        // string.
        mFlipper.switchToChild(R.id.car_wait_for_arrival_info_bar);
        String pushTips = getResources().getString(R.string.default_share_content);
        if (sns != null && sns.isAvailable()) {
            String pushTip = TextUtils.isEmpty(sns.detail) ? pushTips : sns.detail;

            mInfoBar.setContent(pushTip);
            mInfoBar.showDrawer(pushTip);
        } else {
            mInfoBar.setContent(pushTips);
            mInfoBar.showDrawer(pushTips);
        }
    }

    public void setShare(String content) {
        // A null or empty content is ignored, and this overload never switches the flipper.
        if (!TextUtils.isEmpty(content)) {
            mInfoBar.setContent(content);
            mInfoBar.showDrawer(content);
        }
    }

    public void setTitle(String title) {
        mTitleBar.setTitle(title);
    }

    public void setTitleLeft() {
        // Shows a back arrow whose click is forwarded to the external listener through
        // onTitleLeftClicked.
        mTitleBar.showLeftBackDrawable(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleLeftClicked(v);
            }
        });
    }

    public void showCancelTripView(int type) {
        // Resolves the string resource and passes an empty subtext, so the single-text variant of
        // the cancel view is used.
        showCancelTripView(getResources().getString(type), "");
    }

    public void showCancelTripView(CarCancelTrip cancelTrip) {
        // Shows the pay/evaluate layout with only the cancel view and the home-tip footer, hiding
        // the paid and evaluate views, and applies the one-time map shield.
        setTitle(R.string.wait_for_arrival_title_travel);
        mRootLayout.setClickable(true);
        mCancelTripView.setCancelTrip(cancelTrip);
        mFlipper.switchToChild(R.id.car_wait_for_arrival_pay_evaluate_layout);
        show(mCancelTripView);
        showHomeTip();
        hide(mPaidView);
        hide(mEvaluateView);
        if (!mIsMapShield) {
            mIsMapShield = true;
            mRootLayout.setClickable(true);
            mFlipper.setBackgroundColor(this.getResources().getColor(R.color.menu_bg_half_transparent));
        }
    }

    public void showCancelTripView(String cancelText, String cancelSubText) {
        setTitle(R.string.wait_for_arrival_title_travel);
        mRootLayout.setClickable(true);
        // An empty or null subtext selects the one-argument setCancelTripText, otherwise both
        // lines are set.
        if (TextUtil.isEmpty(cancelSubText)) {
            mCancelTripView.setCancelTripText(cancelText);
        } else {
            mCancelTripView.setCancelTripText(cancelText, cancelSubText);
        }
        mFlipper.switchToChild(R.id.car_wait_for_arrival_pay_evaluate_layout);
        show(mCancelTripView);
        showHomeTip();
        hide(mPaidView);
        hide(mEvaluateView);
        if (!mIsMapShield) {
            mIsMapShield = true;
            mRootLayout.setClickable(true);
            mFlipper.setBackgroundColor(this.getResources().getColor(R.color.menu_bg_half_transparent));
        }
    }

    public void showCostDetailView(CarVoucherInfo voucherInfo) {
        mCostDetailView.updateCarOrderTotalCount(voucherInfo);
    }

    public void showDrawerView(String text) {
        // Fills the drawer before switching the flipper, so the info bar is current when it
        // becomes visible.
        mInfoBar.setContent(text);
        mInfoBar.showDrawer(text);
        mFlipper.switchToChild(R.id.car_wait_for_arrival_info_bar);
    }

    public void showHomeTip() {
        // Makes the footer visible with the food and game areas hidden and the home entry enabled.
        show(mFooterBar);
        mFooterBar.hideFoodArea();
        mFooterBar.hideGameArea();
        mFooterBar.setHomeEnable(true);
        mFooterBar.showHomeTip();
    }

    public void showOpHomeTips() {
        mFooterBar.hideFoodArea();
        mFooterBar.hideGameArea();
        show(mFooterBar);
        // Casts the order that OrderHelper returns for the current business and reads payResult
        // from it without a null check, so a current car order must exist.
        CarOrder curCarOrder = (CarOrder) OrderHelper.getSendableByBusiness(OrderHelper.getBusiness());
        //根据支付结果中的优惠券信息决定底部提示
        CarPayResult payResult = curCarOrder.payResult;
        if (null != payResult) {
            CarShareCouponInfo opInfo = payResult.couponInfo;
            if (null != opInfo) {
                // 小粉条开启   或者   大粉条开启
                if ((1 == opInfo.type && 1 == opInfo.pinkOpen)
                        || (2 == opInfo.type && 1 == opInfo.displayCoupon)) {
                    mFooterBar.enableOpShareCouponHomeTips(opInfo.type);
                    mFooterBar.showOpShareCouponHomeTips();
                    mFooterBar.setOpEnable(false);
                } else {
                    mFooterBar.enableOpHomeTips();
                    mFooterBar.showOpHomeTips();
                }

                // When isDonate is 1, the bottom tip shows the donation logo and the text "title
                // content", joined by one space. Otherwise the bottom tip is turned off.
                if (1 == opInfo.isDonate) {
                    mFooterBar.setBottomTipEnable(true);
                    StringBuilder sb = new StringBuilder();
                    sb.append(opInfo.getDonateTitle()).append(" ").append(opInfo.getDonateContent());
                    mFooterBar.updateBottomEventsTip(opInfo.getDonateLogoUrl(), sb.toString());
                } else {
                    mFooterBar.setBottomTipEnable(false);
                }
            } else {
                mFooterBar.enableOpHomeTips();
                mFooterBar.showOpHomeTips();
                mFooterBar.setBottomTipEnable(false);
            }
        } else {
            mFooterBar.enableOpHomeTips();
            mFooterBar.showOpHomeTips();
            mFooterBar.setBottomTipEnable(false);
        }
    }

    public void showPaidCancelTripView(int cancelText, String cancelSubText,
                                       String cancelSummary) {
        // Resolves the resource text and delegates to the String overload.
        showPaidCancelTripView(getResources()
                .getString(cancelText), cancelSubText, cancelSummary);
    }

    public void showPaidCancelTripView(String cancelText, String cancelSubText,
                                       String cancelSummary) {
        // cancelSubText is not used for the cancel view here. It becomes the first line of the
        // paid view instead. show(mPaidView) must come after showCancelTripView, which hides the
        // paid view.
        showCancelTripView(cancelText, "");
        mPaidView.showPaidSuccessView(cancelSubText, cancelSummary, null);
        show(mPaidView);
    }

    public void showPaidCancelTripView(String cancelText, String cancelSubText,
                                       String cancelSummary, String cancelQuestion) {
        // Here the subtext stays on the cancel view, and the summary and question go to the paid
        // view. The paid view is again shown after showCancelTripView has hidden it.
        showCancelTripView(cancelText, cancelSubText);
        mPaidView.showPaidSuccessView(cancelSummary, cancelQuestion, null);
        show(mPaidView);
    }

    public void showPhoneDrawerView(String text) {
        // The converted text is stored as the mobile message as it is. The drawer gets a clickable
        // span when getPhoneLinkify finds a number longer than 5 characters, and the plain text
        // otherwise.
        String showText = com.didi.common.util.TextUtil.ToDBC(text);
        mInfoBar.setMobileMsg(showText);
        SpannableString sp = getPhoneLinkify(showText);

        if (sp == null) {
            mInfoBar.showDrawer(showText);
        } else {
            mInfoBar.showDrawer(sp);
        }

        mFlipper.switchToChild(R.id.car_wait_for_arrival_info_bar);
    }

    /**
     * 显示红包视图
     *
     * @param redInfo
     */
    public void showRedView(CarRedRecordInfo redInfo) {
        LogUtil.d("CarWait showRedView:" + redInfo + " mPopWin:" + mPopWin);
        TraceDebugLog.debugLog("CarWait showRedView:" + redInfo + " mPopWin:" + mPopWin);
        // Opens nothing when redInfo is null or another popup is still recorded. The popup is
        // focusable and full screen, and because this controller is the RedListener, a tap on it
        // closes it.
        if (redInfo != null && mPopWin == null) {
            RedView redView = new RedView(this.getContext());
            redView.setListener(this);
            redView.setRedInfo(redInfo);
            WindowUtil.resizeRecursively(redView);
            showOtherView(redView, true);
        }
    }

    /**
     * 显示车券分享
     */
    public void showShareTicketView(CarShareCouponInfo shareTicket) {
        // Opens under the same gate as the red popup: the coupon info must be non-null and no
        // popup recorded. Unlike the other two, it logs nothing.
        if (null != shareTicket && mPopWin == null) {
            ShareView shareView = new ShareView(getContext());
            shareView.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
            shareView.setListener(this);
            shareView.setShare(shareTicket);
            WindowUtil.resizeRecursively(shareView);
            showOtherView(shareView, true);
        }

    }

    /**
     * 显示分享数据
     */
    public void showShareView(CarPayShare payShare) {
        LogUtil.d("CarWait showShareView:" + payShare + " mPopWin:" + mPopWin);
        TraceDebugLog.debugLog("CarWait showShareView:" + payShare + " mPopWin:" + mPopWin);
        // Like showShareTicketView, but it fills the share view from a CarPayShare and the
        // context. onShareClicked closes it.
        if (payShare != null && mPopWin == null) {
            ShareView shareView = new ShareView(getContext());
            shareView.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
            shareView.setListener(this);
            shareView.setShare(payShare, getContext());
            WindowUtil.resizeRecursively(shareView);
            showOtherView(shareView, true);
        }
    }

    public void showTimeConsultView(CarConsultInfo consultInfo) {
        // A null info changes nothing. Otherwise the right title button is hidden, the system tips
        // go to a bottom popup and the driver tips go to the info drawer.
        if (consultInfo == null) {
            return;
        }
        mTitleBar.hideRight();
        CarTimeConsultView consultView = new CarTimeConsultView(this.getContext());
        consultView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        consultView.setListener(this);
        consultView.setConsultInfo(consultInfo.systemTips);
        WindowUtil.resizeRecursively(consultView);
        // This path does not check mPopWin first and records the new bottom popup over any earlier
        // one.
        showOtherBottomView(consultView);
        showDrawerView(consultInfo.driverTips);
        // Kept for updateTimeConsultView, which must not be called before this method has run.
        mConsultView = consultView;
        mListener.onTimeConsultViewShown();
    }

    public void showdCostDetailView(FeeDetail feeDetail, boolean isDriverLateBilling, CarVoucherInfo voucherInfo) {
        setTitle(R.string.wait_for_arrival_title_pay);
        // The footer is hidden at once, but the flipper switch and the listener callback come 500
        // ms later on the UI thread. A switch made by another call within that window is
        // overridden when the delayed task runs.
        mFooterBar.setVisibility(View.GONE);
        mCostDetailView.setCarOrderTotalCount(feeDetail, isDriverLateBilling, voucherInfo);
        if (!mIsMapShield) {
            mIsMapShield = true;
            mRootLayout.setClickable(true);
            mFlipper.setBackgroundColor(this.getResources().getColor(R.color.menu_bg_half_transparent));
        }
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlipper.switchToChild(R.id.car_wait_for_arrival_detail_view);
                mListener.onCostDetailViewShown();
            }
        }, 500);
    }

    public void updateCostDetailView(CarVoucherInfo voucherInfo, FeeDetail feeDetail, boolean isDriverLateBilling, boolean canUseServiceHall) {
        mCostDetailView.updateCarOrderTotalCount(voucherInfo, feeDetail, isDriverLateBilling, canUseServiceHall);
    }

    public void updateTimeConsultView(int minutes) {
        // Any nonzero value, negatives included, shows the minutes tip. For example, 5 formats
        // consult_tip_time with "5". Zero shows the consult-cancel tip instead.
        if (minutes != 0) {
            mConsultView.setConsultInfo(ResourcesHelper.getString(R.string
                    .consult_tip_time, String.valueOf(minutes)));
        } else {
            mConsultView.setConsultInfo(ResourcesHelper.getString(R.string
                    .consult_cancel_tip));
        }
    }

    /**
     * Extends every child listener interface this controller implements, so one object receives
     * all forwarded child events plus the controller's own events: cost detail shown after its
     * delay, evaluating view clicked, time consult shown, and the title left and right clicks.
     */
    public interface CarWaitForResponseControllerListener
            extends CarWaitForArrivalInfoBar.InfoListener,
            CarWaitForArrivalFooterBar.FooterListener,
            CarWaitForArrivalEvaluateView.EvaluateListener,
            CarWaitForArrivalCostDetailView.CostDetailListener,
            CarWaitForArrivalPaidView.PaidListener,
            CarTimeConsultView.TimeConsultListener {
        public void onCostDetailViewShown();

        public void onEvaluatingViewClicked();

        @Override
        public void onPayTypeItemClicked(int payMode, int paySubMode);

        public void onTimeConsultViewShown();

        public void onTitleLeftClicked(View v);

        public void onTitleRightClicked(View v);
    }

}
