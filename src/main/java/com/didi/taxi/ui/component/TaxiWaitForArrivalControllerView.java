/*
 * Drives the trip screen for a taxi order through riding, paying and evaluating. It binds the
 * child bars and panels (info, driver, pay, cost detail, evaluate, footer, found web page),
 * registers itself as each child's listener, and reacts to their events. It does so by switching
 * the flipper's visible child, changing the shared title bar and moving the scroll view, and it
 * passes most events on to one outer listener. Three fields carry state between calls: mOP holds
 * the last option panel opened, mPayEvaluateFlag marks that the paid-and-evaluate state was
 * reached, and mPopWin holds the single share or red popup. Many transitions run in two steps: the
 * scroll view is told to move, and a one-shot scroll listener finishes the work once the scroll
 * ends where expected, then removes itself.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.model.PayParams;
import com.didi.common.model.SNSConfig;
import com.didi.common.ui.component.FlipperView;
import com.didi.common.ui.component.scroll.ScrollableFrameLayout;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.WindowUtil;
import com.didi.frame.Sendable;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiFeeDetail;
import com.didi.taxi.model.TaxiLove;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.model.TaxiPayShare;
import com.didi.taxi.model.TaxiRedRecordInfo;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Implements every child listener so all child events enter here. Footer close, arrival, pay and
 * found, pay and evaluate edit entry, star clicks and the red and share popup clicks are partly
 * handled here; most other events only go on to mListener.
 */
public class TaxiWaitForArrivalControllerView extends BaseLayout implements TaxiWaitForArrivalInfoBar.InfoListener, TaxiWaitForArrivalFooterBar.FooterListener, TaxiWaitForArrivalEvaluateView.EvaluateListener, TaxiWaitForArrivalPayView.PayListener, RedView.RedListener, ShareView.ShareListener, TaxiWaitForArrivalFoundWebView.FoundListener, TaxiWaitForArrivalFooterBar.FooterInterceptListener, TaxiWaitForArrivalDriverBar.DriverBarListener, TaxiCostDetailItemsView.TaxiCostDetailListener {
    /**
     * Modes for openOptionPanel: OP_NONE selects the info bar, OP_FOUND the found web view, and
     * OP_PAY and OP_ARRIVAL the pay/evaluate layout with different child visibility.
     */
    enum OP {
        OP_NONE, OP_FOUND, OP_PAY, OP_ARRIVAL;
    }

    /**
     * These children are bound by the ViewInject annotation from the layout named in
     * onInitLayoutResId. init dereferences them right after the super constructor, so they must
     * already be bound by then.
     */
    @ViewInject(id = R.id.taxi_wait_for_arrival_info_bar)
    private TaxiWaitForArrivalInfoBar mInfoBar;

    @ViewInject(id = R.id.taxi_wait_for_arrival_driver_bar)
    private TaxiWaitForArrivalDriverBar mDriverBar;

    @ViewInject(id = R.id.common_scroll_view)
    private TaxiWaitForScrollView mScrollView;

    @ViewInject(id = R.id.rl_container_layout)
    private RelativeLayout mContainer;

    @ViewInject(id = R.id.taxi_wait_for_root_Layout)
    private ViewGroup mRootLayout;

    /**
     * The click attribute names onPayViewClicked below, which only hides the keyboard while a
     * payment is being edited.
     */
    @ViewInject(click = "onPayViewClicked", id = R.id.taxi_wait_for_arrival_pay_view)
    private TaxiWaitForArrivalPayView mPayView;

    @ViewInject(id = R.id.taxi_wait_for_arrival_cost_detail)
    private TaxiCostDetailItemsView mPayCostDetail;

    /**
     * The click attribute names onEvaluateViewClicked below, which only hides the keyboard while
     * an evaluation is being edited.
     */
    @ViewInject(click = "onEvaluateViewClicked", id = R.id.taxi_wait_for_arrival_evaluate_view)
    private TaxiWaitForArrivalEvaluateView mEvaluateView;

    @ViewInject(id = R.id.taxi_wait_for_arrival_footer_bar)
    private TaxiWaitForArrivalFooterBar mFooterBar;

    /**
     * Holds the alternative panels; switchToChild with a child id selects the visible one, and
     * showDrawerView treats a null current view as nothing selected yet.
     */
    @ViewInject(id = R.id.common_flipper_view)
    private FlipperView mFlipper;

    @ViewInject(id = R.id.taxi_wait_for_arrival_found_view)
    private TaxiWaitForArrivalFoundWebView mFoundView;

    /**
     * Title bar obtained from TitleBarHelper rather than from this layout, so title and right-text
     * changes here act on that shared bar.
     */
    private TitleBar mTitleBar;

