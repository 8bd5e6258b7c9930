/*
 * Drives the screen for a driving-service order through waiting, billing, payment, cancellation
 * and evaluation, all inside one inflated layout. init() registers this view as the listener of
 * its child bars and panels, and most of their callbacks are forwarded unchanged to a single
 * DDriveControllerListener. The show* methods move a FlipperView between the info bar, the
 * pay/evaluate panel and the cost detail panel, and they relabel the title bar obtained from
 * TitleBarHelper. Share popups go through one PopupWindow held in mPopWin. Call setListener before
 * any user interaction, because most forwarders dereference mListener without a null check.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.didi.car.model.CarPayShare;
import com.didi.car.model.CarSNSConfig;
import com.didi.car.model.CarShareCouponInfo;
import com.didi.car.ui.component.CarTimeConsultView;
import com.didi.car.ui.component.CarWaitForArrivalFooterBar;
import com.didi.car.ui.component.CarWaitForArrivalInfoBar;
import com.didi.car.ui.component.CarWaitForArrivalPaidView;
import com.didi.car.ui.component.PhoneSpan;
import com.didi.common.base.BaseLayout;
import com.didi.common.ui.component.FlipperView;
import com.didi.common.ui.component.SimpleScrollView;
import com.didi.common.ui.component.scroll.ScrollableFrameLayout;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.model.OrderState;
import com.didi.ddrive.net.http.response.DriverBriefInfo;
import com.didi.ddrive.net.http.response.OrderBill;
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
 * Implementing each child view's listener interface lets init() register this one object with all
 * of them, so every child event passes through here before it reaches mListener.
 */
