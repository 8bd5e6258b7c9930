/*
 * Passenger order page that loads one order, shows the section that fits its status, and runs the
 * pay, comment and share steps for it. The order comes either from the "order" extra or from
 * getOrderInfo, whose shared response listener stores it and calls refreshViewStatus.
 * refreshViewStatus routes the status string to the switchTo methods, which toggle the pay,
 * comment, order-over and cancel sections and push the shown page onto pageStack. Payment goes
 * doPay, then the prepay listener, the pay helper and callWeixinPay, and ends in a handler-driven
 * loop that polls the server for pay status. Comment tags live in mAddTags with matching views in
 * btsTagEditLayout, and submitComment posts them and reloads the order.
 */
package com.didi.beatles.ui.activity.passenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.didi.beatles.common.BtsCommonListeners;
import com.didi.beatles.common.utils.BtsAnimationUtil;
import com.didi.beatles.common.utils.BtsShareUtil;
import com.didi.beatles.common.utils.BtsSoftInputUtils;
import com.didi.beatles.common.utils.BtsViewUtil;
import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.helper.BtsPayHelper;
import com.didi.beatles.helper.BtsPushHelper;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.map.BtsMapHelper;
import com.didi.beatles.map.BtsMapView;
import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsCheckOrderPayStatus;
import com.didi.beatles.model.order.BtsHongBao;
import com.didi.beatles.model.order.BtsOrderPassenger;
import com.didi.beatles.model.order.BtsPrice;
import com.didi.beatles.model.pay.wx.BtsPrePayParam;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.component.BtsDriverProfileView;
import com.didi.beatles.ui.component.BtsFlowLayout;
import com.didi.beatles.ui.component.BtsPassengerFeeDetailView;
import com.didi.beatles.ui.component.BtsScrollView;
import com.didi.beatles.ui.component.BtsTagItem;
import com.didi.beatles.ui.component.BtsTitleBar;
import com.didi.beatles.ui.userrate.BtsUserRateContainerView;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.beatles.utils.BtsIMSessionUtils;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.im.db.IMDBDataHelper;
import com.didi.map.MapController;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BtsPassengerWaitingForDriverActivity extends BtsBaseAc implements OnClickListener {
    /**
     * Value expected in the "from" extra; when mFrom equals it and the loaded order is status "3"
     * with substatus "0", refreshViewStatus opens the comment section right away.
     */
    public static final int FROM_BTN_PENDING = 101;

    /**
     * Sections the page can show. The top of pageStack says which one is current, and it chooses
     * the slide animation in the switch methods and which fling gesture is accepted.
     */
    enum PageType {
        PT_WAIT_DRIVER_ARRIVE,
        PT_PAYING,
        PT_EDIT_COMMENT,
        PT_ORDER_OVER
    }

    /**
     * Read from the "from" extra in checkInParam, with -1 when the extra is absent; compared with
     * FROM_BTN_PENDING in refreshViewStatus and with 7 in onCreate.
     */
    private int mFrom = -1;
    /**
     * Current order, null until the intent carries one or the first fetch succeeds. The refresh
     * and switch methods read it without a null check, so they expect it to be set;
     * refreshViewStatus checks it before calling them.
     */
    private BtsOrderPassenger order;
    private BtsTitleBar titleBar;
    private BtsScrollView mainScrollView;
    private RelativeLayout btsPayLayout;
    private View btsXingchengLayout;
    private LinearLayout cancelLayout;
    private TextView btsDayTextView;
    private TextView btsDayTime;
    private TextView btsFromValueTextView;
    private TextView btsToValueTextView;
    private TextView btsWhyCancelTV;
    private TextView btsXingchengFee;

    private RelativeLayout bottomLayout;
    private Button btsPassengerPayBtn;
    private RelativeLayout hongbaoBtn;
    private RelativeLayout shareBtn;

    private TextView shareBtnTxt;
    private ImageButton shareBtnImg;
    private ImageButton hongbaoBtnImg;
    private TextView hongbaoBtnTxt;

    private BtsMapView mapView;
    private BtsPassengerFeeDetailView btsFeeDetailView;
    private BtsDriverProfileView btsDriverProfileView;

    private BtsFlowLayout btsTagEditLayout;
    private TextView leftTagTV;
    private TextView leftTxtTV;

    /**
     * Set by initMap so refreshViewStatus builds the map markers at most once per activity.
     */
    private boolean isMapInit = false;
    /**
     * Guard for initFeeLayout so the fee view's init() runs once, however often the pay section is
     * entered.
     */
    private boolean isFeeLayoutInit = false;

    private RelativeLayout loadingLayout;

    private EditText tagEditText;
    private TextWatcher tagTextWatcher;
    private LinearLayout btsCommentLayout;
    private BtsFlowLayout btsTagsForCommentLayout;
    private Button btsSubmitCommentBtn;

    /**
     * Preset comment tags from order.commentDetail.allowTags; initTagSelectionLayout puts an empty
     * array here when the order gives null, so its loop sees zero tags.
     */
    private String[] mTags = new String[0];
    /**
     * Tags chosen for the comment, in display order and capped at MAX_TAG_CNT. Entry n matches
     * child n of btsTagEditLayout, because doAddText inserts the view at index size and doDelText
     * removes at the same index, so tag views stay ahead of any other child.
     */
    private ArrayList<BtsTagItem> mAddTags = new ArrayList<BtsTagItem>();
    /**
     * Preset tag text mapped to its item in the selection grid, filled by initTagSelectionLayout.
     * Adding or removing a tag through the edit box looks up this map to check or uncheck the
     * matching grid view; a repeated text keeps only the last item.
     */
    private Map<String, BtsTagItem> mSelectTags = new HashMap<String, BtsTagItem>();

    private RelativeLayout btsPassengerOrderOverlayout;
    private LinearLayout btsHaveTagsLayout;
    private TextView btsRealPrice;
    private RelativeLayout mingxiBtnLayout;
    private BtsFlowLayout meToOtherTagsLayout;
    private BtsFlowLayout otherToMeTagsLayout;

    private RelativeLayout otherToMeTitleLayout;
    private RelativeLayout btsNoTagsLayout;
    private LinearLayout btsAddTagBtn;
    private TextView btsOtherToTaTags;

    private View line1;
    private View line2;
    private String orderId;
    /**
     * Sent with every order fetch and prepay request. It starts empty, is set from a type 1
     * discount in an order response, and is replaced by the coupon picked in the coupon screen.
     */
    private String couponId = "";

    /**
     * One-shot flag: the order listener's onPre shows a loading dialog when it is set and clears
     * it, and onFinish removes the dialog.
     */
    private boolean needShowProgressDialog = false;
    /**
     * Passed to every BtsSoftInputUtils show or hide call. onShow folds the rate container, preset
     * tag grid and trip section away and pushes the scroll view down so the edit box has room;
     * onHidden brings them back.
     */
    private BtsSoftInputUtils.OnSoftInputChangeListener inputListener = new BtsSoftInputUtils.OnSoftInputChangeListener() {
        @Override
        public void onHidden() {
            LogUtil.d("onGlobalLayout \u952e\u76d8\u9690\u85cf");
            if (mUserRateContainer.getVisibility() != View.VISIBLE) {
                mUserRateContainer.setVisibility(View.VISIBLE);
            }
            // With the keyboard gone, the hint under the edit box goes back from remaining
            // characters to remaining tags.
            refreshLeftTag(mAddTags.size());
            if (btsTagsForCommentLayout.getVisibility() == View.GONE) {
                btsTagsForCommentLayout.setVisibility(View.VISIBLE);
                btsXingchengLayout.setVisibility(View.VISIBLE);
                ((RelativeLayout.LayoutParams) mainScrollView.getLayoutParams()).topMargin = 0;
                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onShow() {
            LogUtil.d("onGlobalLayout \u952e\u76d8\u5f39\u51fa ");
            if (mUserRateContainer.getVisibility() == View.VISIBLE) {
                mUserRateContainer.setVisibility(View.GONE);
            }
            // Hint switches to the characters left for whatever is already typed.
            refreshLeftTxt(tagEditText.getText().length());
            if (btsTagsForCommentLayout.getVisibility() == View.VISIBLE) {
                btsTagsForCommentLayout.setVisibility(View.GONE);
                btsXingchengLayout.setVisibility(View.GONE);
                // The driver profile is collapsed to zero height here; onHidden leaves the height
                // as it is, and switchToOrderOverLayout sets it back to its content height.
                btsDriverProfileView.getLayoutParams().height = 0;
                ((RelativeLayout.LayoutParams) mainScrollView.getLayoutParams()).topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.bts_comment_when_edit_margin_top);
            }
            // Focused border on the tag area while the keyboard is up; refreshLeftTag sets it
            // again based on the tag count.
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_focus);
        }
    };
    /**
     * Wall-clock millis when the current pay-status polling began; used for the elapsed seconds
     * sent with each check and for the five-minute cap in loopConfirmPaySuccessFromServer.
     */
    private long firstCheckPayStatusTime = 0;

    /**
     * Last prepay response, stored before it is validated. Each status check sends its payId, and
     * the polling loop stops when it is null.
     */
    private BtsPrePayParam prePayParam;
    /**
     * Set to this in onCreate before init, so inner listeners and dialogs can use it as their
     * Activity.
     */
    private BtsPassengerWaitingForDriverActivity instance;
    private BtsUserRateContainerView mUserRateContainer;
    /**
     * Pages shown so far, most recent on top. The switch methods push their page when it is not
     * already on top, and peek at it first to pick animations; peek expects at least one entry.
     */
    private Stack<PageType> pageStack = new Stack<PageType>();

    /**
     * Turns the typed text into a tag. The text is trimmed and must be 1 to MAX_TXT_IN_TAG
     * characters long, so "  nice  " becomes the tag "nice", while 11 characters are left in the
     * box untouched. A text that is already a tag is not added again, but the box is still
     * cleared.
     */
    private void actionDone() {
        String txt = tagEditText.getEditableText().toString().trim();
        if (txt.length() > 0 && txt.length() <= MAX_TXT_IN_TAG) {
            int idx = idxTextTag(txt);
            if (idx < 0) {
                // doAddText returns false once MAX_TAG_CNT tags exist, and then the preset grid
                // view is left unchecked.
                if (doAddText(txt, true, -1)) {
                    BtsTagItem item = mSelectTags.get(txt);
                    if (null != item) {
                        CheckedTextView child = item.mView;
                        child.setChecked(true);
                    }
                }
            }
            // Clearing fires the text watcher, which with zero length resets the box background
            // and the tag-count hint.
            tagEditText.setText("");
        }
    }

    /**
     * Hides the bar together with the pay and hongbao buttons; shareBtn keeps its own visibility,
     * but it is not seen while the bar is gone.
     */
    private void bottomHiddenAll() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        }

        if (btsPassengerPayBtn.getVisibility() == View.VISIBLE) {
            btsPassengerPayBtn.setVisibility(View.GONE);
        }

        if (hongbaoBtn.getVisibility() == View.VISIBLE) {
            hongbaoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Each bottomJust method compares visibility before changing it, so a button's click listener
     * is attached only when that button goes from GONE to VISIBLE.
     */
    private void bottomJustShowHongbaoBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (shareBtn.getVisibility() == View.VISIBLE) {
            shareBtn.setVisibility(View.GONE);
        }

        if (hongbaoBtn.getVisibility() == View.GONE) {
            hongbaoBtn.setVisibility(View.VISIBLE);
            // The share listener is built from order.btsHongBao as it is at the moment the button
            // turns visible.
            setHongBaoBtnListener();
        }

        // Server icon and text are applied only when both are present; otherwise the layout's own
        // icon and text stay.
        if (!Utils.isTextEmpty(order.btsHongBao.button_icon) && !Utils.isTextEmpty(order.btsHongBao.button_text)) {
            // The third argument is the drawable the image loader shows when the remote icon
            // cannot be used.
            BtsImageLoader.displayImageView(order.btsHongBao.button_icon, // buttonIcon
                    this.hongbaoBtnImg, // imageview
                    R.drawable.bts_hongbao_share_selector);// default
            this.hongbaoBtnTxt.setText(order.btsHongBao.button_text);
        }

        if (btsPassengerPayBtn.getVisibility() == View.VISIBLE) {
            btsPassengerPayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Pay state: bar visible with just the pay button, share and hongbao hidden.
     */
    private void bottomJustShowPayBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (shareBtn.getVisibility() == View.VISIBLE) {
            shareBtn.setVisibility(View.GONE);
        }

        if (hongbaoBtn.getVisibility() == View.VISIBLE) {
            hongbaoBtn.setVisibility(View.GONE);
        }

        if (btsPassengerPayBtn.getVisibility() == View.GONE) {
            btsPassengerPayBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Share-only state; the share listener is bound from order.btsShare when the button becomes
     * visible.
     */
    private void bottomJustShowShareBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (shareBtn.getVisibility() == View.GONE) {
            shareBtn.setVisibility(View.VISIBLE);
            setShareBtnListener();
        }

        // Same rule as the hongbao button: both the icon and the text must be non-empty before
        // they replace the defaults.
        if (!Utils.isTextEmpty(order.btsShare.button_icon) && !Utils.isTextEmpty(order.btsShare.button_text)) {
            BtsImageLoader.displayImageView(order.btsShare.button_icon, // buttonIcon
                    this.shareBtnImg, // imageview
                    R.drawable.wait_for_arrival_footer_bar_ic_share_selector); // default
            // image
            this.shareBtnTxt.setText(order.btsShare.button_text);
        }

        if (hongbaoBtn.getVisibility() == View.VISIBLE) {
            hongbaoBtn.setVisibility(View.GONE);
        }

        if (btsPassengerPayBtn.getVisibility() == View.VISIBLE) {
            btsPassengerPayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Both share buttons shown side by side; the margins set below put the same gap on the inner
     * side of each.
     */
    private void bottomShowShareAndHongbaoBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (shareBtn.getVisibility() == View.GONE) {
            shareBtn.setVisibility(View.VISIBLE);
            setShareBtnListener();
        }

        if (hongbaoBtn.getVisibility() == View.GONE) {
            hongbaoBtn.setVisibility(View.VISIBLE);
            setHongBaoBtnListener();
        }

        if (!Utils.isTextEmpty(order.btsHongBao.button_icon) && !Utils.isTextEmpty(order.btsHongBao.button_text)) {
            BtsImageLoader.displayImageView(order.btsHongBao.button_icon, // buttonIcon
                    this.hongbaoBtnImg, // imageview
                    R.drawable.bts_hongbao_share_selector);// default
            this.hongbaoBtnTxt.setText(order.btsHongBao.button_text);
        }

        if (!Utils.isTextEmpty(order.btsShare.button_icon) && !Utils.isTextEmpty(order.btsShare.button_text)) {
            BtsImageLoader.displayImageView(order.btsShare.button_icon, // buttonIcon
                    this.shareBtnImg, // imageview
                    R.drawable.wait_for_arrival_footer_bar_ic_share_selector); // default
            this.shareBtnTxt.setText(order.btsShare.button_text);
        }

        ((LinearLayout.LayoutParams) shareBtn.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(
                R.dimen.bts_bottom_share_btn_margin);
        ((LinearLayout.LayoutParams) hongbaoBtn.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(
                R.dimen.bts_bottom_share_btn_margin);

        if (btsPassengerPayBtn.getVisibility() == View.VISIBLE) {
            btsPassengerPayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the wx pay request built from the prepay params and maps the SDK result code to a
     * toast. ERR_OK also starts server confirmation, because the order is treated as paid only
     * once checkOrderPayStatus reports PAY_SUCCESS.
     */
    private void callWeixinPay(BtsPayHelper helper, final BtsPrePayParam param) {
        helper.sendWXPayRequest(this, param, new BtsPayHelper.BtsPayResultListener() {
            @Override
            public void onPayResopnse(BaseResp resp) {
                // A null response ends here with an error toast and no polling.
                if (resp == null) {
                    ToastHelper.showShortError(R.string.bts_pay_response_null);
                    return;
                }
                LogUtil.d("onPayResopnse errCode=" + resp.errCode + ",errMsg=" + resp.errStr + ",openId=" + resp.openId
                        + ",transaction=" + resp.transaction);
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        ToastHelper.showShortInfo(R.string.bts_wx_pay_success);
                        // addPollingTime is in seconds: 15 becomes 15000 ms, and
                        // confirmPaySuccessFromServer clamps it to between 10 and 60 seconds.
                        long pollingTime = param.addPollingTime * 1000;
                        confirmPaySuccessFromServer(pollingTime);
                        break;
                    case BaseResp.ErrCode.ERR_COMM:
                        ToastHelper.showShortInfo(R.string.bts_wx_pay_unsignature);
                        break;
                    // Literal codes 1 and 2 are matched next to the SDK constants; every code not
                    // listed gets the failure toast.
                    case 1:
                        ToastHelper.showShortInfo(R.string.bts_wx_pay_failure);
                        break;
                    case 2:
                        ToastHelper.showShortInfo(R.string.bts_wx_pay_cancel);
                        break;
                    default:
                        ToastHelper.showShortInfo(R.string.bts_wx_pay_failure);
                        break;
                }
            }
        });
    }

    /**
     * Takes either a serialized order from the "order" extra or just an id from
     * "ORDER_UI_PARAM_OID". With neither, finish() is called, which only marks the activity to
     * close, so init carries on with the remaining setup.
     */
    private void checkInParam() {
        Intent intent = getIntent();
        mFrom = intent.getIntExtra("from", -1);
        order = (BtsOrderPassenger) intent.getSerializableExtra("order");
        if (order == null) {
            orderId = intent.getStringExtra("ORDER_UI_PARAM_OID");
            LogUtil.e("oid" + orderId);
            if (TextUtils.isEmpty(orderId)) {
                ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
                finish();
            }
        } else {
            orderId = order.order_id;
            // Sets the title from the passed order at once, before refreshViewStatus renders the
            // rest of the page.
            refreshTitle(order.status, order.substatus);
        }
    }

    /**
     * Status checks sent in the current polling round; reset by confirmPaySuccessFromServer and
     * raised by each checkOrderPayStatus call; the loop stops once it passes 10.
     */
    int mTotalTimes = 0;

    /**
     * Sends one pay-status check for prePayParam.payId along with the whole seconds since polling
     * began, so 23,400 ms becomes 23. prePayParam must be set before this runs.
     */
    private void checkOrderPayStatus() {
        mTotalTimes++;
        long costTime = (System.currentTimeMillis() - firstCheckPayStatusTime) / 1000;
        BtsRequest.checkOrderPayStatus(prePayParam.payId, costTime, checkOrderPayStatusResponse);
    }

    /**
     * Clamps the interval, sends one check at once and then starts the delayed loop. Examples:
     * 5,000 ms becomes 10,000, 90,000 becomes 60,000, and 0 from a missing field becomes 10,000.
     */
    private void confirmPaySuccessFromServer(long pollingTime) {
        if (pollingTime < 10 * 1000) {
            pollingTime = 10 * 1000; //min
        }
        if (pollingTime > 60 * 1000) {
            pollingTime = 60 * 1000; //max
        }
        mTotalTimes = 0;
        this.firstCheckPayStatusTime = System.currentTimeMillis();
        // Disabled so no second prepay can start while confirming; each exit path of the loop
        // enables it again.
        this.btsPassengerPayBtn.setEnabled(false);
        checkOrderPayStatus();
        loopConfirmPaySuccessFromServer(pollingTime);
    }

    /**
     * For an available order, creates the IM database for its session_id and inserts the driver
     * and passenger session row with the order id and nick name. onOrderResponseListener calls it
     * after each successful load.
     */
    private void creatSession(final BtsOrderPassenger t) {
        if (t.isAvailable()) {
            BtsIMSessionUtils.getInstance().creatIMDB(t.session_id);
            IMDBDataHelper.insertDriverAndPassengerSession(t.session_id,
                    t.order_id, t.nick_name);
        }
    }

    /**
     * Adds tagText to mAddTags and the edit area, and returns whether the tag is now present. An
     * existing tag is just checked and marked as not custom. A full list (size equals MAX_TAG_CNT)
     * only refreshes the hint and returns false. idx is the preset position, or -1 for typed text.
     */
    private boolean doAddText(final String tagText, boolean tagCustomEdit, int idx) {
        int existingIdx = idxTextTag(tagText);
        if (existingIdx >= 0) {
            BtsTagItem item = mAddTags.get(existingIdx);
            item.tagCustomEdit = false;
            item.idx = existingIdx;
            item.mView.setChecked(true);
            return true;
        }
        int size = mAddTags.size();
        // Refreshes the hint with the full count, so the user sees the maximum message instead of
        // a silent no-op.
        if (size == MAX_TAG_CNT) {
            this.refreshLeftTag(size);
            return false;
        }
        BtsTagItem item = new BtsTagItem();
        item.tagText = tagText;
        item.tagCustomEdit = tagCustomEdit;
        item.idx = idx;
        mAddTags.add(item);
        // Inflated without attaching, so it can be inserted at a chosen index below.
        CheckedTextView child = (CheckedTextView) LayoutInflater.from(BtsPassengerWaitingForDriverActivity.this)
                .inflate(R.layout.bts_tag_item, btsTagEditLayout, false);
        item.mView = child;
        child.setText(tagText);
        // Tapping a chosen tag in the edit area removes it again.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                doDelText(tagText);
            }
        });
        // Inserting at index size keeps tag views in the same order as mAddTags; for example the
        // third tag goes to index 2, ahead of the other children.
        btsTagEditLayout.addView(child, size);
        this.refreshLeftTag(size + 1);
        // When the last free slot is filled (size 2 becoming 3 with the cap at 3), the edit box is
        // hidden and the keyboard closed; doDelText makes the box visible again.
        if (size + 1 == MAX_TAG_CNT) {
            tagEditText.setVisibility(View.GONE);
            BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
        }
        return true;
    }

    /**
     * Requests prepay params for this order with the current couponId; the result is handled in
     * onPrepayResponseListener.
     */
    private void doPay() {
        BtsRequest.getPrePayParams(order.order_id, couponId, onPrepayResponseListener);
    }

    /**
     * Builds a pay helper for the server-given appid. Its listener shows a loading dialog while
     * the app state is checked, shows a dialog when the app is missing or too old, and goes on to
     * callWeixinPay when it is supported.
     */
    private BtsPayHelper getBtsPayHelper(String appid) {
        BtsPayHelper helper = new BtsPayHelper(this, appid);
        helper.setListener(new BtsPayHelper.BtsPayHelperListener() {
            @Override
            public void beginCheckWXState() {
                BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_common_checking_weixin), false, null);
            }

            @Override
            public void endCheckWXState() {
                BtsDialogHelper.removeLoadingDialog();
            }

            @Override
            public void onWXAppLowVersionInstalled() {
                BtsDialogHelper.showOkDialog(BtsPassengerWaitingForDriverActivity.this,
                        R.string.pay_wexin_low_version_txt, R.string.confirm_txt, null);
            }

            @Override
            public void onWXAppSupported(BtsPayHelper payHelper, BtsPrePayParam param) {
                callWeixinPay(payHelper, param);
            }

            @Override
            public void onWXAppUnInstalled() {
                BtsDialogHelper.showOkDialog(BtsPassengerWaitingForDriverActivity.this,
                        R.string.wait_for_wewin_uninstall_tip, R.string.confirm_txt, null);
            }
        });
        return helper;
    }

    /**
     * Shared by every order fetch: the first load, retries, push updates, coupon changes, cancel
     * results and the reload after a comment. It keeps the newest order and re-renders the page.
     */
    private BtsResponseListener<BtsOrderPassenger> onOrderResponseListener = new BtsResponseListener<BtsOrderPassenger>() {

        @Override
        public void onFail(BtsOrderPassenger o) {
            super.onFail(o);
            LogUtil.d("onFail==" + o);
            showRetryComfirm(o, onOrderResponseListener);
        }

        @Override
        public void onSuccess(BtsOrderPassenger t) {
            super.onSuccess(t);
            LogUtil.d("onSuccess==" + t);
            if (BtsPassengerWaitingForDriverActivity.this.order != null) {
                // Drops responses older than what is shown: with the current serial at 7, a
                // response with serial 6 is ignored and one with 7 or more is used.
                if (t.serial < BtsPassengerWaitingForDriverActivity.this.order.serial) {
                    return;
                }
            }
            // The order is replaced before the availability check, so an unavailable response
            // becomes the current order before onFail runs.
            setOrder(t);
            if (!TextUtils.isEmpty(order.order_id)) {
                orderId = order.order_id;
            }
            BtsPrice btsPrice = order.btsPrice;
            // Takes the id of each discount of type 1 as the couponId; with several, the last one
            // wins, and with none the old couponId stays.
            if (btsPrice != null && btsPrice.getDiscountPriceList() != null && !btsPrice.getDiscountPriceList().isEmpty()) {
                List<BtsPrice.DiscountPrice> list = btsPrice.getDiscountPriceList();
                for (BtsPrice.DiscountPrice discountPrice : list) {
                    if (discountPrice.type == 1) {//红包
                        couponId = discountPrice.id + "";
                    }
                }
            }
            // An available order re-renders the page, sets up the IM session, posts a
            // BTS_ORDER_EVENT and hides the full-page loader; anything else gets the same retry
            // dialog as a failed request.
            if (t != null && t.isAvailable()) {
                refreshViewStatus();
                creatSession(t);
                Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                loadingLayout.setVisibility(View.GONE);
            } else {
                onFail(t);
            }
        }

        @Override
        public void onError(BtsOrderPassenger o) {
            super.onError(o);
            // An error response that still carries an order id replaces the current order before
            // the retry dialog shows.
            if (o != null && !TextUtils.isEmpty(o.order_id)) {
                setOrder(o);
            }
            LogUtil.d("onError==" + o);
            showRetryComfirm(o, onOrderResponseListener);
        }

        @Override
        public void onFinish(BtsOrderPassenger t) {
            super.onFinish(t);
            LogUtil.d("onFinish==" + t);
            // Removes the loading dialog, whether onPre opened it or an earlier status check did.
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onPre() {
            super.onPre();
            // The full-page loader appears only when no order is shown yet; later refreshes keep
            // the current screen visible.
            if (order == null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if (needShowProgressDialog) {
                BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_common_loading_data), false, null);
                needShowProgressDialog = false;
            }
        }
    };

    /**
     * Set when a status check reports PAY_SUCCESS, which ends the polling loop at its next step.
     * It is not cleared afterwards, so a later polling round stops at its first loop step.
     */
    boolean mPaySuccess = false;

    /**
     * Handles one pay-status poll. Each request swaps in its own loading dialog, success reloads
     * the order, and a failed or broken request shows a blocking OK dialog.
     */
    private BtsResponseListener<BtsCheckOrderPayStatus> checkOrderPayStatusResponse = new BtsResponseListener<BtsCheckOrderPayStatus>() {
        @Override
        public void onPre() {
            super.onPre();
            // Removes any dialog already up so that only one loading dialog is on screen.
            BtsDialogHelper.removeLoadingDialog();
            BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_checking_pay_status), false, null);
        }

        @Override
        public void onFinish(BtsCheckOrderPayStatus t) {
            super.onFinish(t);
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onSuccess(BtsCheckOrderPayStatus t) {
            super.onSuccess(t);
            LogUtil.d("checkOrderPayStatusResponse onSuccess t=" + t);
            switch (t.payStatus) {
                // Reloads the order with a progress dialog so the page moves past the pay section;
                // the flag stops further polling.
                case PAY_SUCCESS:
                    BtsDialogHelper.removeLoadingDialog();
                    getOrderInfo(true);
                    mPaySuccess = true;
                    break;
                // These statuses are only logged, and the loop keeps polling until one of its
                // limits is hit.
                case PAY_CLOSE:
                case PAY_CREATE:
                case PAY_FAIL:
                    LogUtil.i("checkOrderPayStatusResponse status=" + t.status);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFail(BtsCheckOrderPayStatus t) {
            super.onFail(t);
            // Uses the message from the failed response, so t must be non-null here.
            BtsDialogHelper.showOkDialog(instance, t.getFullErrorMsg(), getString(R.string.bts_common_ok), null);
        }

        @Override
        public void onError(BtsCheckOrderPayStatus t) {
            super.onError(t);
            BtsDialogHelper.showOkDialog(instance, t.getFullErrorMsg(), getString(R.string.bts_common_ok), null);
        }
    };

    /**
     * Pay button handler; quick repeat taps are ignored so only one prepay request starts.
     */
    private OnClickListener onPayBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.btsPassengerPayBtn:
                    doPay();
                    break;
            }
        }
    };

    /**
     * Receives prepay params. A valid response either starts server confirmation directly or
     * checks the pay app and sends the pay request; an invalid one is passed to onError.
     */
    private BtsResponseListener<BtsPrePayParam> onPrepayResponseListener = new BtsResponseListener<BtsPrePayParam>() {
        @Override
        public void onPre() {
            super.onPre();
            BtsDialogHelper.loadingDialog(BtsPassengerWaitingForDriverActivity.this,
                    getString(R.string.bts_passenger_pre_pay_param_loading), false, null);
        }

        @Override
        public void onFinish(BtsPrePayParam t) {
            super.onFinish(t);
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onSuccess(BtsPrePayParam t) {
            super.onSuccess(t);
            BtsPrePayParam param = t;
            // Stored before validation, because checkOrderPayStatus reads payId from this field.
            prePayParam = param;
            if (param != null && param.isAvailable()) {
                // With prepayStatus 1 no pay request is sent; the code goes straight to polling
                // the server for the result.
                if (param.prepayStatus == 1) {
                    long pollingTime = param.addPollingTime * 1000;
                    confirmPaySuccessFromServer(pollingTime);
                    return;
                }
                String appid = param.appid;
                BtsPayHelper helper = getBtsPayHelper(appid);
                // The helper reports back through the listener attached in getBtsPayHelper, which
                // ends in callWeixinPay when the app is supported.
                helper.checkWxSupport(helper, prePayParam);
            } else {
                onError(param);
            }
        }

        @Override
        public void onFail(BtsPrePayParam t) {
            super.onFail(t);
            ToastHelper.showLongError(t.getFullErrorMsg());
        }

        @Override
        public void onError(BtsPrePayParam t) {
            super.onError(t);
            ToastHelper.showLongError(t.getFullErrorMsg());
        }
    };

    /**
     * Removes the first tag whose text matches, both its view at the same index and its list
     * entry, updates the hint with the new count and unchecks the preset grid view. The edit box
     * is made visible first, since a slot is now free; an unknown text changes nothing else.
     */
    protected void doDelText(String tagText) {
        int size = mAddTags.size();
        tagEditText.setVisibility(View.VISIBLE);
        for (int n = 0; n < size; n++) {
            BtsTagItem tag = mAddTags.get(n);
            if (tagText.equals(tag.tagText)) {
                btsTagEditLayout.removeViewAt(n);
                mAddTags.remove(n);
                this.refreshLeftTag(size - 1);
                BtsTagItem item = mSelectTags.get(tagText);
                if (null != item) {
                    CheckedTextView child = item.mView;
                    child.setChecked(false);
                }
                break;
            }
        }
    }

    /**
     * Unchecks every tag in the edit area and resets its text. A checked last tag marks it for
     * deletion by the next backspace, so any other action calls this to clear that mark.
     */
    protected void doResetAddTagsStatus() {
        int size = mAddTags.size();
        for (int n = 0; n < size; n++) {
            BtsTagItem tag = mAddTags.get(n);
            tag.mView.setChecked(false);
            tag.mView.setText(tag.tagText);
        }
    }

    /**
     * Fetches the order by orderId and couponId; passing true makes the next onPre show a loading
     * dialog.
     */
    private void getOrderInfo(boolean showProgressDialog) {
        if (showProgressDialog) {
            needShowProgressDialog = true;
        }
        BtsRequest.getOrderInfoForPassenger(orderId, couponId, onOrderResponseListener);
    }

    /**
     * get map view top and bottom position
     */
    private int[] getTopAndBottom() {
        // The top is the bottom edge of the trip section in its parent's coordinates and the
        // bottom is the bottom bar's height; both are 0 if layout has not run yet.
        int top = findViewById(R.id.btsXingchengLayout).getBottom();
        int bottom = bottomLayout.getHeight();
        return new int[]{top, bottom};
    }

    /**
     * Views are looked up before checkInParam because refreshTitle, which it may call, needs
     * titleBar. The loader starts visible and is hidden once an order is rendered.
     */
    private void init() {
        initTitlebar();
        mUserRateContainer = (BtsUserRateContainerView) findViewById(R.id.user_rate_container);
        loadingLayout = (RelativeLayout) this.findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        mapView = (BtsMapView) findViewById(R.id.bts_map_view);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        mainScrollView = (BtsScrollView) findViewById(R.id.mainScrollView);
        btsPayLayout = (RelativeLayout) findViewById(R.id.btsPayLayout);
        // Gestures on the main scroll view: a tap at the top hides the keyboard, a downward fling
        // leaves the comment page for order-over, and an upward fling opens the comment page. Both
        // flings apply only while the driver has not been commented yet.
        mainScrollView.setOnGestureListener(new BtsScrollView.OnGestureListener() {
            @Override
            public void onOneTopClick() {
                if (null != tagEditText) {
                    BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
                }
            }

            @Override
            public void onDownFling() {
                LogUtil.d("onDownFling...");
                if (pageStack.peek() == PageType.PT_EDIT_COMMENT && order != null && !order.isCommentDriver()) {
                    switchToOrderOverLayout(order.status, order.substatus);
                    BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
                }
            }

            @Override
            public void onUpFling() {
                LogUtil.d("onUpFling...");
                if (pageStack.peek() == PageType.PT_ORDER_OVER && order != null && !order.isCommentDriver()) {
                    switchToCommentLayout(order.status, order.substatus);
                }
            }
        });
        // Runs after the title bar exists and before the sections that may read the order.
        checkInParam();
        initDriverProfileLayout();
        initLocationView();
        initXingChengLayout();
        initCommentLayout();
        initBottomLayout();
    }

    private void initBottomLayout() {
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        btsPassengerPayBtn = (Button) findViewById(R.id.btsPassengerPayBtn);
        shareBtn = (RelativeLayout) findViewById(R.id.shareButton);
        hongbaoBtn = (RelativeLayout) findViewById(R.id.hongbaoButton);
        shareBtnImg = (ImageButton) findViewById(R.id.shareBtnImg);
        shareBtnTxt = (TextView) findViewById(R.id.shareBtnTxt);
        hongbaoBtnImg = (ImageButton) findViewById(R.id.hongbaoBtnImg);
        hongbaoBtnTxt = (TextView) findViewById(R.id.hongbaoBtnTxt);
    }

    /**
     * Only looks up views; the comment section is wired each time switchToCommentLayout opens it.
     */
    private void initCommentLayout() {
        btsCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        btsTagsForCommentLayout = (BtsFlowLayout) btsCommentLayout.findViewById(R.id.tagsForComment);
        btsSubmitCommentBtn = (Button) findViewById(R.id.btsSubmitCommentBtn);
    }

    /**
     * The profile view's data is set later, in refreshDriverProfile.
     */
    private void initDriverProfileLayout() {
        btsDriverProfileView = (BtsDriverProfileView) findViewById(R.id.bts_driver_profile_layout);
        btsDriverProfileView.init();
    }

    /**
     * Runs on each entry to the comment page. The old text watcher is removed before a new one is
     * added, so edits never fire two watchers, while the editor action and key listeners are
     * simply replaced by set calls.
     */
    private void initEditTagLayout() {
        this.tagEditText = (EditText) findViewById(R.id.tagEditText);

        this.tagEditText.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d("onEditorAction view=" + v + ",actionId=" + actionId + ",event=" + event);

                boolean retIme;
                switch (actionId) {
                    // The keyboard's done action commits the typed text as a tag.
                    case EditorInfo.IME_ACTION_DONE:
                        actionDone();
                        retIme = true;
                        break;
                    default:
                        retIme = false;
                }
                return retIme;
            }
        });
        this.tagEditText.removeTextChangedListener(tagTextWatcher);
        tagTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text gives the borderless background and the remaining-tags hint; any text
                // gives the bordered background.
                if (s.length() == 0) {
                    tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg_no_border);
                    refreshLeftTag(mAddTags.size());
                } else {
                    tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("beforeTextChanged TextChanged s=" + s + ",start=" + start + ",count=" + count + ",after="
                        + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text inserted at position 0, as when typing into an empty box, clears any
                // pending-delete mark on the last tag.
                if (start == 0 && count > 0) {
                    doResetAddTagsStatus();
                }
                // Keeps the remaining-characters hint in step with each edit.
                refreshLeftTxt(s.length());
            }
        };
        this.tagEditText.addTextChangedListener(tagTextWatcher);

        tagEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("onKey view=" + v + ",keyCode=" + keyCode + ",event=" + event);
                boolean ret = false;
                if (event == null) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Acts on key release only, so one Enter press commits the text once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            actionDone();
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        LogUtil.d("view= KEYCODE_DEL" + v + ",keyCode=" + keyCode + ",event=" + event);
                        // Backspace in an empty box works in two steps. With tags A and B, the
                        // first release checks B and the second removes it; nothing happens with
                        // no tags or with text in the box.
                        if (mAddTags.size() != 0 && tagEditText.getText().length() <= 0
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            int idx = mAddTags.size() - 1;
                            BtsTagItem item = mAddTags.get(idx);
                            if (item.mView != null) {
                                if (item.mView.isChecked()) {// 最后一个标签已选中,删除
                                    doDelText(item.tagText);
                                } else {
                                    doResetAddTagsStatus();// 未选中时先选中,不删除
                                    item.mView.setChecked(true);
                                }
                            }
                        }
                        break;
                }
                // Returns false so the key event still reaches the EditText.
                return ret;
            }
        });
        // Sets the starting background the same way the watcher would for the current text.
        if (tagEditText.getText().length() == 0) {
            tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg_no_border);
        } else {
            tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg);
        }
        this.refreshLeftTag(mAddTags.size());
    }

    /**
     * Finds and initializes the fee detail view on the first visit to the pay section.
     */
    private void initFeeLayout() {
        if (isFeeLayoutInit) {
            return;
        }
        btsFeeDetailView = (BtsPassengerFeeDetailView) findViewById(R.id.btsFeeDetailView);
        btsFeeDetailView.init();
        isFeeLayoutInit = true;
    }

    /**
     * The location button recenters the map on the device's current coordinates.
     */
    private void initLocationView() {
        ImageView locationBtn = (ImageView) findViewById(R.id.location_change);
        locationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapController.setMapCenter(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
            }
        });
    }

    /**
     * Shows the section for the status code. "0" hides the scroll view and finishes for substatus
     * 0 or 1. "1" slides the scroll view away and seeds pageStack with the waiting page. "2", "3"
     * and "4" open pay, comment and order-over. "5" with substatus 1 or 2 shows the cancel view.
     */
    private void initMainScroll(String status, String substatus) {
        if ("0".equals(status)) {
            mainScrollView.setVisibility(View.GONE);
            if ("0".equals(substatus)) {
                finish();
            } else if ("1".equals(substatus)) {
                finish();
                return;
            }
        } else if ("1".equals(status)) {
            if (mainScrollView.getVisibility() == View.VISIBLE) {
                mainScrollView.setVisibility(View.GONE);
                BtsAnimationUtil.translateDownToUpAnim(mainScrollView, false);
            }
            // Seeds the stack only when it is empty, so the waiting page is always the bottom
            // entry in that case.
            if (pageStack.size() == 0) {
                pageStack.push(PageType.PT_WAIT_DRIVER_ARRIVE);
            }
        } else if ("2".equals(status)) {
            switchToPayLayout(status, substatus);
        } else if ("3".equals(status)) {
            switchToCommentLayout(status, substatus);
        } else if ("4".equals(status)) {
            switchToOrderOverLayout(status, substatus);
        } else if ("5".equals(status)) {
            if ("0".equals(substatus)) {
            } else if ("1".equals(substatus)) {
                switchToOrderCanceled();
            } else if ("2".equals(substatus)) {
                switchToOrderCanceled();
            }
        }
    }

    /**
     * Places the start and end markers of the order on the map, with the trip section and bottom
     * bar as vertical bounds. It needs an order and sets isMapInit.
     */
    private void initMap() {
        if (order == null) {
            return;
        }
        if (mapView == null) {
            mapView = (BtsMapView) findViewById(R.id.bts_map_view);
        }
        BtsMapHelper.initMap(mapView.getMap());
        int[] ts = getTopAndBottom();
        BtsMapHelper.addMarkers(order.from_lat, order.from_lng, order.to_lat, order.to_lng, ts[0], ts[1]);
        isMapInit = true;
    }


    /**
     * Found lazily by the first switch to the order-over or comment page; the add-tag button uses
     * this activity's onClick.
     */
    private void initOrderOverLayout() {
        btsPassengerOrderOverlayout = (RelativeLayout) findViewById(R.id.btsPassengerOrderOverlayout);
        btsHaveTagsLayout = (LinearLayout) findViewById(R.id.btsHaveTagsLayout);
        btsRealPrice = (TextView) findViewById(R.id.btsRealPrice);
        mingxiBtnLayout = (RelativeLayout) findViewById(R.id.mingxiBtnLayout);
        btsNoTagsLayout = (RelativeLayout) findViewById(R.id.btsNoTagsLayout);
        btsAddTagBtn = (LinearLayout) findViewById(R.id.btsAddTagBtn);
        btsAddTagBtn.setOnClickListener(this);
        meToOtherTagsLayout = (BtsFlowLayout) findViewById(R.id.meToOtherTagsLayout);
        otherToMeTitleLayout = (RelativeLayout) findViewById(R.id.otherToMeTitleLayout);
        otherToMeTagsLayout = (BtsFlowLayout) findViewById(R.id.otherToMeTagsLayout);
        btsOtherToTaTags = (TextView) findViewById(R.id.btsOtherToTaTags);
    }

    /**
     * Rebuilds the preset tag grid within a line budget: 2 lines on windows up to 480 px wide,
     * otherwise 4. Tags are packed greedily and the loop stops when a tag would need a line beyond
     * the budget. For a 480 px window with 16 px margins (448 px usable) and tags 158 px wide, two
     * tags fill line one, the third and fourth fill line two, and the fifth stops the loop.
     */
    private void initTagSelectionLayout() {
        btsTagsForCommentLayout.removeAllViews();
        if (order != null && order.commentDetail != null) {
            mTags = order.commentDetail.allowTags;
        }
        if (mTags == null) {
            mTags = new String[0];
        }
        int lineCnt = 1;
        if (WindowUtil.getWindowWidth() <= 480) {
            lineCnt = 2;
        } else {
            lineCnt = 4;
        }
        int numTags = mTags.length;
        int lenLine = 0;
        int windowLen = WindowUtil.getWindowWidth();
        int lr = getResources().getDimensionPixelSize(R.dimen.bts_common_left_right_medium_margin);
        for (int n = 0; n < numTags; n++) {
            final CheckedTextView child = (CheckedTextView) LayoutInflater.from(this).inflate(R.layout.bts_tag_item,
                    btsTagsForCommentLayout, false);
            child.setText(mTags[n]);
            final int itemPos = n;
            final String tag = mTags[n];
            int idx = idxTextTag(tag);
            // A preset already in mAddTags starts checked, so reopening the page keeps earlier
            // choices.
            if (idx >= 0) {
                child.setChecked(true);
            }
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The view is toggled first and then synced: checking adds the tag and rolls
                    // back the check if the list is full, and unchecking removes it.
                    child.setChecked(!child.isChecked());
                    doResetAddTagsStatus();
                    if (child.isChecked()) {
                        boolean ret = doAddText(mTags[itemPos], false, itemPos);
                        child.setChecked(ret);
                    } else {
                        doDelText(mTags[itemPos]);
                    }
                }
            });
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // Measured width plus 8 dp is what each tag takes up in the line count.
            int itemLen = child.getMeasuredWidth() + WindowUtil.dip2px(8);
            // Overflow starts a new line with this tag as its first item; when the budget reaches
            // zero the tag is neither shown nor put into mSelectTags.
            if (lenLine + itemLen > windowLen - 2 * lr) {
                lineCnt--;
                if (lineCnt <= 0) {
                    break;
                }
                lenLine = itemLen;
            } else {
                lenLine += itemLen;
            }
            LogUtil.d("initTagSelectionLayout lineWidth=" + lenLine + ",childWidth=" + itemLen);
            BtsTagItem item = new BtsTagItem();
            item.tagText = mTags[n];
            item.tagCustomEdit = false;
            item.idx = n;
            item.mView = child;
            mSelectTags.put(item.tagText, item);
            btsTagsForCommentLayout.addView(child);
        }
    }

    /**
     * The title starts empty and refreshTitle fills it; the left icon finishes the activity.
     */
    private void initTitlebar() {
        titleBar = (BtsTitleBar) findViewById(R.id.bts_title_bar);
        titleBar.setLeftDrawableListener(backListener);
        titleBar.setTitle("");
    }

    private void initXingChengLayout() {
        btsXingchengLayout = findViewById(R.id.btsXingchengLayout);
        btsDayTextView = (TextView) findViewById(R.id.bts_day_textview_1);
        btsDayTime = (TextView) findViewById(R.id.bts_day_textview_2);
        btsFromValueTextView = (TextView) findViewById(R.id.bts_from_value_textview);
        btsToValueTextView = (TextView) findViewById(R.id.bts_to_value_textview);
        btsXingchengFee = (TextView) findViewById(R.id.bts_xingcheng_fee);
    }

    /**
     * Created in onCreate on the main thread; the pay polling loop posts its delayed checks here.
     */
    private Handler mHandler;

    /**
     * One polling step. It stops and enables the pay button when the activity is finishing, more
     * than 10 checks were sent, payment succeeded, the status is past "2", prepayParam is missing
     * or five minutes have passed; otherwise it posts the next check. With a 10 s interval this
     * stops after 11 checks, and with 60 s the five-minute cap ends it after about six.
     */
    private void loopConfirmPaySuccessFromServer(final long pollingTime) {
        if (isFinishing() || mTotalTimes > 10 || mPaySuccess) {
            btsPassengerPayBtn.setEnabled(true);
            return;
        }
        if (orderId == null) {
            ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
            finish();
        }
        // order.status is parsed as an integer here, so it has to be a numeric string.
        if (Integer.parseInt(order.status) > 2 || prePayParam == null
                || (firstCheckPayStatusTime != 0
                && (System.currentTimeMillis() - firstCheckPayStatusTime > 5 * 60 * 1000))) {
            // status大于2说明已不是等待支付的状态
            btsPassengerPayBtn.setEnabled(true);
            return;
        }
        // Each tick sends one check and then re-enters this method, which tests every stop
        // condition again before posting the next tick.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOrderPayStatus();//1,发送检查消息
                loopConfirmPaySuccessFromServer(pollingTime);//2,重复执行检查消息
            }
        }, pollingTime);
    }

    /**
     * Chooses the bottom buttons from the share and hongbao flags: both enabled shows both, one
     * enabled shows that one, and none, or both objects null, hides the bar.
     */
    private void refreshBottomBottoms() {
        if (order == null) {
            bottomHiddenAll();
        }

        if (order.btsShare == null && order.btsHongBao == null) {
            bottomHiddenAll();
            return;
        } else if (order.btsShare != null
                && order.btsShare.shareEnable && order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
            bottomShowShareAndHongbaoBtn();
            return;
        } else if (order.btsShare != null && order.btsShare.shareEnable) {
            bottomJustShowShareBtn();
            return;
        } else if (order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
            bottomJustShowHongbaoBtn();
            return;
        } else {
            bottomHiddenAll();
        }
    }

    /**
     * Bar visibility by status: hidden for "0" and "1", shown for "4" and "5", and for "2" shown
     * with a slide only on the change from hidden; "3" leaves it unchanged.
     */
    private void refreshBottomLayout() {
        String status = order.status;
        String substatus = order.substatus;
        if ("0".equals(status)) {
            bottomLayout.setVisibility(View.GONE);
            if ("0".equals(substatus)) {

            } else if ("1".equals(substatus)) {

            }
        } else if ("1".equals(status)) {
            bottomLayout.setVisibility(View.GONE);

        } else if ("2".equals(status)) {
            if (bottomLayout.getVisibility() == View.GONE) {
                bottomLayout.setVisibility(View.VISIBLE);
                BtsAnimationUtil.translateUpToDownAnim(bottomLayout, true);
            }

            if ("0".equals(substatus)) {

            } else if ("1".equals(substatus)) {
            }
        } else if ("3".equals(status)) {

        } else if ("4".equals(status)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else if ("5".equals(status)) {
            bottomLayout.setVisibility(View.VISIBLE);
            if ("0".equals(substatus)) {

            } else if ("1".equals(substatus)) {
            } else if ("2".equals(substatus)) {

            }
        }
    }

    /**
     * Hands the order to the profile view and sets a status title; refreshTitle later sets the
     * same titles and adds the right-hand button.
     */
    private void refreshDriverProfile() {
        String status = order.status;
        String substatus = order.substatus;
        btsDriverProfileView.setDriverData(order, null);
        if ("0".equals(status)) {
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_strive);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_timeout);
            }
        } else if ("1".equals(status)) {
            titleBar.setTitle(R.string.bts_passenger_wait_driver_arrive_title);
        } else if ("2".equals(status)) {
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_pay);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_pay_error);
            }
        } else if ("3".equals(status)) {
            titleBar.setTitle(R.string.bts_passenger_title_wait_comment);
        } else if ("4".equals(status)) {
            titleBar.setTitle(R.string.bts_passenger_title_order_over);
        } else if ("5".equals(status)) {

            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_cancel);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_running_cancel);
            } else if ("2".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_close_cancel);
            }
        }
    }

    /**
     * idx is the current tag count. Shows the tag hint in place of the text hint, and enables
     * submit when there is a tag or typed text. A count of 0 or MAX_TAG_CNT shows the maximum
     * message; otherwise the remaining count shows, so 1 tag gives 2. The colored character range
     * is fixed and tied to the wording of those string resources.
     */
    private void refreshLeftTag(int idx) {
        if (leftTagTV.getVisibility() == View.GONE) {
            leftTagTV.setVisibility(View.VISIBLE);
        }
        if (leftTxtTV.getVisibility() == View.VISIBLE) {
            leftTxtTV.setVisibility(View.GONE);
        }

        if (idx == 0 && tagEditText.getText().length() == 0) {
            btsSubmitCommentBtn.setEnabled(false);
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_unfocus);
        } else {
            btsSubmitCommentBtn.setEnabled(true);
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_focus);
        }

        if (idx == MAX_TAG_CNT || idx == 0) {
            leftTagTV.setText(String.format(getString(R.string.bts_common_max_tags), MAX_TAG_CNT));
            BtsViewUtil.changeColor(leftTagTV, getResources().getColor(R.color.text_color_yellow), 4, 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            leftTagTV.setText(String.format(getString(R.string.bts_common_left_tags), MAX_TAG_CNT - idx));
            BtsViewUtil.changeColor(leftTagTV, getResources().getColor(R.color.text_color_yellow), 5, 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Tag count and per-tag length limits used by the add, hint and submit code; their values are
     * 3 and 10.
     */
    private int MAX_TAG_CNT = 3;
    private int MAX_TXT_IN_TAG = 10;

    /**
     * count is the typed length. Above the limit it shows the overflow and disables submit: 13
     * characters gives 3 over, and the second colored range widens with the digit count. Otherwise
     * it shows what is left, 4 typed giving 6, and the color ends at 6 or 7 for one or two digits.
     */
    private void refreshLeftTxt(int count) {
        if (leftTagTV.getVisibility() == View.VISIBLE) {
            leftTagTV.setVisibility(View.GONE);
        }
        if (leftTxtTV.getVisibility() == View.GONE) {
            leftTxtTV.setVisibility(View.VISIBLE);
        }

        if (count > MAX_TXT_IN_TAG) {
            count = count - MAX_TXT_IN_TAG;
            int len = (count + "").length();
            leftTxtTV
                    .setText(String.format(getString(R.string.bts_common_left_text_chaoguo), MAX_TXT_IN_TAG, count));
            BtsViewUtil.changeColor(leftTxtTV, getResources().getColor(R.color.text_color_yellow), new int[]{6, 6 + 8},
                    new int[]{8, 8 + len + 6}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btsSubmitCommentBtn.setEnabled(false);
        } else {
            count = MAX_TXT_IN_TAG - count;
            leftTxtTV.setText(String.format(getString(R.string.bts_common_left_text), count));
            BtsViewUtil.changeColor(leftTxtTV, getResources().getColor(R.color.text_color_yellow), 5,
                    count < 10 ? 6 : 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btsSubmitCommentBtn.setEnabled(true);
        }
    }

    /**
     * Title for the status and substatus, plus a right-hand action when an order is loaded: cancel
     * order for status "1" and complain for "2" to "5". Combinations not listed leave the title as
     * it was.
     */
    private void refreshTitle(String status, String substatus) {
        if ("0".equals(status)) {
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_strive);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_timeout);
            }
        } else if ("1".equals(status)) {
            if (null != order) {
                titleBar.setRightText(getString(R.string.bts_passenger_cancel_order),
                        BtsCommonListeners.getCancelOrderListener(instance, order.order_id, BtsCommonDefine.BTS_PASSENGER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE, BtsCommonDefine.BTS_ROLE_PASSENGER, null));
            }
            titleBar.setTitle(R.string.bts_passenger_wait_driver_arrive_title);
        } else if ("2".equals(status)) {
            if (null != order) {
                titleBar.setRightText(getString(R.string.bts_common_complain),
                        BtsCommonListeners.getComplainListener(instance, order.order_id, 2, BtsCommonDefine.BTS_ROLE_PASSENGER));
            }
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_wait_pay);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_pay_error);
            }
        } else if ("3".equals(status)) {
            if (null != order) {
                titleBar.setRightText(getString(R.string.bts_common_complain),
                        BtsCommonListeners.getComplainListener(instance, order.order_id, 2, BtsCommonDefine.BTS_ROLE_PASSENGER));
            }
            titleBar.setTitle(R.string.bts_passenger_title_wait_comment);
        } else if ("4".equals(status)) {
            if (null != order) {
                titleBar.setRightText(getString(R.string.bts_common_complain),
                        BtsCommonListeners.getComplainListener(instance, order.order_id, 2, BtsCommonDefine.BTS_ROLE_PASSENGER));
            }
            titleBar.setTitle(R.string.bts_passenger_title_order_over);
        } else if ("5".equals(status)) {
            if (null != order) {
                titleBar.setRightText(getString(R.string.bts_common_complain),
                        BtsCommonListeners.getComplainListener(instance, order.order_id, 2, BtsCommonDefine.BTS_ROLE_PASSENGER));
            }
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_cancel);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_running_cancel);
            } else if ("2".equals(substatus)) {
                titleBar.setTitle(R.string.bts_passenger_title_order_close_cancel);
            }
        }
    }

    /**
     * Renders the whole page from the current order, in a fixed order: the map once for status "0"
     * or "1", hiding the loader, the comment shortcut from the pending button, then profile, trip
     * data, section, bottom bar, title and rate items.
     */
    private void refreshViewStatus() {
        if (order != null) {
            if (!isMapInit) {
                if ("0".equals(order.status) || "1".equals(order.status)) {
                    initMap();
                }
            }
            loadingLayout.setVisibility(View.GONE);
            // If pageStack is empty, this call shows order-over and pushes it; initMainScroll then
            // calls switchToCommentLayout again, which now opens the comment page with the slide
            // from order-over.
            if ("3".equals(order.status) && "0".equals(order.substatus) && mFrom == FROM_BTN_PENDING) {
                switchToCommentLayout(order.status, order.substatus);
            }
            refreshDriverProfile();
            refreshXingChengData();
            initMainScroll(order.status, order.substatus);
            refreshBottomLayout();
            refreshTitle(order.status, order.substatus);
            if (mUserRateContainer != null) {
                mUserRateContainer.setDatas(order.mUserRates);
            }
        }
    }

    /**
     * Fills the trip section with setup time, place names and total price; status "0" with
     * substatus 0 or 1 finishes the page.
     */
    private void refreshXingChengData() {
        String status = order.status;
        String substatus = order.substatus;
        String text_setup_time = order.text_setup_time;
        setSetUpTime(btsDayTextView, btsDayTime, text_setup_time);
        btsFromValueTextView.setText(order.from_name);
        btsToValueTextView.setText(order.to_name);
        // A missing price or an exception from getTotalPrice leaves the fee text unchanged instead
        // of stopping the render.
        try {
            btsXingchengFee.setText(order.btsPrice.getTotalPrice());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("0".equals(status)) {
            if ("0".equals(substatus)) {
                finish();
            } else if ("1".equals(substatus)) {
                finish();
            }
        } else if ("1".equals(status)) {

        } else if ("2".equals(status)) {
            if ("0".equals(substatus)) {

            } else if ("1".equals(substatus)) {
            }
        } else if ("3".equals(status)) {

        } else if ("4".equals(status)) {

        } else if ("5".equals(status)) {

            if ("0".equals(substatus)) {
            } else if ("1".equals(substatus)) {
            } else if ("2".equals(substatus)) {
            }
        }
    }

    private void setFeeData() {
        btsFeeDetailView.setFeeData(order);
    }

    /**
     * The share listener for hongbao uses order.btsHongBao.share, centered over the title bar's
     * parent view.
     */
    private void setHongBaoBtnListener() {
        hongbaoBtn.setOnClickListener(BtsCommonListeners.getShareListener(instance, (View) titleBar.getParent(),
                Gravity.CENTER,
                BtsShareUtil.getShareInfo(order.btsHongBao.share), true, false));
    }

    /**
     * Keeps orderId in step with the order; t must be non-null.
     */
    private void setOrder(BtsOrderPassenger t) {
        order = t;
        orderId = this.order.order_id;
    }

    /**
     * Splits a "day|time" string at the first bar: "Today|08:30" gives "Today" and "08:30", and
     * "a|b|c" gives "a" and "b|c". Empty input or input without a bar leaves both fields blank.
     */
    private void setSetUpTime(TextView day, TextView time, String setupTime) {
        day.setText("");
        time.setText("");
        if (TextUtils.isEmpty(setupTime)) {
            return;
        }
        if (setupTime.indexOf("|") == -1) {
            return;
        }
        String dayStr = "";
        String timeStr = "";
        int posCenter = setupTime.indexOf("|");
        if (posCenter != -1) {
            dayStr = setupTime.substring(0, posCenter);
            timeStr = setupTime.substring(posCenter + 1, setupTime.length());
        }
        day.setText(dayStr);
        time.setText(timeStr);
    }

    private void setShareBtnListener() {
        shareBtn.setOnClickListener(BtsCommonListeners.getShareListener(instance, (View) titleBar.getParent(),
                Gravity.CENTER,
                BtsShareUtil.getShareInfo(order.btsShare), true, true));
    }

    /**
     * Retry dialog for a failed order load, skipped while finishing. Any open confirm is closed
     * first so repeated failures do not stack dialogs; retry fetches again without a progress
     * dialog and cancel closes the page.
     */
    private void showRetryComfirm(BtsOrderPassenger t, final BtsResponseListener<BtsOrderPassenger> l) {
        if (isFinishing()) {
            return;
        }
        String msg = getString(R.string.bts_driver_get_order_failure);;
        if (t != null) {
            msg = t.getFullErrorMsg();
        }
        BtsDialogHelper.closeConfirm();
        BtsDialogHelper.showConfirm(BtsPassengerWaitingForDriverActivity.this, msg,
                ResourcesHelper.getString(R.string.bts_common_retry),
                ResourcesHelper.getString(R.string.bts_common_cancel), new DialogHelper.DialogHelperListener() {
                    // Backing out of the dialog finishes the page, since it cannot run without an
                    // order.
                    public void cancel() {
                        super.cancel();// 取消关闭提示框
                        BtsDialogHelper.closeConfirm();
                        finish();//取消啊，那就关掉页面
                    }

                    public void submit() {
                        super.submit();
                        getOrderInfo(false);
                        BtsDialogHelper.closeConfirm();
                    }
                });
    }

    /**
     * Retry dialog for a failed comment submit; retry runs submitComment again with the tags still
     * in mAddTags, and cancel finishes the page.
     */
    private void showRetrySubmitComment(BtsBaseObject t) {
        if (isFinishing()) {
            return;
        }
        String msg = getString(R.string.bts_common_submit_comment_err);
        if (t != null) {
            msg = t.getFullErrorMsg();
        }
        BtsDialogHelper.showConfirm(BtsPassengerWaitingForDriverActivity.this, msg,
                ResourcesHelper.getString(R.string.bts_common_retry),
                ResourcesHelper.getString(R.string.bts_common_cancel), new DialogHelper.DialogHelperListener() {
                    public void cancel() {
                        super.cancel();
                        BtsDialogHelper.closeConfirm();
                        finish();
                    }

                    public void submit() {
                        super.submit();
                        submitComment();
                        BtsDialogHelper.closeConfirm();
                    }
                });
    }

    /**
     * Opens the page with a full order object, so it renders at once without a first fetch; a null
     * order only shows a toast.
     */
    public static void startActivity(Activity ctx, BtsOrderPassenger d) {
        if (null == d) {
            ToastHelper.showShortError(R.string.bts_common_err_order_not_null);
            return;
        }
        try {
            Intent i = new Intent(ctx, BtsPassengerWaitingForDriverActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            i.putExtra("order", d);
            ctx.startActivityForResult(i, BtsCommonDefine.BTS_PASSENGER_WAIT_DRIVER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id-only entry point with no "from" value (-1).
     */
    public static void startActivity(Activity ctx, String d) {
        startActivity(ctx, d, -1);
    }

    /**
     * Opens the page with just an order id; the page fetches the order itself, and from is read
     * back as mFrom.
     */
    public static void startActivity(Activity ctx, String orderId, int from) {
        if (TextUtils.isEmpty(orderId)) {
            ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
            return;
        }
        try {
            Intent intent = new Intent(ctx, BtsPassengerWaitingForDriverActivity.class);
            intent.putExtra("ORDER_UI_PARAM_OID", orderId);
            intent.putExtra("from", from);
            ctx.startActivityForResult(intent, BtsCommonDefine.BTS_PASSENGER_WAIT_DRIVER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the comment. Typed text is committed first, at least one tag is required, and the tags
     * go as a JSON array of strings. The rate choices go as a hand-built JSON array of objects
     * with rate_cid, rate_tag and rate_tagid, for example two rates giving [{...},{...}] and none
     * giving [].
     */
    private void submitComment() {
        // The keyboard is hidden before the double-click check, so even an ignored tap closes it.
        BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (tagEditText.getText().length() > 0) {
            // Text over MAX_TXT_IN_TAG is not committed by actionDone, so it stays in the box and
            // is not sent.
            actionDone();
        }

        if (mAddTags.isEmpty()) {
            ToastHelper.showShortError(R.string.bts_comment_not_empty);
            return;
        }

        JSONArray jsonArray = new JSONArray();
        {
            int size = mAddTags.size();
            for (int i = 0; i < size; i++) {
                BtsTagItem item = mAddTags.get(i);
                String text = item.tagText;
                // Typed tags are already capped by actionDone; preset tags from the server can be
                // longer and are cut here to 10 characters.
                if (text.length() > MAX_TXT_IN_TAG) {
                    text = text.substring(0, MAX_TXT_IN_TAG);
                }
                jsonArray.put(text);
            }
        }
        String tags = jsonArray.toString();

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        if (mUserRateContainer != null && order != null && order.mUserRates != null) {
            for (int i = 0; i < order.mUserRates.length; i++) {
                buffer.append("{");
                buffer.append("\"rate_cid\":\"" + order.mUserRates[i].mRateCid + "\",");
                // mChoice indexes mRateDetails, so each rate needs a choice inside that array's
                // range.
                buffer.append("\"rate_tag\":\"" + order.mUserRates[i].mRateDetails[order.mUserRates[i].mChoice] + "\",");
                buffer.append("\"rate_tagid\":" + order.mUserRates[i].mChoice);
                if (i < order.mUserRates.length - 1) {
                    buffer.append("},");
                } else {
                    buffer.append("}");
                }
            }
        }
        buffer.append("]");
        BtsRequest.submitTags(orderId, tags, buffer.toString(), onPassengerCommentResponse);
    }

    /**
     * Comment submit result: success shows a toast and reloads the order with a progress dialog,
     * and a failure or error opens the retry dialog.
     */
    private BtsResponseListener<BtsBaseObject> onPassengerCommentResponse = new BtsResponseListener<BtsBaseObject>() {
        @Override
        public void onPre() {
            super.onPre();

            BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_common_submitting_comment), false, null);
        }

        @Override
        public void onFinish(BtsBaseObject t) {
            super.onFinish(t);
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onSuccess(BtsBaseObject t) {
            super.onSuccess(t);
            if (t != null && t.isAvailable()) {
                ToastHelper.showShortInfo(R.string.bts_common_comment_success);
                needShowProgressDialog = true;
                BtsRequest.getOrderInfoForPassenger(orderId, couponId, onOrderResponseListener);
            }
        }

        @Override
        public void onFail(BtsBaseObject t) {
            super.onFail(t);
            showRetrySubmitComment(t);
        }

        @Override
        public void onError(BtsBaseObject t) {
            super.onError(t);
            showRetrySubmitComment(t);
        }

    };

    /**
     * Opens the comment page. With an empty pageStack it shows order-over instead and returns.
     * Otherwise it shows the comment section, wires the submit and tag-area clicks, finds views
     * lazily, rebuilds the edit listeners and preset grid, hides map and pay, slides in from the
     * pay or order-over page and pushes PT_EDIT_COMMENT once.
     */
    private void switchToCommentLayout(String status, String substatus) {
        if (pageStack.isEmpty()) {
            switchToOrderOverLayout(status, substatus);
            return;
        }
        TraceLog.addLog("pbpwcomment01_ck");
        if (mapView == null) {
            mapView = (BtsMapView) findViewById(R.id.map_view);
        }
        if (mainScrollView.getVisibility() == View.GONE) {
            mainScrollView.setVisibility(View.VISIBLE);
        }

        if (btsCommentLayout.getVisibility() == View.GONE) {
            btsCommentLayout.setVisibility(View.VISIBLE);
        }
        btsSubmitCommentBtn.setOnClickListener(submitListener);
        if (btsTagEditLayout == null) {
            btsTagEditLayout = (BtsFlowLayout) findViewById(R.id.btsTagEditLayout);
        }
        btsTagEditLayout.setOnClickListener(tagEditLayoutClickListener);
        if (leftTagTV == null) {
            leftTagTV = (TextView) findViewById(R.id.leftTagTip);
        }
        if (leftTxtTV == null) {
            leftTxtTV = (TextView) findViewById(R.id.leftTextTip);
        }
        // getTop is 0 before the first layout pass, so early calls scroll to the top.
        int top = btsCommentLayout.getTop();
        mainScrollView.scrollTo(0, top);
        initEditTagLayout();
        initTagSelectionLayout();

        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        if (mapView != null) {
            if (mapView.getVisibility() == View.VISIBLE) {
                mapView.setVisibility(View.GONE);
            }
        }

        if (btsPayLayout.getVisibility() == View.VISIBLE) {
            btsPayLayout.setVisibility(View.GONE);
        }

        // pageStack is pushed at the end of this method, so peek here still shows the page being
        // left.
        if (pageStack.peek().equals(PageType.PT_PAYING)) {
            BtsAnimationUtil.translateDownToUpAnim(btsPayLayout, false);
            BtsAnimationUtil.translateDownToUpAnim(btsCommentLayout, true);
        }
        refreshBottomBottoms();
        if (btsPayLayout.getVisibility() == View.VISIBLE) {
            btsPayLayout.setVisibility(View.GONE);
        }
        if (btsPassengerOrderOverlayout == null) {
            initOrderOverLayout();
        }

        if (btsDriverProfileView.getVisibility() == View.GONE) {
            btsDriverProfileView.setVisibility(View.VISIBLE);
        }
        // Coming from order-over, the profile is collapsed and the bar hidden so the comment page
        // has the space.
        if (pageStack.peek().equals(PageType.PT_ORDER_OVER)) {
            btsDriverProfileView.getLayoutParams().height = 0;
            bottomHiddenAll();
            BtsAnimationUtil.translateDownToUpAnim(btsPassengerOrderOverlayout, false);
            BtsAnimationUtil.translateDownToUpAnim(btsCommentLayout, true);
        }
        // Status "3" gets the same collapsed profile and hidden bar wherever it comes from.
        if ("3".equals(status)) {
            btsDriverProfileView.getLayoutParams().height = 0;
            bottomHiddenAll();
        }
        if (btsPassengerOrderOverlayout.getVisibility() == View.VISIBLE) {
            btsPassengerOrderOverlayout.setVisibility(View.GONE);
        }
        if (!pageStack.peek().equals(PageType.PT_EDIT_COMMENT)) {
            pageStack.push(PageType.PT_EDIT_COMMENT);
        }
    }

    /**
     * A tap on the tag area focuses the edit box and opens the keyboard, unless the tag list is
     * full or the box has not been set up.
     */
    private OnClickListener tagEditLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int size = mAddTags.size();
            if (tagEditText == null || size >= MAX_TAG_CNT) {
                return;
            }
            tagEditText.requestFocus();
            BtsSoftInputUtils.showSoftInput(instance, tagEditText, inputListener);
            LogUtil.d("tagEditText isFocused" + tagEditText.isFocused());
        }
    };

    private OnClickListener submitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            submitComment();
        }
    };

    /**
     * Cancel view: hides scroll view and map, shows the cancel layout with who ended the order and
     * why, and slides it in when some page was shown before.
     */
    private void switchToOrderCanceled() {
        if (mainScrollView.getVisibility() == View.VISIBLE) {
            mainScrollView.setVisibility(View.GONE);
        }
        mapView.setVisibility(View.GONE);

        if (cancelLayout == null) {
            cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        }

        if (cancelLayout.getVisibility() == View.GONE) {
            cancelLayout.setVisibility(View.VISIBLE);
        }

        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (btsDriverProfileView.getVisibility() == View.GONE) {
            btsDriverProfileView.setVisibility(View.VISIBLE);
        }
        if (!pageStack.isEmpty()) {
            BtsAnimationUtil.translateUpToDownAnim(cancelLayout, true);
            BtsAnimationUtil.translateUpToDownAnim(mainScrollView, false);
        }

        bottomHiddenAll();
        btsWhyCancelTV = (TextView) findViewById(R.id.btsWhyCancelTV);
        TextView b = (TextView) findViewById(R.id.bts_common_cancel_text);
        b.setText(order.order_terminate_by);
        btsWhyCancelTV.setText(order.order_cancel_desc);
    }

    /**
     * Order-over page. An empty stack is seeded with PT_ORDER_OVER and no animation. It restores
     * the profile height, shows the paid price and price-detail link, and slides in when leaving
     * the comment page. When the driver was commented it lists the tags each side gave; otherwise
     * it shows the no-tags view. A free order gets a stamp in place of the price.
     */
    private void switchToOrderOverLayout(String status, String substatus) {
        if (pageStack.isEmpty()) {
            pageStack.push(PageType.PT_ORDER_OVER);
            if (mainScrollView.getVisibility() == View.GONE) {
                mainScrollView.setVisibility(View.VISIBLE);
            }
        }
        LogUtil.d(order.toString());
        // Restores the profile height that the comment page and keyboard set to 0.
        btsDriverProfileView.getLayoutParams().height = getResources().getDimensionPixelSize(
                R.dimen.bts_driver_profile_content_height);

        if (btsPassengerOrderOverlayout == null) {
            initOrderOverLayout();
        }

        if (btsPassengerOrderOverlayout.getVisibility() == View.GONE) {
            btsPassengerOrderOverlayout.setVisibility(View.VISIBLE);
        }

        refreshBottomBottoms();

        if (btsCommentLayout.getVisibility() == View.VISIBLE) {
            btsCommentLayout.setVisibility(View.GONE);
        }

        if (btsDriverProfileView.getVisibility() == View.GONE) {
            btsDriverProfileView.setVisibility(View.VISIBLE);
        }

        // order is dereferenced here and in later lines, so the null checks that follow do not
        // cover this line.
        btsRealPrice.setText(order.paySuccessPrice);
        if (null != order) {
            mingxiBtnLayout.setOnClickListener(BtsCommonListeners.getPriceDetailListener(instance, order.paySuccessDetailUrl, order.order_id, BtsCommonDefine.BTS_PASSENGER_PRICE_DETAIL_REQUEST_CODE, BtsCommonDefine.BTS_ROLE_PASSENGER));
        }

        if (mapView != null) {
            if (mapView.getVisibility() == View.VISIBLE) {
                mapView.setVisibility(View.GONE);
            }
        }

        if (pageStack.peek().equals(PageType.PT_EDIT_COMMENT)) {
            BtsAnimationUtil.translateUpToDownAnim(btsPassengerOrderOverlayout, true);
            BtsAnimationUtil.translateUpToDownAnim(btsCommentLayout, false);
        }

        if (order.isCommentDriver()) {
            // Just after a comment is submitted (previous page is the comment page), an enabled
            // hongbao offers a dialog whose confirm button opens sharing of the hongbao content.
            if (pageStack.peek().equals(PageType.PT_EDIT_COMMENT)) {
                if (null != order) {
                    if (order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
                        final BtsHongBao hb = order.btsHongBao;
                        BtsDialogHelper.showConfirm(instance, hb.alertIcon, CommonDialog.IconType.PINK,
                                hb.alertTitle, hb.alertContent, hb.alertContent, hb.alertConfirmTitle, hb.alertCancelTitle,
                                new DialogHelper.DialogHelperListener() {
                                    @Override
                                    public void cancel() {
                                        super.cancel();
                                        BtsDialogHelper.closeConfirm();
                                    }

                                    @Override
                                    public void submit() {
                                        super.submit();
                                        BtsDialogHelper.closeConfirm();
                                        BtsShareUtil.share(instance, (View) titleBar.getParent(), Gravity.CENTER, BtsShareUtil.getShareInfo(hb.share));
                                    }
                                });
                    }
                }
            }

            btsHaveTagsLayout.setVisibility(View.VISIBLE);
            meToOtherTagsLayout.setVisibility(View.VISIBLE);
            meToOtherTagsLayout.removeAllViews();
            // commentDetail must be present here, since the driver has been commented.
            meToOtherTagsLayout.addAllTags(order.commentDetail.toDriverComment);

            if (order.isCommentPassenger()) {

                otherToMeTitleLayout.setVisibility(View.VISIBLE);
                otherToMeTagsLayout.setVisibility(View.VISIBLE);
                otherToMeTagsLayout.removeAllViews();
                otherToMeTagsLayout.addAllTags(order.commentDetail.toPassengerComment);

            } else {
                otherToMeTitleLayout.setVisibility(View.GONE);
                otherToMeTagsLayout.setVisibility(View.GONE);
            }
            btsNoTagsLayout.setVisibility(View.GONE);
        } else {
            btsNoTagsLayout.setVisibility(View.VISIBLE);
            btsHaveTagsLayout.setVisibility(View.GONE);
            if (order != null && order.commentDetail != null) {
                btsOtherToTaTags.setText(order.commentDetail.toOther);
            }
        }

        // Pushed only when not already on top, so repeated refreshes do not grow the stack.
        if (!pageStack.peek().equals(PageType.PT_ORDER_OVER)) {
            pageStack.push(PageType.PT_ORDER_OVER);
        }

        if (order != null && order.isFree) {
            findViewById(R.id.btsFreeStampPsngerOrderOver).setVisibility(View.VISIBLE);
            findViewById(R.id.containerPsngerRealPrice).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btsFreeStampPsngerOrderOver).setVisibility(View.GONE);
            findViewById(R.id.containerPsngerRealPrice).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pay page. An empty stack is seeded with PT_PAYING, and a missing btsPrice stops with an
     * error toast. It shows the scroll view (sliding in when leaving the waiting page), sets up
     * the fee view once and fills it, shows the pay button with the real price and hides the map.
     */
    private void switchToPayLayout(String status, String substatus) {
        if (pageStack.isEmpty()) {
            pageStack.push(PageType.PT_PAYING);
        }
        if (order.btsPrice == null) {
            ToastHelper.showShortError(R.string.bts_error_pay_info);
            return;
        }
        if (mainScrollView.getVisibility() == View.GONE) {
            mainScrollView.setVisibility(View.VISIBLE);
            if (pageStack.peek().equals(PageType.PT_WAIT_DRIVER_ARRIVE)) {
                BtsAnimationUtil.translateUpToDownAnim(mainScrollView, true);
            }
        }

        if (btsDriverProfileView.getVisibility() == View.GONE) {
            btsDriverProfileView.setVisibility(View.VISIBLE);
        }
        initFeeLayout();
        setFeeData();
        bottomJustShowPayBtn();

        if (btsPayLayout.getVisibility() == View.GONE) {
            btsPayLayout.setVisibility(View.VISIBLE);
        }

        // The resource string gets the real price from btsPrice as its format argument.
        btsPassengerPayBtn.setText(String.format(getString(R.string.bts_passenger_confirm_pay), order.btsPrice
                .getRealPrice()));
        btsPassengerPayBtn.setOnClickListener(onPayBtnClickListener);
        if ("0".equals(substatus)) {

        } else if ("1".equals(substatus)) {

        }

        if (mapView != null) {
            if (mapView.getVisibility() == View.VISIBLE) {
                mapView.setVisibility(View.GONE);
            }

        }

        if (!pageStack.peek().equals(PageType.PT_PAYING)) {
            pageStack.push(PageType.PT_PAYING);
        }
    }

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    /**
     * Every exit path, including the title back button and the dialogs, goes through here, so the
     * shared map state is cleared before closing.
     */
    @Override
    public void finish() {
        BtsMapHelper.clearMap();
        super.finish();
    }

    /**
     * Position of a tag with exactly this text in mAddTags, or -1; the match is case-sensitive.
     */
    protected int idxTextTag(String txtTag) {
        int size = mAddTags.size();
        for (int n = 0; n < size; n++) {
            BtsTagItem item = mAddTags.get(n);
            if (txtTag.equals(item.tagText)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * After a running-order cancel returns RESULT_OK the order is reloaded. A coupon result
     * replaces couponId whatever its result code, which is null when the extra is missing, and
     * reloads the order with a progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case BtsCommonDefine.BTS_PASSENGER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    BtsRequest.getOrderInfoForPassenger(orderId, couponId, onOrderResponseListener);
                }
                break;
            case BtsCommonDefine.BTS_PASSENGER_SELECT_COUPON:
                if (data != null) {
                    couponId = data.getStringExtra("couponId");
                    needShowProgressDialog = true;
                    BtsRequest.getOrderInfoForPassenger(orderId, couponId, onOrderResponseListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the add-tag button on the order-over page is registered with this listener; it opens
     * the comment page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btsAddTagBtn:
                switchToCommentLayout(order.status, order.substatus);
                break;
            default:
                break;
        }
    }

    /**
     * instance is set before init because the listeners created there use it. A passed order is
     * rendered at once; otherwise it is fetched. The activity is then registered for push and IM
     * events, and with from equal to 7 the order list is shown after one second.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.bts_passenger_wait_driver_arrive_activity);
        init();
        if (order == null) {
            getOrderInfo(false);
        } else {
            refreshViewStatus();
        }
        mHandler = new Handler();
        EventBus.getDefault().register(this);

        if (mFrom == 7) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentMgr.getInstance().showMyOrdersFragment();
                }
            }, 1000);
        }
    }


    /**
     * Shuts down the map, unregisters from EventBus, and removes the push listener registered
     * under this class name and the shared listeners.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        EventBus.getDefault().unregister(this);
        BtsPushHelper.removeOrderChangeListener(this.getClass().getName());
        BtsCommonListeners.clearAllListeners();
        super.onDestroy();
    }

    /**
     * A new intent is read only for an order id; without one the page finishes, otherwise the
     * order is fetched again. mFrom keeps its earlier value.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        orderId = this.getIntent().getStringExtra("ORDER_UI_PARAM_OID");
        if (TextUtils.isEmpty(orderId)) {
            ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
            finish();
        } else {
            getOrderInfo(false);
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        mapView.onRestart();
        super.onRestart();
    }

    /**
     * Keeps the keyboard hidden when the page returns; any error from the window call is only
     * logged.
     */
    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        mapView.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    /**
     * Push update of an order's status: updates for other orders are ignored and a match triggers
     * a refetch. orderId must already be set.
     */
    @Subscriber(tag = "order_status")
    public void orderStatusEvent(BtsPushOrderStatus t) {
        if (null == t) {
            return;
        }
        if (!orderId.equals(t.oid)) {
            LogUtil.e("onReceive order id not match " + orderId + ":" + t.oid);
            return;
        }

        if (!TextUtils.isEmpty(t.oid)) {
            orderId = t.oid;
        }

        getOrderInfo(false);
    }


    /**
     * Unread IM counts keyed by session id; when this order's session is among them the profile
     * shows the unread mark. session_id has to parse as a long.
     */
    @Subscriber(tag = "update_im_message")
    private void updateImUnreadMessage(Map<Long, Integer> map) {
        if (map.size() > 0 && order != null) {
            if (map.containsKey(Long.parseLong(order.session_id))) {
                btsDriverProfileView.updateMessageStatus(true);
            }
        }
    }

    /**
     * Clears the unread mark when the reloaded session is this order's.
     */
    @Subscriber(tag = "reload_im_message")
    public void reloadImMessage(String sessionId) {
        if (!Utils.isEmpty(order)) {
            if (sessionId.equals(order.session_id)) {
                btsDriverProfileView.updateMessageStatus(false);
            }
        }
    }
}