    /**
     * Last mode passed to openOptionPanel; onEvaluateSucceed reads it to decide whether the pay
     * view must be brought back after an arrival-only evaluation.
     */
    OP mOP = OP.OP_NONE;
    /**
     * Set by showPayEvaluateView and onEvaluateSucceed and never cleared in this class;
     * onPayingBackClicked uses it to choose between the unpaid and paid pay-view heights.
     */
    boolean mPayEvaluateFlag;
    /**
     * The share or red popup now on screen, or null; showRedView and showShareView do nothing
     * while it is set.
     */
    private PopupWindow mPopWin;
    /**
     * Called without null checks in many handlers and delayed runnables, so setListener has to be
     * called before children can raise events.
     */
    private TaxiWaitForArrivalControllerListener mListener;

    /**
     * Extends every child listener this class passes events on from; the red, share and
     * footer-intercept listeners are left out because this view handles those itself. It adds
     * controller-level callbacks for title clicks, the cost detail stages, offline payment and
     * view clicks.
     */
    public interface TaxiWaitForArrivalControllerListener extends TaxiWaitForArrivalInfoBar.InfoListener, TaxiWaitForArrivalFooterBar.FooterListener, TaxiWaitForArrivalEvaluateView.EvaluateListener, TaxiWaitForArrivalPayView.PayListener, TaxiWaitForArrivalFoundWebView.FoundListener, TaxiWaitForArrivalDriverBar.DriverBarListener, TaxiCostDetailItemsView.TaxiCostDetailListener {
        public void onTitleLeftClicked(View view);

        public void onCostDetailPrepared();

        public void onCostDetailShown();

        public void onOffLinePaidShown();

        public void onTitleRightClicked(View view);

        public void onEvaluateViewClicked(View view);

        public void onPayViewClicked(View view);
    }

    public void setListener(TaxiWaitForArrivalControllerListener listener) {
        mListener = listener;
    }

    /**
     * Each constructor runs init after the super constructor has inflated and bound the layout.
     */
    public TaxiWaitForArrivalControllerView(Context context) {
        super(context);
        init(context);
    }

    public TaxiWaitForArrivalControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaxiWaitForArrivalControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Hides the title's left button, sets the right text to the not-yet-boarded label and makes
     * this view the listener of every child, including the footer's close interceptor.
     */
    private void init(Context context) {
        mTitleBar = TitleBarHelper.getTitleBar();
        mTitleBar.hideLeft();
        setTitleRight(R.string.wait_for_arrival_un_get_on);
        mDriverBar.setListener(this);
        mInfoBar.setListener(this);
        mPayView.setListener(this);
        mPayCostDetail.setListener(this);
        mEvaluateView.setListener(this);
        mFoundView.setListener(this);
        mFooterBar.setListener(this);
        mFooterBar.setInterceptListener(this);
        // Only for this exact window width, height and density are fixed pixel heights forced on
        // the container and the cost detail view; any other screen keeps its layout sizes.
        if (WindowUtil.getWindowWidth() == 1080 && WindowUtil.getWindowHeight() == 1800 && ResourcesHelper.getDisplayMetrics().density == 2.75f) {
            WindowUtil.setViewHeight(mContainer, 1900);
            WindowUtil.setViewHeight(mPayCostDetail, 1200);
        }

    }

    /**
     * Passes the unread message count to the driver bar, which owns the IM badge.
     */
    public void setIMUnRead(int cnt) {
        mDriverBar.setIMUnRead(cnt);
    }

    /**
     * A null record, or an open popup, makes this a no-op. Otherwise it builds a ShareView in red
     * mode, attaches a report model carrying product id "0" and the record's order id, and shows
     * it full-screen through showOtherBottomView.
     */
    public void showRedView(TaxiRedRecordInfo redRecord) {
        LogUtil.d("--TaxiWait RedVeiw:" + redRecord);
        TraceDebugLog.debugLog("--TaxiWait RedVeiw:" + redRecord);
        if (redRecord == null) {
            return;
        }
        // Only one popup at a time: while mPopWin is set, further red or share requests are
        // dropped, not queued. It is cleared whenever the popup is dismissed.
        if (mPopWin != null) {
            return;
        }
        ShareView view = new ShareView(getContext());
        ShareReportModel report = new ShareReportModel();
        report.product_id = "0";
        report.order_id = redRecord.oId;
        view.setReportModel(report);
        view.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
        view.setRedShare(redRecord);
        view.setListener(this);
        WindowUtil.resizeRecursively(view);
        showOtherBottomView(view);
    }