public class DDriverWaitForArrivalControllerView extends BaseLayout
implements CarWaitForArrivalInfoBar.InfoListener, CarWaitForArrivalFooterBar.FooterListener,
		   DDriveCostDetailView.CostDetailListener, DDrivePayedView.PayedListener,
		   CarTimeConsultView.TimeConsultListener, RedView.RedListener, SingleSelectionListView.OnSelectListener,
		   ShareView.ShareListener, DDriveWaitForArrivalEvaluateView.EvaluateListener {

    @ViewInject(id = R.id.car_wait_for_root_layout)
    private ViewGroup mRootLayout;
    /**
     * Comes from TitleBarHelper rather than from this layout's injected views, so every setTitle
     * and setTitleRight call changes that bar and not a child of this view.
     */
    private TitleBar mTitleBar;

    @ViewInject(id = R.id.common_flipper_view)
    private FlipperView mFlipper;
    @ViewInject(id = R.id.driver_bar)
    private DDriveWaitForArrivalDriverBar mDriverProfile;
    @ViewInject(id = R.id.pay_evaluate_layout)
    private SimpleScrollView mScrollView;
    @ViewInject(id = R.id.info_bar)
    private CarWaitForArrivalInfoBar mInfoBar;
    @ViewInject(click = "onEvaluateViewClicked", id = R.id.evaluate_view)
    private DDriveWaitForArrivalEvaluateView mEvaluateView;
    @ViewInject(id = R.id.footer_bar)
    private CarWaitForArrivalFooterBar mFooterBar;
    @ViewInject(id = R.id.cancel_trip_view)
    private DDriveCancelView mCancelTripView;
    @ViewInject(id = R.id.detail_view)
    private DDriveCostDetailView mCostDetailView;
    @ViewInject(id = R.id.payed_view)
    private DDrivePayedView mPaidView;
    private CarTimeConsultView mConsultView;

    /**
     * Becomes true the first time the cancel, paid or cost detail panel is shown. That first time,
     * the root is made clickable and the flipper gets a half-transparent background. Nothing in
     * this class sets it back to false.
     */
    private boolean mIsMapShield;
    /**
     * Set only by showPayedView. refreshOpHomeTips redraws the footer tips only once this is true.
     */
    private boolean mHasShowPayedView;
    /**
     * While true, onEvaluateStarClicked ignores taps. It changes only through the public setter.
     */
    private boolean flagEvaluateStarClicked = false;

    /**
     * Chooses which branch showOpHomeTips takes. Set by showPayedView and refreshOpHomeTips.
     */
    private boolean mIsShareAvailable;
    /**
     * Only stored and returned here. It starts as an empty string rather than null.
     */
    private String commonPushTipMessage = "";

    /**
     * Only the three onEvaluate*Shown forwarders check this for null. Every other forwarder, and
     * the delayed task in showCostDetailView, calls it directly.
     */
    private DDriveControllerListener mListener;

    /**
     * Collects the child-view listener callbacks in one interface, adding title-bar taps and
     * notices that the cost detail or time consult panel has been shown.
     */
    public static interface DDriveControllerListener
	    extends CarWaitForArrivalInfoBar.InfoListener, CarWaitForArrivalFooterBar.FooterListener,
	    DDriveWaitForArrivalEvaluateView.EvaluateListener, DDriveCostDetailView.CostDetailListener,
	    CarWaitForArrivalPaidView.PaidListener, CarTimeConsultView.TimeConsultListener,
	    SingleSelectionListView.OnSelectListener {
	void onEvaluatingViewClicked();
	void onTitleLeftClicked(View view);
	void onTitleRightClicked(View view);
	void onCostDetailViewShown();
	void onTimeConsultViewShown();
    }

    /**
     * Each constructor calls init() after the super constructor, so the shared title bar and the
     * child listeners are set up however the view is created.
     */
    public DDriverWaitForArrivalControllerView(Context context) {
	super(context);
	init();
    }

    public DDriverWaitForArrivalControllerView(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public DDriverWaitForArrivalControllerView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }

    /**
     * Runs right after the super constructor and uses the injected child views at once, so those
     * fields must already be filled when BaseLayout's constructor returns.
     */
    private void init() {
	mTitleBar = TitleBarHelper.getTitleBar();
	setTitle(R.string.driver_wait_for_arrival_title);
	setTitleRight(R.string.driver_wait_for_arrival_cancel_trip_label);

	mInfoBar.setIcon(R.drawable.didi_daijia);
	mInfoBar.setListener(this);
	mCostDetailView.setListener(this);
	mEvaluateView.setListener(this);
	// The evaluate view's tag acts as a flag. It is true only while onEvaluateStarClicked is
	// scrolling that view to the top, and false otherwise.
	mEvaluateView.setTag(false);
	mPaidView.setListener(this);
	mFooterBar.setListener(this);
	// Visible at the start. showCostDetailView sets it to GONE, and showHomeTip or showOpHomeTips
	// bring it back.
	mFooterBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected int onInitLayoutResId() {
	return R.layout.ddrive_wait_for_arrival;
    }

    public void setListener(DDriveControllerListener listener) {
	mListener = listener;
    }

    public void setOrder(DDriveOrder order) {
	mEvaluateView.setOrder(order);
    }

    public void setDriver(DriverBriefInfo driver) {
	mDriverProfile.setDriver(driver);
    }

    /**
     * A null or empty share leaves the info bar unchanged.
     */
    public void setShare(String share) {
	if (!TextUtils.isEmpty(share)) {
	    mInfoBar.setContent(share);
	    mInfoBar.showDrawer(share);
	}
    }

    public void setFromHistory(boolean fromHistory) {
	mDriverProfile.setFromHistory(fromHistory);
    }

    public void setTripCancel(boolean isCancel) {
	mDriverProfile.setTripCancel(isCancel);
    }

    private void setTitle(int resId) {
	mTitleBar.setTitle(resId);
    }

    public void setTitle(String content) {
	mTitleBar.setTitle(content);
    }

    public void hideTitleLeft() {
	mTitleBar.hideLeft();
    }

    public void setTitleLeft() {
	mTitleBar.showLeftBackDrawable(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onTitleLeftClicked(v);
	    }
	});
    }

    public void onTitleLeftClicked(View v) {
	mListener.onTitleLeftClicked(v);
    }

    /**
     * Replaces both the label and the click handler. The label changes through the flow: cancel
     * trip at first, complain after billing starts or the cost detail opens, complaint after a
     * cancel is confirmed, and cancel trip again after a consult succeeds.
     */
    public void setTitleRight(int resId) {
	mTitleBar.setRightText(resId, new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		onTitleRightClicked(v);
	    }
	});
    }

    public void onTitleRightClicked(View v) {
	mListener.onTitleRightClicked(v);
    }

    public void onInfoImageClicked(CarSNSConfig config) {
	mListener.onInfoImageClicked(config);
    }

    public void onInfoTellClicked(CarSNSConfig config) {
	mListener.onInfoTellClicked(config);
    }

    public void onStartBilling() {
	setTitle(R.string.wait_for_arrival_title_driving);
	setTitleRight(R.string.bts_common_complain);
    }

    public void onFooterHomeClicked() {
	mListener.onFooterHomeClicked();
    }

    public void onFooterQuestionClicked() {

    }

    public void onFooterOpClicked() {
	mListener.onFooterOpClicked();
    }

    public void onFooterPayClicked() {
	mListener.onFooterPayClicked();
    }

    public void onFooterArrivalClicked() {
	mListener.onFooterArrivalClicked();
    }

    public void onFooterFoundClicked() {
	mListener.onFooterFoundClicked();
    }

    public void onFooterCloseClicked() {
	mListener.onFooterCloseClicked();
    }

    /**
     * Acts only while the evaluate view reports it is evaluating. Otherwise the click is ignored.
     */
    public void onEvaluateViewClicked(View v) {
	if (mEvaluateView.isEvaluating()) {
	    mListener.onEvaluatingViewClicked();
	    mEvaluateView.showEvaluateView();
	}
    }

    /**
     * With no order, or an order already evaluated (evaluateMark 1), this behaves like a footer
     * home tap. Otherwise it scrolls back and shows the evaluate view. A one-shot scroll listener
     * then repeats that and shows the footer tips once the scroll settles at the top.
     */
    public void onEvaluatingBackClicked() {
	DDriveOrder order = mEvaluateView.getOrder();
	if (order == null || order.evaluateMark == 1) {
	    mFooterBar.onHomeClicked(null);
	} else {
	    mScrollView.moveBack();
	    mEvaluateView.showEvaluateView();
	    mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {
		public void onScrollEnd(View view) {
		    // A scroll that ends anywhere other than Y 0 keeps the listener attached, so the tips
		    // appear at the first later scroll end that reaches the top.
		    if (mScrollView.getScrollY() != 0) {
			return;
		    }
		    mScrollView.setScrollListener(null);
		    mEvaluateView.showEvaluateView();
		    // show tips
		    LogUtil.d("morning", "onEvaluateSubmitSuccessed showOpHomeTips is called");
		    showOpHomeTips();
		}

	    });
	}
    }

    @Override
    public void onEvaluateStarClicked() {
	// Skips a tap that arrives mid-scroll, which would otherwise replace the pending scroll
	// listener, and skips any tap while the external flag is set.
	if (mScrollView.isScrolling() || flagEvaluateStarClicked) {
	    return;
	}
	mEvaluateView.setTag(true);
	mScrollView.moveChildToTop(R.id.evaluate_view);
	// The edit view is shown only after the scroll finishes. mListener, though, is told about the
	// star tap right away, before the scroll ends.
	mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {
	    @Override
	    public void onScrollEnd(View view) {
		mScrollView.setScrollListener(null);
		mEvaluateView.showEvaluateEditView();
		mEvaluateView.setTag(false);
	    }
	});
	mListener.onEvaluateStarClicked();
    }

    public void onEvaluateShown() {
	if (mListener != null) {
	    mListener.onEvaluateShown();
	}
    }

    /**
     * Hiding the footer here keeps the footer tips off screen while the evaluate edit view is
     * open.
     */
    public void onEvaluateEditShown() {
	if (mListener != null) {
	    mListener.onEvaluateEditShown();
	}
	hideOpHomeTips();
    }

    public void onEvaluateFinishShown() {
	if (mListener != null) {
	    mListener.onEvaluateFinishShown();
	}
    }

    public void onEvaluateSubmitClicked(String content, int score, String tagIds, String picIds) {
	mListener.onEvaluateSubmitClicked(content, score, tagIds, picIds);
    }

    /**
     * Setting evaluateMark to 1 makes a later onEvaluatingBackClicked take the home path instead
     * of reopening the evaluate view.
     */
    public void onEvaluateSubmitSuccessed() {
	DDriveOrder order = mEvaluateView.getOrder();
	if (order != null) {
	    order.evaluateMark = 1;
	}
	mScrollView.moveBack();
	mEvaluateView.showEvaluatedView();
	mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {
	    @Override
	    public void onScrollEnd(View view) {
		if (mScrollView.getScrollY() != 0) {
		    return;
		}
		mScrollView.setScrollListener(null);
		// show tips
		LogUtil.d("morning", "onEvaluateSubmitSuccessed showOpHomeTips is called");
		showOpHomeTips();
	    }
	});
    }

    public void showShareView(CarPayShare share) {
	LogUtil.d("CarWait showShareView:" + share + " mPopWin:" + mPopWin);
	TraceDebugLog.debugLog("CarWait showShareView:" + share + " mPopWin:" + mPopWin);
	// Only one popup can be open at a time. A request that arrives while mPopWin is set is dropped
	// rather than queued.
	if (share == null || mPopWin != null) {
	    return;
	}
	ShareView shareView = new ShareView(getContext());
	// The popup fills the screen, so the half-transparent background dims the content underneath
	// it.
	shareView.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
	shareView.setListener(this);
	shareView.setShare(share, getContext());
	WindowUtil.resizeRecursively(shareView);
	showOtherView(shareView, true);
    }

    public void showShareTicketView(CarShareCouponInfo shareCouponInfo) {
	if (shareCouponInfo == null || mPopWin != null) {
	    return;
	}
	ShareView shareView = new ShareView(getContext());
	shareView.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
	shareView.setListener(this);
	shareView.setShare(shareCouponInfo);
	WindowUtil.resizeRecursively(shareView);
	showOtherView(shareView, true);
    }

    @Override
    public void onShareClicked(View v) {
	closePopWin();
    }

    private PopupWindow mPopWin;

    private void showOtherView(View view, boolean isFocus) {
	// A full-screen popup. isFocus sets both its focusability and whether a touch outside it
	// counts.
	final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, isFocus);
	window.setOutsideTouchable(isFocus);
	window.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    @Override
	    public void onDismiss() {
		// Clears mPopWin only if it still points to this window, so dismissing an older popup
		// cannot forget a newer one.
		if (mPopWin == window) {
		    mPopWin = null;
		}
	    }
	});
	window.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	// mPopWin stays set until the popup is dismissed, which is what lets the next share view
	// appear.
	mPopWin = window;
    }

    /**
     * dismiss() also fires the dismiss listener, which clears mPopWin. Setting it to null here as
     * well leaves it null straight after this call either way.
     */
    public void closePopWin() {
	if (mPopWin != null) {
	    mPopWin.dismiss();
	    mPopWin = null;
	}
    }

	public boolean isFlagEvaluateStarClicked() {
		return flagEvaluateStarClicked;
	}

	public void setFlagEvaluateStarClicked(boolean flagEvaluateStarClicked) {
		this.flagEvaluateStarClicked = flagEvaluateStarClicked;
	}

    /**
     * These paid and cost-detail callbacks pass straight through to mListener with no handling of
     * their own.
     */
    public void onPaidCostDetailClicked() {
	mListener.onPaidCostDetailClicked();
    }

    public void onPaidInvoiceClicked() {
	mListener.onPaidInvoiceClicked();
    }

    public void onPaidPayClicked() {
	mListener.onPaidPayClicked();
    }

    public void onPaidApplyRefund() {
	mListener.onPaidApplyRefund();
    }

    public void onCostDetailInstructionClicked() {
	mListener.onCostDetailInstructionClicked();
    }

    public void onCostDetailCouponsClicked(String couponId) {
	mListener.onCostDetailCouponsClicked(couponId);
    }

    public void onCostDetailPayClicked() {
	mListener.onCostDetailPayClicked();
    }

    public void onCostDetailPayTypeChecked() {
	mListener.onCostDetailPayTypeChecked();
    }

    public void onCancelTripConfirmed() {
	setTitleRight(R.string.complaint_name);
    }

    /**
     * Passes an empty mobile, so the cancel view gets the plain-text form.
     */
    public void showCancelTripView(int resId) {
	showCancelTripView(getResources().getString(resId), "");
    }

    /**
     * Switches to the pay/evaluate panel and shows only the cancel view there, hiding the paid and
     * evaluate views. The map shield is applied the first time any panel opens.
     */
    public void showCancelTripView(String text, String mobile) {
	setTitle(R.string.ddrive_cancel_title);
	mRootLayout.setClickable(true);
	if (TextUtil.isEmpty(mobile)) {
	    mCancelTripView.setCancelTripText(text);
	} else {
	    mCancelTripView.setCancelTripText(text, mobile);
	}
	mFlipper.switchToChild(R.id.pay_evaluate_layout);
	show(mCancelTripView);
	hide(mPaidView);
	hide(mEvaluateView);
	if (!mIsMapShield) {
	    mIsMapShield = true;
	    mRootLayout.setClickable(true);
	    mFlipper.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
	}
    }

    public void hideCancelTripView() {
	hide(mCancelTripView);
    }

    public String getCommonPushTipMessage() {
	return commonPushTipMessage;
    }

    public void setCommonPushTipMessage(String message) {
	this.commonPushTipMessage = message;
    }
    
    /**
     * Returns null when there is no match or the match spans 5 characters or fewer. For example, a
     * 5-character match gives null and a 6-character match gives a span. Every occurrence of the
     * number gets a leading space. The span range is the match offsets in origin shifted past that space.
     */
    public SpannableString getPhoneLinkify(String origin) {
	// Only the first match of Android's Patterns.PHONE is used, even if the text holds several
	// numbers.
	Matcher matcher = Patterns.PHONE.matcher(origin);
	if (matcher.find()) {
	    int start = matcher.start();
	    int end = matcher.end();
	    if (end - start > 5) {
		String phoneNum = matcher.group();
		// Example: origin "call 13800000000" matches from 5 to 16. The text becomes "call
		// 13800000000", and the span covers 6 to 17, exactly the digits after the added space.
		String text = origin.replace(phoneNum, " " + phoneNum);
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new PhoneSpan(phoneNum, mFlipper), start + 1, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	    }
	}
	return null;
    }

    /**
     * The converted text is what gets stored as the mobile message and scanned for a number.
     * Without a long enough match, the drawer gets the plain string.
     */
    public void showPhoneDrawerView(String content) {
	content = com.didi.common.util.TextUtil.ToDBC(content);
	mInfoBar.setMobileMsg(content);
	SpannableString ss = getPhoneLinkify(content);
	if (ss == null) {
	    mInfoBar.showDrawer(content);
	} else {
	    mInfoBar.showDrawer(ss);
	}

	mFlipper.switchToChild(R.id.info_bar);

    }

    public void showDrawerView(String content) {
	mInfoBar.setContent(content);
	mInfoBar.showDrawer(content);

	mFlipper.switchToChild(R.id.info_bar);

    }

    public void hideFoodGameArea() {
	mFooterBar.hideFoodArea();
	mFooterBar.hideGameArea();

    }

    /**
     * Both flags are recorded before anything is drawn, so a later refreshOpHomeTips knows the
     * payed state and the share choice. The amount is formatted through transferToTwoDicmal after
     * a cast to float. The flipper switches only when it isn't already on the pay/evaluate panel.
     */
    public void showPayedView(double money, boolean isShareAvailable) {
	mIsShareAvailable = isShareAvailable;
	mHasShowPayedView = true;
	setTitle(R.string.wait_for_arrival_title_travel);
	if (!mIsMapShield) {
	    mIsMapShield = true;
	    mRootLayout.setClickable(true);
	    mFlipper.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
	}
	String payDetail = Utils.transferToTwoDicmal((float) money);
	if (mFlipper.getCurrentView() != null && mFlipper.getCurrentView().getId() == R.id.pay_evaluate_layout) {
		if(mFlipper.getCurrentView().getId()==R.id.pay_evaluate_layout){
		    mPaidView.showPaidSuccessView(payDetail);
		}
	} else {
	    mFlipper.switchToChild(R.id.pay_evaluate_layout);
		mPaidView.showPaidSuccessView(payDetail);
	}
	showOpHomeTips();
    }

    /**
     * 司机开始计费时显示
     */
    public void onDriverLateBillingStarted() {
	setTitle(R.string.wait_for_arrival_title_late_billing);
    }

    /**
     * 显示等候费金额
     */
    public void showPaidCancelTripView(int textResId, double money) {
	String panelDetil = Utils.transferToTwoDicmal((float) money);
	// showCancelTripView hides mPaidView, so the waiting fee is filled in afterwards and the paid
	// view is shown again. Reversing the order would leave the fee hidden.
	showCancelTripView(getResources().getString(textResId), "");
	mPaidView.showPaidSuccessView(R.string.waiting_fee, panelDetil);
	show(mPaidView);
    }

    public void showCostDetailView(OrderBill orderBill, OrderState orderState) {
	setTitle(R.string.ddrive_pay_title);

	// 显示投诉按钮
	setTitleRight(R.string.bts_common_complain);

	mFooterBar.setVisibility(View.GONE);
	mCostDetailView.setOrderTotalCount(orderBill, orderState);
	if (!mIsMapShield) {
	    mIsMapShield = true;
	    mRootLayout.setClickable(true);
	    mFlipper.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
	}
	// The flipper switch and the listener notice both wait 500 ms on the UI thread handler, so
	// mListener must still be set when the task runs.
	UiThreadHandler.postDelayed(new Runnable() {
	    public void run() {
		mFlipper.switchToChild(R.id.detail_view);
		mListener.onCostDetailViewShown();
	    }
	}, 500);
    }

    /**
     * Puts back the cancel-trip label and closes any open share popup.
     */
    public void onConsultSubmitSucceed() {
	setTitleRight(R.string.driver_wait_for_arrival_cancel_trip_label);
	closePopWin();
    }

    public void showHomeTip() {
	show(mFooterBar);
	mFooterBar.hideFoodArea();
	mFooterBar.hideGameArea();
	mFooterBar.setHomeEnable(true);
	mFooterBar.showHomeTip();
    }

    /**
     * When sharing is available, the share-coupon home tips are enabled and shown and the op
     * button is disabled. Otherwise the op and share-coupon buttons are disabled and home is
     * enabled. Food, game and question areas are hidden in both cases.
     */
    public void showOpHomeTips() {
	LogUtil.d("morning", "showOpHomeTips is called" + mIsShareAvailable);
	mFooterBar.hideFoodArea();
	mFooterBar.hideGameArea();
	show(mFooterBar);
	if (mIsShareAvailable) {
	    mFooterBar.enableOpDDriveShareCouponHomeTips();
	    mFooterBar.showOpShareCouponHomeTips();
	    mFooterBar.setOpEnable(false);
	} else {
	    mFooterBar.setOpEnable(false);
	    mFooterBar.setHomeEnable(true);
	    mFooterBar.setOpShareCouponEnable(false);
	}
	mFooterBar.hideOpQuestion();
    }

    public void hideOpHomeTips() {
	hide(mFooterBar);
    }

    public void updatePayBtn(OrderBill bill, OrderBill.PayChannelItem cannel) {
	 mCostDetailView.updatePayBtnInformation(bill, cannel);
    }

    /**
     * Before showPayedView has run, the new flag is only stored and takes effect at the next
     * showOpHomeTips.
     */
    public void refreshOpHomeTips(boolean isAvailable) {
	LogUtil.d("morning", "refreshOpHomeTips" + isAvailable);
	mIsShareAvailable = isAvailable;
	if (mHasShowPayedView) {
	    showOpHomeTips();
	}
    }

    public void onSelect(int index, Object object) {
	mListener.onSelect(index, object);
    }

    public void onItemTypeChecked(String itemType) {
	mListener.onItemTypeChecked(itemType);
    }

    public void onTimeConsultYesClicked(View v) {
	mListener.onTimeConsultYesClicked(v);
    }

    public void onTimeConsultNoClicked(View v) {
	mListener.onTimeConsultNoClicked(v);
    }

    /**
     * Any tap on the red view closes the current popup.
     */
    public void onRedClicked(View v) {
	closePopWin();
    }
}