    /**
     * Same popup flow as showRedView, without a report model; a null share or an open popup
     * returns early.
     */
    public void showShareView(TaxiPayShare share) {
        LogUtil.d("--TaxiWait showShareView:" + share);
        TraceDebugLog.debugLog("--TaxiWait showShareView:" + share);
        if (share == null) {
            return;
        }
        if (mPopWin != null) {
            return;
        }

        ShareView view = new ShareView(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
        view.setListener(this);
        view.setShare(share, getContext());
        WindowUtil.resizeRecursively(view);
        showOtherBottomView(view);
    }


    /**
     * Opens the found panel, turns on the half-transparent backdrop and then loads the found url;
     * unlike onFooterFoundClicked it does not check the preference flags.
     */
    public void openFoundWebView() {
        openOptionPanel(OP.OP_FOUND);
        enableMapView(true);
        mFoundView.loadFoundUrl();
    }

    /**
     * Passes the same order to the info, pay, evaluate and footer views. The title is then chosen
     * from the order held by OrderHelper, not from this argument.
     */
    public void setOrder(TaxiOrder order) {
        mInfoBar.setOrder(order);
        mPayView.setOrder(order);
        mEvaluateView.setOrder(order);
        mFooterBar.setOrder(order);
        setTitleByOrder();
    }

    /**
     * A null driver is ignored, and then the call listener is not attached either.
     */
    public void setDriver(TaxiDriver driver) {
        if (driver != null) {
            mDriverBar.setDriver(driver);
            mDriverBar.setCallListener(callListener);
        }
    }

    /**
     * Routes the driver bar's call message to the info bar, both as its mobile message and as the
     * drawer text.
     */
    TaxiWaitForArrivalDriverBar.CallListener callListener = new TaxiWaitForArrivalDriverBar.CallListener() {
        @Override
        public void callBack(String msg) {
            mInfoBar.setMobileMsg(msg);
            mInfoBar.showDrawer(msg);
        }
    };

    /**
     * A null or unavailable config shows the default text without handing any config to the info
     * bar. With an available config whose title is empty, the config is still set but the default
     * text is shown, e.g. title "" gives the weibo default content.
     */
    public void setShare(SNSConfig config) {
        String defaultContent = getResources().getString(R.string.taxi_share_weibo_content);
        if (null == config || !config.isAvailable()) {
            mInfoBar.setContent(defaultContent);
            mInfoBar.showDrawer(defaultContent);
        } else {
            String title = config.title;
            String text = title;
            if (TextUtils.isEmpty(title)) {
                text = defaultContent;
            }
            mInfoBar.setSNSConfig(config);
            mInfoBar.setContent(text);
            mInfoBar.showDrawer(text);
        }
    }

    /**
     * Same as the two-argument form with closePrePayOrder set to true.
     */
    public void showCostDetail(TaxiFeeDetail feeDetail) {
        showCostDetail(feeDetail, true);
    }

    /**
     * Null detail is ignored. The footer is hidden and the detail filled at once. After 800 ms the
     * listener is told the detail is shown, and only then does the flipper switch to it.
     */
    public void showCostDetail(TaxiFeeDetail feeDetail, boolean closePrePayOrder) {
        if (null == feeDetail) {
            return;
        }

        hide(mFooterBar);
        mPayCostDetail.setTaxiFeeDetail(feeDetail, closePrePayOrder);
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListener.onCostDetailShown();
                mFlipper.switchToChild(R.id.taxi_wait_for_arrival_cost_detail);
            }
        }, 800L);
    }

    /**
     * Shows the back arrow; its click goes through onTitleLeftClicked, so an open keyboard is
     * closed before the listener sees the back press.
     */
    public void setTitleLeft() {
        mTitleBar.showLeftBackDrawable(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleLeftClicked(v);
            }
        });
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.taxi_wait_for_arrival;
    }

    /**
     * Boarded stage: only the title changes; the right-hand action is left as it was.
     */
    public void onPassengerGoton() {
        setTitle(R.string.wait_for_arrival_title_driving);
    }

    /**
     * Only the right-hand action becomes the complaint entry; the title stays.
     */
    public void onTripFriendGotOff() {
        setTitleRight(R.string.wait_for_arrival_complaint);
    }

    /**
     * Got-off stage: pay title plus the complaint entry on the right.
     */
    public void onPassengerGotOff() {
        setTitle(R.string.wait_for_arrival_title_pay);
        setTitleRight(R.string.wait_for_arrival_complaint);
    }

    /**
     * While paying or evaluating, if hideInputMethod reports true the click ends there, so the
     * first back press closes the keyboard. Only when neither view consumes it does mListener get
     * the click.
     */
    public void onTitleLeftClicked(View v) {
        if (mPayView.isPaying()) {
            if (mPayView.hideInputMethod()) {
                return;
            }
        }

        if (mEvaluateView.isEvaing()) {
            if (mEvaluateView.hideInputMethod()) {
                return;
            }
        }
        mListener.onTitleLeftClicked(v);
    }

    public void onTitleRightClicked(View v) {
        mListener.onTitleRightClicked(v);
    }

    private void setTitle(int id) {
        mTitleBar.setTitle(id);
    }

    /**
     * Uses the carpool title only when the current sendable is a TaxiOrder marked as carpool. A
     * null or non-taxi sendable falls through to the default title.
     */
    private void setTitleByOrder() {
        Sendable sendable = OrderHelper.getSendable();
        if (sendable != null && sendable instanceof TaxiOrder) {
            TaxiOrder taxiOrder = (TaxiOrder) sendable;
            if (taxiOrder.isCarPoolOrder()) {
                setTitle(R.string.wait_for_arrival_carpool_title);
                return;

            }
        }
        
        setTitle(R.string.wait_for_arrival_title);
    }

    /**
     * Replaces both the text and the click handler; the click reaches mListener through
     * onTitleRightClicked.
     */
    private void setTitleRight(int textId) {
        mTitleBar.setRightText(textId, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleRightClicked(v);
            }
        });
    }

    /**
     * true makes the root clickable and gives the scroll view a half-transparent backdrop; false
     * reverses both, so touches and the map behind are no longer covered.
     */
    private void enableMapView(boolean enable) {
        if (enable) {
            mRootLayout.setClickable(true);
            mScrollView.setBackgroundColor(getResources().getColor(R.color.menu_bg_half_transparent));
        } else {
            mRootLayout.setClickable(false);
            mScrollView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Info and driver bar events are passed through to mListener unchanged.
     */
    @Override
    public void onInfoTellClicked(SNSConfig config) {
        mListener.onInfoTellClicked(config);
    }

    @Override
    public void onInfoImageClicked(SNSConfig config) {
        mListener.onInfoImageClicked(config);
    }

    @Override
    public void onDriverBarIMClicked() {
        mListener.onDriverBarIMClicked();
    }

    @Override
    public void onCarPoolDetailClicked() {
        mListener.onCarPoolDetailClicked();
    }

    /**
     * Sets and opens the drawer text. If the flipper has no current child yet, the info bar is
     * selected through OP_NONE so the drawer is visible.
     */
    public void showDrawerView(String content) {
        LogUtil.d("draw share content:" + content);
        TraceDebugLog.debugLog("--TaxiWait showDrawerView:" + content);
        mInfoBar.setContent(content);
        mInfoBar.showDrawer(content);
        if (null == mFlipper.getCurrentView()) {
            openOptionPanel(OP.OP_NONE);
        }
    }

    @Override
    public void onFooterHomeClicked() {
        mListener.onFooterHomeClicked();
    }

    @Override
    public void onFooterOpClicked() {
        mListener.onFooterOpClicked();
    }

    /**
     * Returns to the info bar, restores the order-based title, removes the backdrop and only then
     * tells the listener.
     */
    @Override
    public void onFooterCloseClicked() {
        openOptionPanel(OP.OP_NONE);
        setTitleByOrder();
        enableMapView(false);
        mListener.onFooterCloseClicked();
    }

    /**
     * Returning true blocks the close while the scroll view is still moving or is not at offset 0,
     * for example while an edit panel is pulled up.
     */
    @Override
    public boolean onFooterCloseIntercepted() {
        if (mScrollView.isScrolling() || mScrollView.getScrollY() != 0) {
            return true;
        }

        return false;
    }

    /**
     * Sets the evaluate title and backdrop before notifying; the panel switch is left to
     * showArrivalView.
     */
    @Override
    public void onFooterArrivalClicked() {
        setTitle(R.string.evaluate_title);
        enableMapView(true);
        mListener.onFooterArrivalClicked();
    }

    /**
     * Sets the pay title and backdrop before notifying; the panel switch is left to showPayView.
     */
    @Override
    public void onFooterPayClicked() {
        setTitle(R.string.pay_title);
        enableMapView(true);
        mListener.onFooterPayClicked();
    }

    /**
     * The local found panel opens only when both preference flags are false; the listener is
     * notified in every case.
     */
    @Override
    public void onFooterFoundClicked() {
        if (!Preferences.getInstance().isGameShow4FootBar() && !Preferences.getInstance().getIsNewFound()) {
            openOptionPanel(OP.OP_FOUND);
            enableMapView(true);
        }
        mListener.onFooterFoundClicked();
    }

    @Override
    public void onFoundItemClicked(String url) {
        mListener.onFoundItemClicked(url);
    }

    public void showFooterBar() {
        show(mFooterBar);
    }

    public void hideFooterBar() {
        hide(mFooterBar);
    }

    /**
     * Home has to be enabled before its tip is shown.
     */
    public void showHomeTip() {
        mFooterBar.setHomeEnable(true);
        mFooterBar.showHomeTip();
    }

    /**
     * Op tips are enabled first, then shown.
     */
    public void showOpHomeTips() {
        mFooterBar.enableOpHomeTips();
        mFooterBar.showOpHomeTips();
    }

    /**
     * OP_ARRIVAL leaves the pay view GONE and the evaluate view visible.
     */
    public void showArrivalView() {
        openOptionPanel(OP.OP_ARRIVAL);
    }

    public void loadWebUrl(String url) {
        mFoundView.loadUrl(url);
    }

    public void resetTicketState() {
        mPayView.resetTicketState();
    }

    /**
     * OP_PAY shows the pay view and makes the evaluate view INVISIBLE, so it keeps its space.
     */
    public void showPayView() {
        openOptionPanel(OP.OP_PAY);
    }

    /**
     * order must not be null, since its toString is called right away. The method marks the
     * paid-and-evaluate state and picks footer tips from the order's red record, share and love.
     * It shows both views at the paid height on a white background and shows the pay-or-close icon
     * unless the coupon's isPay is 1. The flipper switch is posted 200 ms later; mOP is left
     * unchanged.
     */
    public void showPayEvaluateView(TaxiOrder order) {

        LogUtil.d("---TaxiWait Share:" + order.toString());
        TraceDebugLog.debugLog("---TaxiWait Share:" + order.toString());

        mPayEvaluateFlag = true;

        showOpHomeTips(order.redRecord, order.share, order.mLove);
        setTitle(R.string.wait_for_arrival_title_travel);
        setTitleRight(R.string.wait_for_arrival_complaint);
        mFooterBar.disableMainTips();
        show(mPayView);
        show(mEvaluateView);
        WindowUtil.setHeight(mPayView, R.dimen.paid_layout_height);

        mScrollView.setBackgroundColor(getResources().getColor(R.color.white));

        if (order.getCoupon().isPay != 1) {
            mPayView.showPayOrCloseIcon();
        }

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlipper.switchToChild(R.id.taxi_wait_for_arrival_pay_evaluate_layout);
            }
        }, 200);
    }

    /**
     * Every branch records op in mOP. Worked cases: OP_PAY gives pay VISIBLE and evaluate
     * INVISIBLE; OP_ARRIVAL gives pay GONE and evaluate VISIBLE; both then show the pay/evaluate
     * layout.
     */
    private void openOptionPanel(OP op) {
        if (op == OP.OP_NONE) {
            mFlipper.switchToChild(R.id.taxi_wait_for_arrival_info_bar);
            mOP = op;
        } else if (op == OP.OP_FOUND) {
            mFlipper.switchToChild(R.id.taxi_wait_for_arrival_found_view);
            mOP = op;
        } else {
            int payFlag = View.VISIBLE;
            int evalFlag = View.VISIBLE;
            if (op == OP.OP_PAY) {
                evalFlag = View.INVISIBLE;
            }

            if (op == OP.OP_ARRIVAL) {
                payFlag = View.GONE;
            }

            mPayView.setVisibility(payFlag);
            mEvaluateView.setVisibility(evalFlag);
            mFlipper.switchToChild(R.id.taxi_wait_for_arrival_pay_evaluate_layout);
            mOP = op;
        }
    }

    /**
     * These getters read the pay view's current input; their values are meaningful only while it
     * is in its paying state.
     */
    public boolean isPaying() {
        return mPayView.isPaying();
    }

    public String getPayText() {
        return mPayView.getPayText();
    }

    public int getPay() {
        return mPayView.getPay();
    }

    public int getPayChannelId() {
        return mPayView.getPayChannelId();
    }

    public int getEnterpriseStatus() {
        return mPayView.getEnterpriseStatus();
    }

    public String getPaidText() {
        return mPayView.getPaidText();
    }

    /**
     * Pay view events below are passed through to mListener unless a method does more.
     */
    @Override
    public void onPayShown() {
        mListener.onPayShown();
    }

    @Override
    public void onEvaluateFinishShown() {
        mListener.onEvaluateFinishShown();
    }

    @Override
    public void onPaySubmit() {
        mListener.onPaySubmit();
    }

    /**
     * Entering pay edit sets the pay title, blocks touches on the evaluate view and hides the
     * footer before notifying.
     */
    @Override
    public void onPayEditShown() {
        setTitle(R.string.wait_for_arrival_title_pay);
        mEvaluateView.setCanTouch(false);
        hide(mFooterBar);
        mListener.onPayEditShown();
    }

    @Override
    public void onPayEditHidden() {
        mListener.onPayEditHidden();
    }

    @Override
    public void onPayShareShown() {
        mListener.onPayShareShown();
    }

    @Override
    public void onPayRedShown() {
        mListener.onPayRedShown();
    }

    @Override
    public void onPayFinishShown() {
        mListener.onPayFinishShown();
    }

    @Override
    public void onPayShareClicked() {
        mListener.onPayShareClicked();
    }

    @Override
    public void onPayRedSendClicked() {
        mListener.onPayRedSendClicked();
    }

    @Override
    public void onPayTaxiTicketClicked() {
        mListener.onPayTaxiTicketClicked();
    }

    @Override
    public void onIntegralClicked() {
        mListener.onIntegralClicked();
    }

    @Override
    public void onTicketClicked() {
        mListener.onTicketClicked();
    }

    /**
     * Hides the keyboard only when a payment is being edited; the hideInputMethod result is
     * ignored.
     */
    public void onPayViewClicked(View v) {
        if (mPayView.isPaying()) {
            mPayView.hideInputMethod();
        }
    }

    public void onPayParamsSucceed(PayParams params) {
        mPayView.updateState(params);
    }

    /**
     * The background turns white at once, and the scroll view is sent back. Only a scroll end at
     * offset 0 switches the pay view to paid, re-enables evaluation, shows the footer and picks
     * the op tips. An end anywhere else keeps the listener waiting for a later scroll end.
     */
    public void onPaySucceed(TaxiOrder order, String content) {

        LogUtil.d("--TaxiWait onPaySucceed:" + order);
        TraceDebugLog.debugLog("--TaxiWait onPaySucceed:" + order);

        setTitle(R.string.wait_for_arrival_title_travel);
        setTitleRight(R.string.wait_for_arrival_complaint);

        mScrollView.moveBack();

        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.getScrollY() != 0) {
                    return;
                }
                
                mScrollView.setScrollListener(null);
                mPayView.setPayTypeTip(R.string.pay_succeed);
                mPayView.payToPaid(content);
                mEvaluateView.setCanTouch(true);
                mEvaluateView.updateEvaluateHintText();
                mFooterBar.disableMainTips();
                WindowUtil.setHeight(mPayView, R.dimen.paid_layout_height);
                show(mEvaluateView);
                show(mFooterBar);
                showOpHomeTips(order.getRedRecord(), order.getShare(), order.mLove);
            }
        });

        mScrollView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Makes the pay view visible before the paid transition, then switches the flipper from the
     * cost detail back to the pay/evaluate layout after 1000 ms.
     */
    public void onCostDetailPaySucceed(final TaxiOrder order, final String content) {
        show(mPayView);
        onPaySucceed(order, content);
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlipper.switchToChild(R.id.taxi_wait_for_arrival_pay_evaluate_layout);
            }
        }, 1000L);
    }

    /**
     * Closes any open pay or evaluate edit, sets the closing text and cash tip, and runs
     * onPayClosed for the scroll-back sequence. After 300 ms the listener is notified and the
     * flipper switches to the pay/evaluate layout.
     */
    public void onOffLinePaySucceed(TaxiOrder order, final String content) {
        setTitle(R.string.wait_for_arrival_title_travel);
        setTitleRight(R.string.wait_for_arrival_complaint);
        if (mPayView.isPaying()) {
            mPayView.hideInputMethod();
        }
        if (mEvaluateView.isEvaing()) {
            mEvaluateView.hideEditLayoutView();
        }
        mPayView.setPayClostText(content);
        mPayView.setPayTypeTip(R.string.pay_by_cash);
        onPayClosed(order);

        // 展示已结算的view
        show(mPayView);

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onOffLinePaidShown();
                mFlipper.switchToChild(R.id.taxi_wait_for_arrival_pay_evaluate_layout);
            }
        }, 300L);
    }

    /**
     * Only flips the evaluate view to its evaluated state; no scrolling, title or footer change.
     */
    public void onEvaluateSucceedInPaying() {
        mEvaluateView.showEvaToEvaed();
    }

    /**
     * The scroll listener is installed at once while moveBack runs 100 ms later, so the listener
     * is in place before the scroll starts. At offset 0 it brings back the pay view only in
     * OP_ARRIVAL mode, using the paid height and icon unless isPay is 1. It then sets titles, and
     * 200 ms later shows the footer and home tip.
     */
    public void onEvaluateSucceed(TaxiOrder order) {
        mPayEvaluateFlag = true;
        mEvaluateView.showEvaToEvaed();
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.moveBack();
            }
        }, 100L);

        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.getScrollY() != 0) {
                    return;
                }

                mScrollView.setScrollListener(null);
                if (mOP == OP.OP_ARRIVAL) {
                    show(mPayView);
                    if (order.getCoupon().isPay != 1) {
                        WindowUtil.setHeight(mPayView, R.dimen.paid_layout_height);
                        mPayView.showPayOrCloseIcon();
                    }
                }
                setTitle(R.string.wait_for_arrival_title_travel);
                setTitleRight(R.string.wait_for_arrival_complaint);
                mFooterBar.disableMainTips();
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show(mFooterBar);
                        showHomeTip();
                    }
                }, 200);
            }
        });

        mScrollView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onPayClicked() {
        mListener.onPayClicked();
    }

    /**
     * Ignored while the scroll view is moving or not at offset 0. The target offset is not zero,
     * so the end check is "not scrolling" rather than offset 0. The edit height, edit view and
     * hidden evaluate view are applied in a later UI pass, after the listener is notified.
     */
    @Override
    public void onPayInputClicked() {
        if (mScrollView.isScrolling() || mScrollView.getScrollY() != 0) {
            return;
        }

        mScrollView.moveChildToTop(R.id.pay_price_layout);
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.isScrolling()) {
                    return;
                }

                mScrollView.setScrollListener(null);
                mListener.onPayInputClicked();
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        WindowUtil.setHeight(mPayView, R.dimen.pay_edit_layout_height);
                        mPayView.showEditView();
                        invisible(mEvaluateView);
                    }
                });
            }
        });
    }

    /**
     * Same scroll-back pattern as onPaySucceed. At offset 0 it shows the pay-or-close icon instead
     * of the paid text, re-enables evaluation, and shows the footer and op tips.
     */
    public void onPayClosed(TaxiOrder order) {

        mScrollView.moveBack();
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.getScrollY() != 0) {
                    return;
                }

                mScrollView.setScrollListener(null);
                mPayView.showPayOrCloseIcon();
                mEvaluateView.setCanTouch(true);
                mEvaluateView.updateEvaluateHintText();
                mFooterBar.disableMainTips();
                WindowUtil.setHeight(mPayView, R.dimen.paid_layout_height);
                show(mEvaluateView);
                show(mFooterBar);
                showOpHomeTips(order.getRedRecord(), order.getShare(), order.mLove);
            }
        });

        mScrollView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Does nothing unless a payment is being edited. The footer is shown at once; the rest waits
     * for the scroll to end at offset 0.
     */
    public void onPayingBackClicked() {
        if (!mPayView.isPaying()) {
            return;
        }

        mScrollView.moveBack();
        show(mFooterBar);
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.getScrollY() != 0) { // 没有滑到预期位置
                    return;
                }
                mScrollView.setScrollListener(null);
                // With both views shown the order is already in its travel stage, so that title is
                // used; otherwise the order decides.
                if (mPayView.isShown() && mEvaluateView.isShown()) {
                    setTitle(R.string.wait_for_arrival_title_travel);
                } else {
                    setTitleByOrder();
                }
                mEvaluateView.setCanTouch(true);
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Edit view teardown and the height change are posted so they run after
                        // the scroll listener returns. The invalidate is posted once more so it
                        // follows the height change.
                        mPayView.hideEditView();
                        // Without the flag the unpaid height is used. With it, the paid height,
                        // pay icon and evaluate view are restored.
                        if (!mPayEvaluateFlag) {
                            WindowUtil.setHeight(mPayView, R.dimen.pay_layout_height);
                        }
                        if (mPayEvaluateFlag) {
                            WindowUtil.setHeight(mPayView, R.dimen.paid_layout_height);
                            mPayView.showPayIcon();
                            show(mEvaluateView);
                        }
                        UiThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mScrollView.invalidate();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Same gate and end check as onPayInputClicked, but it lifts the evaluate view and opens its
     * edit layout before notifying.
     */
    @Override
    public void onEvaulateStarClicked() {
        if (mScrollView.isScrolling() || mScrollView.getScrollY() != 0) {
            return;
        }

        mScrollView.moveChildToTop(R.id.taxi_wait_for_arrival_evaluate_view);
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.isScrolling()) {
                    return;
                }
                
                mScrollView.setScrollListener(null);
                mEvaluateView.showEditLayoutView();
                mListener.onEvaulateStarClicked();
            }
        });
    }

    /**
     * The footer is hidden while the evaluation text is being edited.
     */
    @Override
    public void onEvaulateEditShown() {
        hide(mFooterBar);
        mListener.onEvaulateEditShown();
    }

    @Override
    public void onEvaluateEditHidden() {
        mListener.onEvaluateEditHidden();
    }

    @Override
    public void onEvaluateSubmitBtnClicked(String content, int score) {
        mListener.onEvaluateSubmitBtnClicked(content, score);
    }

    /**
     * Does nothing unless an evaluation is being edited. The footer returns at once; the title,
     * edit layout and touch state are restored once the scroll ends at offset 0.
     */
    public void onEvaluatingBackClicked() {
        if (!mEvaluateView.isEvaing()) {
            return;
        }

        mScrollView.moveBack();
        show(mFooterBar);
        mScrollView.setScrollListener(new ScrollableFrameLayout.ScrollListener() {

            @Override
            public void onScrollEnd(View v) {
                if (mScrollView.getScrollY() != 0) { // 没有滑到预期位置
                    return;
                }
                
                mScrollView.setScrollListener(null);
                setTitleByOrder();
                mEvaluateView.hideEditLayoutView();
                mEvaluateView.setCanTouch(true);
            }
        });
    }

    /**
     * Hides the keyboard only while an evaluation is being edited.
     */
    public void onEvaluateViewClicked(View v) {
        if (mEvaluateView.isEvaing()) {
            mEvaluateView.hideInputMethod();
        }
    }

    public void setFromHistory(boolean isHistory) {
        mDriverBar.setFromHistory(isHistory);
    }

    /**
     * The footer reappears once the countdown ends.
     */
    public void onCountdownFinished() {
        show(mFooterBar);
    }

    public void refreshSale() {
        mPayView.refreshSale();
    }

    /**
     * Closes whichever edit panel is open through its back handler and hides the footer. The
     * listener is told the cost detail is ready after 2000 ms if a panel was closed, otherwise
     * after 100 ms.
     */
    public void onCostDetailReceived() {
        boolean shouldCloseKeyBoard = false;
        if (mPayView.isPaying()) {
            shouldCloseKeyBoard = true;
            onPayingBackClicked();
        }
        if (mEvaluateView.isEvaing()) {
            shouldCloseKeyBoard = true;
            onEvaluatingBackClicked();
        }
        hide(mFooterBar);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mListener.onCostDetailPrepared();
            }
        };
        // wait longer when an input panel has to be closed first
        if (shouldCloseKeyBoard) {
            UiThreadHandler.postDelayed(runnable, 2000L);
        } else {
            UiThreadHandler.postDelayed(runnable, 100L);
        }
    }


    /**
     * The cheating result goes to the pay view here and to the cost detail view in the next
     * method.
     */
    public void onTicketCheatingFound(boolean hasCheated) {
        mPayView.onTicketCheatingFound(hasCheated);
    }

    public void onTicketCheatingFoundInCostDetail(boolean hasCheated) {
        mPayCostDetail.onTicketCheatingFound(hasCheated);
    }

    /**
     * Both popup buttons only dismiss the popup; any further action belongs to the popup view
     * itself.
     */
    @Override
    public void onRedClicked(View v) {
        closePopWin();
    }

    @Override
    public void onShareClicked(View v) {
        closePopWin();
    }

    /**
     * dismiss also fires the dismiss listener; clearing the field here keeps it null either way.
     */
    private void closePopWin() {
        if (mPopWin != null) {
            mPopWin.dismiss();
            mPopWin = null;
        }
    }

    /**
     * Shows a full-screen, focusable popup anchored to the bottom of this view and closable by
     * touching outside. Its dismiss listener clears mPopWin only if the field still points to this
     * popup, so a late dismiss cannot clear a newer one.
     */
    private void showOtherBottomView(View mainView) {
        final PopupWindow popWin = new PopupWindow(mainView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popWin.setOutsideTouchable(true);
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mPopWin == popWin) {
                    mPopWin = null;
                }
            }
        });
        popWin.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        mPopWin = popWin;
    }

    /**
     * Order of precedence: love with a non-empty btnUrl, then a record with mIsRed equal to 1;
     * each sets the red op text and shows op tips. Otherwise any share shows op tips with the
     * existing op text, and with none of these the home tip is shown. E.g. love null, mIsRed 0 and
     * a share present give op tips without an op text change.
     */
    private void showOpHomeTips(TaxiRedRecordInfo record, TaxiPayShare share, TaxiLove love) {
        LogUtil.d("--TaxiWait showOpHomeTips:" + record + " payshare:" + share + " lvoe:" + love);
        TraceDebugLog.debugLog("TaxiWaitForArrivalControllerView showOpHomeTips reds:" + record + " share:" + share + " share isnull?" + (share != null) + " love:" + love);
        if (love != null && !TextUtil.isEmpty(love.btnUrl)) {
            mFooterBar.setOpText(R.string.red, R.drawable.wait_for_arrival_footer_bar_ic_red_selector);
            showOpHomeTips();
            return;
        }

        if (record != null && record.mIsRed == 1) {
            mFooterBar.setOpText(R.string.red, R.drawable.wait_for_arrival_footer_bar_ic_red_selector);
            showOpHomeTips();
            return;
        }

        if (share != null) {
            TraceDebugLog.debugLog("TaxiWaitForArrivalControllerView  share:" + share);
            showOpHomeTips();
            return;
        }
        TraceDebugLog.debugLog("TaxiWaitForArrivalControllerView  showHomeTip");
        showHomeTip();
    }

    public void refreshEnterpriseStatus() {
        mPayView.disableEnterprisePayIfNeed();
    }

    @Override
    public void onEnterpriseReimbursementClicked() {
        mListener.onEnterpriseReimbursementClicked();
    }

    /**
     * Cost detail getters read the detail view's own selection, which is separate from the pay
     * view's.
     */
    public boolean isEnterpriseCheckedInCostDetail() {
        return mPayCostDetail.isEnterpriseChecked();
    }

    public int getCostDetailPay() {
        return mPayCostDetail.getFinalPayTotal();
    }

    public int getCostDetailPayChannelId() {
        return mPayCostDetail.getPayChannelId();
    }

    public boolean isEnterpriseCheckedInPaying() {
        return mPayView.isEnterpriseChecked();
    }

    public int getCostDetailEnterpriseStatus() {
        return mPayCostDetail.getEnterpriseStatus();
    }

    public void refreshCostDetailSale() {
        mPayCostDetail.updateConfirmButtonErrorHandle();
    }

    public void updatePaidEnterpriseView() {
        mPayView.updatePaidEnterpriseView();
    }

    public void updateCostDetailSaleInfo() {
        mPayCostDetail.peformPaySaleInfo();
    }


    public void enableIMView() {
        mDriverBar.enableIMView();
    }

    public void invisibleIMView() {
        mDriverBar.invisibleIMView();
    }

    public void hideTitleLeft() {
        mTitleBar.hideLeft();
    }

    /**
     * The keyboard for the pay view is requested after a 1000 ms delay rather than at once.
     */
    public void showInputMethod() {
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPayView.showInputMethod();
            }
        }, 1000);
    }

    public void updatePreSaleText() {
        mPayView.updatePreSaleText();
    }

    public void updatePayWays() {
        mPayView.updatePayWayView();
    }
}
