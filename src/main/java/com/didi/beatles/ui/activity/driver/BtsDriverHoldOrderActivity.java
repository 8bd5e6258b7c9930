/*
 * Runs the driver's screen for one order: it loads the order whose id came in the intent, then
 * redraws every panel from the order's status and substatus strings.
 * OrderResponseListener.onSuccess is the main entry point: it stores the order, seeds the shared
 * countdown and calls refreshViewStatus. That method in turn calls the title, bottom-bar, map and
 * scroll-panel helpers. pageStack remembers which panel was last shown, so each switch method can
 * choose the right slide animation and avoid pushing itself twice. Grabbing, confirming drop-off
 * and submitting comment tags each send a request whose listener merges the reply into order and
 * redraws. Push events, the countdown handler and returning from the cancel page trigger fresh
 * loads through the same listener.
 */
package com.didi.beatles.ui.activity.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import com.didi.beatles.business.login.BtsWeixinLoginActivity;
import com.didi.beatles.business.order.BtsOrderHelper;
import com.didi.beatles.business.order.BtsPassengerPendingOrderActivity;
import com.didi.beatles.business.route.BtsAddNewRouteActivity;
import com.didi.beatles.common.BtsCommonListeners;
import com.didi.beatles.common.alarm.BtsCommonAlarmManager;
import com.didi.beatles.common.utils.BtsAnimationUtil;
import com.didi.beatles.common.utils.BtsShareUtil;
import com.didi.beatles.common.utils.BtsSoftInputUtils;
import com.didi.beatles.common.utils.BtsViewUtil;
import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.helper.BtsPermissionUtils;
import com.didi.beatles.helper.BtsPushHelper;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.imageloader.BtsImageLoader;
import com.didi.beatles.locate.BtsLocateHelper;
import com.didi.beatles.map.BtsMapHelper;
import com.didi.beatles.map.BtsMapView;
import com.didi.beatles.map.BtsRoutePoint;
import com.didi.beatles.model.BtsBaseObject;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.event.BtsOrderEvent;
import com.didi.beatles.model.order.BtsHongBao;
import com.didi.beatles.model.order.BtsOrderDriver;
import com.didi.beatles.model.order.BtsOrderDriverStriveResult;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.push.model.BtsPushOrderStatus;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.ui.activity.h5.BtsH5Utils;
import com.didi.beatles.ui.activity.passenger.BtsPassengerWaitingForDriverActivity;
import com.didi.beatles.ui.component.BtsDriverFeeDetailView;
import com.didi.beatles.ui.component.BtsFlowLayout;
import com.didi.beatles.ui.component.BtsFreeDeliverCheckBox;
import com.didi.beatles.ui.component.BtsPassengerProfileView;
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
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.im.db.IMDBDataHelper;
import com.didi.map.MapController;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The activity also acts as the click listener for btsAddTagBtn, which is the only id its onClick
 * handles; that id opens the comment editor.
 */
public class BtsDriverHoldOrderActivity extends BtsBaseAc implements View.OnClickListener {
    /**
     * Value of mFrom that makes refreshViewStatus open the comment editor directly when the loaded
     * order has status "3" and substatus "0".
     */
    public static final int FROM_BTN_PENDING = 101;

    /**
     * Minutes left in the pickup countdown. It is static, so every instance shares it. It is set
     * from the grab reply or from each accepted order load, and each MyHandler tick lowers it by
     * one.
     */
    public static int minutesToGo = 0;
    public static final int MSG_COUNT_DOWN_RECEIVER_REQUEST_CODE = 33;
    /**
     * Value of Message.what that MyHandler treats as one countdown tick; messages with any other
     * value are ignored.
     */
    public static final int MSG_WHAT_COUNT_DOWN_FOR_GOING = 32;
    /**
     * loadingLayout covers the page until the first order arrives; OrderResponseListener shows it
     * again in onPre only while order is still null.
     */
    private RelativeLayout loadingLayout, shareBtn, hongbaoBtn;
    private BtsMapView mapView;
    /**
     * Stops initMap from redrawing the route on every refresh. onPause clears it, so the first
     * refresh after the screen returns draws the route again.
     */
    private boolean isMapInit = false;

    private BtsTitleBar titleBar;
    private BtsScrollView mainScrollView;

    private ImageButton shareBtnImg;
    private TextView shareBtnTxt;

    private ImageButton hongbaoBtnImg;
    private TextView hongbaoBtnTxt;

    /**
     * Hidden together with the preset tag area while the keyboard is up, and restored when the
     * keyboard goes away.
     */
    private View btsXingchengRLayout;

    private TextView btsDayTextView, btsDayTime;

    private TextView bts_from_textview, bts_to_textview;

    private TextView btsFromValueTextView, btsToValueTextView;

    private TextView btsXingchengFee;

    private LinearLayout btsCommentLayout, btsAddTagBtn;
    private LinearLayout btsLiuyanLayout;
    private TextView btsLiuyanTextview;
    private TextView btsLiuyanLabelTextview;

    /**
     * The single bottom action button. refreshHoldOrderStateBtn sets its text, enabled state and
     * click listener again for each status, so older listeners are replaced rather than added to.
     */
    private Button btsHoldOrderStateBtn;

    /**
     * Free-ride checkbox. It is read when drop-off is reported, and it is visible only in status
     * "1" substatus "1" when BtsConfig has isOpenFree set.
     */
    private BtsFreeDeliverCheckBox btsFreeDeliver;

    private RelativeLayout btsPayLayout;
    private BtsDriverFeeDetailView btsDriverFeeDetailView;

    private RelativeLayout btsDriverOrderOverlayout;
    private TextView btsRealPrice;
    private RelativeLayout mingxiBtnLayout;
    private BtsFlowLayout meToOtherTagsLayout;
    private TextView btsOtherToTaTags;
    private RelativeLayout btsNoTagsLayout, otherToMeTitleLayout;
    private BtsFlowLayout otherToMeTagsLayout;
    private LinearLayout btsHaveTagsLayout;

    private LinearLayout cancelLayout;
    private TextView btsWhyCancelTV;

    /**
     * Rating rows filled from order.mUserRates. Their choices are read back into the rate JSON
     * built by submitComment.
     */
    private BtsUserRateContainerView mUserRateContainer;
    private BtsFlowLayout btsTagsForCommentLayout;
    /**
     * Flow row that holds one chip for each picked tag. Child i is the chip for mAddTags entry i.
     */
    private BtsFlowLayout btsTagEditLayout;
    private EditText tagEditText;
    private TextView leftTagTV;
    private TextView leftTxtTV;
    private Button btsSubmitCommentBtn;
    private BtsPassengerProfileView passengerProfileView;

    /**
     * Latest order snapshot. setOrder replaces it whole on each accepted load, and the grab and
     * drop-off replies patch it field by field.
     */
    private BtsOrderDriver order;
    /**
     * Order id sent with every reload. It is read from the intent and then kept in step with each
     * reply's order_id.
     */
    private String orderId;
    private int mFrom;
    /**
     * Route id sent with loads and grabs; handleIntent turns an empty value into "0".
     */
    private String routeId;

    private DialogHelper mDialogHelper;

    /**
     * Last grab reply, kept so that orderCheckListener can still read its btsOrderCheck after the
     * request has finished.
     */
    private BtsOrderDriverStriveResult mBtsOrderDriverStriveResult;

    /**
     * Created lazily the first time status "1" substatus "0" is drawn; it receives the countdown
     * ticks.
     */
    private Handler mHandler;

    /**
     * One-shot flag. It is set after a comment is accepted, so the next reload's onPre shows a
     * blocking loading dialog, and onPre clears it right away.
     */
    private boolean needShowProgressDialog = false;
    /**
     * Gate for showAddRouteDialog. It starts from the intent's "show" extra and is set to true
     * after a successful grab.
     */
    private boolean mShowAddRoute = false;

    /**
     * History of the panels shown. The switch methods peek at the top entry to choose an animation
     * and push their own type only when it is not already on top, so the same panel never appears
     * twice in a row.
     */
    private Stack<PageType> pageStack = new Stack<PageType>();
    private RelativeLayout bottomLayout;

    private View line1, line2;

    /**
     * Panels the scroll area can show; these values are used only as pageStack entries.
     */
    enum PageType {
        PT_WAIT_ARRIVE,
        PT_WAIT_PAY,
        PT_EDIT_COMMENT,
        PT_ORDER_OVER
    }

    /**
     * Self-reference set in onCreate; the anonymous listeners pass it where a Context or Activity
     * is needed.
     */
    private BtsDriverHoldOrderActivity instance;
    /**
     * Preset tag chips keyed by their text, filled by initTagSelectionLayout. When the same text
     * is removed from the picked row or typed into the box, the matching preset chip is unchecked
     * or checked.
     */
    private Map<String, BtsTagItem> mSelectTags;
    /**
     * Preset tag texts taken from order.commentDetail.allowTags; initTagSelectionLayout replaces a
     * null value with an empty array.
     */
    private String[] mTags = new String[]{};
    /**
     * Tags the driver has picked, in the order their chips appear in btsTagEditLayout. doDelText
     * depends on this order, because it removes the list entry and the child view at the same
     * index.
     */
    private ArrayList<BtsTagItem> mAddTags = new ArrayList<BtsTagItem>();
    /**
     * Most tags that can be picked. When this count is reached, the text box is hidden and the
     * keyboard is closed.
     */
    private int MAX_TAG_CNT = 3;
    /**
     * Most characters a typed tag may have. Longer text cannot be committed and disables submit,
     * and tags longer than this are cut when sent.
     */
    private int MAX_TXT_IN_TAG = 10;

    public BtsDriverHoldOrderActivity() {
        mSelectTags = new HashMap<String, BtsTagItem>();
    }

    /**
     * Linear search of mAddTags by exact text. It returns the list index or -1, and callers use it
     * both as a duplicate check and to find an existing chip.
     */
    protected int idxTextTag(String text) {
        for (int i = 0, n = mAddTags.size(); i < n; i++) {
            if (text.equals(mAddTags.get(i).tagText)) {
                return i;
            }
        }
        return -1;
    }

    private OrderResponseListener listener;

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Focuses the tag box and raises the keyboard only while fewer than MAX_TAG_CNT tags are
     * picked. At the limit the box is hidden, so the tap does nothing.
     */
    private View.OnClickListener tagEditLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tagEditText != null && mAddTags.size() < MAX_TAG_CNT) {
                tagEditText.requestFocus();
                BtsSoftInputUtils.showSoftInput(instance, tagEditText, inputListener);
                LogUtil.d("tagEditText isFocused" + tagEditText.isFocused());
                return;
            }
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitComment();
        }
    };

    /**
     * Keyboard-state callbacks from BtsSoftInputUtils. onShow collapses the rating rows, preset
     * tags, btsXingchengRLayout and profile so the tag editor stays in view, and onHidden undoes
     * this; the two must stay mirror images.
     */
    private BtsSoftInputUtils.OnSoftInputChangeListener inputListener = new BtsSoftInputUtils.OnSoftInputChangeListener() {
        @Override
        public void onHidden() {
            // Switches the counter from characters left back to tags left.
            refreshLeftTag(mAddTags.size());
            LogUtil.d("onGlobalLayout 键盘隐藏");
            if (mUserRateContainer.getVisibility() != View.VISIBLE) {
                mUserRateContainer.setVisibility(View.VISIBLE);
            }

            // The layout is restored only if onShow collapsed it, which is detected by the preset
            // tag area being GONE.
            if (btsTagsForCommentLayout.getVisibility() == View.GONE) {
                btsTagsForCommentLayout.setVisibility(View.VISIBLE);
                btsXingchengRLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainScrollView.getLayoutParams();
                // Removes the extra top margin that onShow added to the scroll view.
                layoutParams.topMargin = 0;

                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onShow() {
            // While typing, the counter shows characters left in the box instead of tags left.
            refreshLeftTxt(tagEditText.getText().length());
            LogUtil.d("onGlobalLayout 键盘弹出");
            //隐藏评论上的点击标签
            if (mUserRateContainer.getVisibility() == View.VISIBLE) {
                mUserRateContainer.setVisibility(View.GONE);
            }

            if (btsTagsForCommentLayout.getVisibility() == View.VISIBLE) {
                btsTagsForCommentLayout.setVisibility(View.GONE);
                btsXingchengRLayout.setVisibility(View.GONE);
                // Sets the profile view's height to zero and pushes the scroll view down by a
                // fixed dimension, so the editor sits near the top above the keyboard.
                passengerProfileView.getLayoutParams().height = 0;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainScrollView.getLayoutParams();
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.bts_comment_when_edit_margin_top);
            }
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_focus);
        }
    };

    /**
     * Handles the tag submission reply. On error or failure it offers a retry dialog showing the
     * message and errno, using a local message and -1 when the reply is null. onFinish always
     * removes the loading dialog that onPre opened.
     */
    private BtsResponseListener<BtsBaseObject> onDriverCommentResponse = new BtsResponseListener<BtsBaseObject>() {
        @Override
        public void onError(BtsBaseObject result) {
            super.onError(result);
            String errmsg = result == null ? getString(R.string.bts_common_submit_comment_err) : result.errmsg;
            int errno = result == null ? -1 : result.errno;
            showRetrySubmitComment(errmsg, errno);
        }

        @Override
        public void onFail(BtsBaseObject result) {
            super.onFail(result);
            String errmsg = result == null ? getString(R.string.bts_common_submit_comment_err) : result.errmsg;
            int errno = result == null ? -1 : result.errno;
            showRetrySubmitComment(errmsg, errno);
        }

        @Override
        public void onFinish(BtsBaseObject result) {
            super.onFinish(result);
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onPre() {
            super.onPre();
            BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_common_submitting_comment), false, null);
        }

        @Override
        public void onSuccess(BtsBaseObject result) {
            super.onSuccess(result);
            // Only an available reply counts as success; anything else leaves the editor open
            // without a message.
            if (result != null && result.isAvailable()) {
                ToastHelper.showShortInfo(R.string.bts_common_comment_success);
                // The reload that follows swaps panels, so its onPre should show a blocking
                // loading dialog while it runs.
                needShowProgressDialog = true;
                // Reloads the order so the new status takes the page from the editor to the
                // finished panel.
                BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
            }
        }
    };

    /**
     * Attached to the state button only for status "0" substatus "0". It records a trace event
     * that depends on the entry source, and no event for other sources, then asks for confirmation
     * before grabbing.
     */
    private View.OnClickListener striveOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mFrom) {
                case BtsRequest.SOURCE_FROM_NEARBY:
                    TraceLog.addLog("pbdnearbydetailrob_sw");
                    break;
                case BtsRequest.SOURCE_FROM_MATCH:
                    TraceLog.addLog("pbdmatchdetailrob_sw");
                    break;
            }
            showStriveConfirm();
        }
    };

    /**
     * Attached to the state button for status "1" substatus "1". It reports arrival, passing the
     * current state of the free-ride checkbox.
     */
    private View.OnClickListener arrivedPasngerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isFree = btsFreeDeliver.isFreeChecked(); // 免费送达
            sendPassenger(true, isFree);
        }
    };

    /**
     * Handles the grab reply. Every callback stores the reply in mBtsOrderDriverStriveResult
     * before acting on it, so later dialogs always see the latest reply.
     */
    private BtsResponseListener<BtsOrderDriverStriveResult> striveResponse = new BtsResponseListener<BtsOrderDriverStriveResult>() {
        @Override
        public void onError(BtsOrderDriverStriveResult result) {
            super.onError(result);
            mBtsOrderDriverStriveResult = result;
            // Codes 20003 and 20004 show a one-button dialog that closes the screen, 20006 shows
            // the driver auth dialog, and any other code only shows a toast.
            if (result.getErrorCode() == 20004 || result.getErrorCode() == 20003) {
                showStrivedDialog(result);
            } else if (result.getErrorCode() == 20006) {
                BtsOrderHelper.showDriverAuthDialog(BtsDriverHoldOrderActivity.this);
            } else {
                ToastHelper.showLongError(result.getFullErrorMsg());
            }
        }

        @Override
        public void onFail(BtsOrderDriverStriveResult result) {
            super.onFail(result);
            mBtsOrderDriverStriveResult = result;
            showReStriveConfirm(result);
        }

        @Override
        public void onFinish(BtsOrderDriverStriveResult result) {
            super.onFinish(result);
            mBtsOrderDriverStriveResult = result;
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onPre() {
            super.onPre();
            BtsDialogHelper.loadingDialog(BtsDriverHoldOrderActivity.this, getString(R.string.bts_driver_strive_loading_txt), false, null);
        }

        @Override
        public void onSuccess(BtsOrderDriverStriveResult result) {
            super.onSuccess(result);
            mBtsOrderDriverStriveResult = result;
            // A reply for a different order gets a local error message and goes through onError.
            // Which branch runs there still depends on the reply's own error code.
            if (!order.order_id.equals(result.order_id)) {
                result.setErrorMsg(getString(R.string.bts_driver_strive_err_order));
                onError(result);
                return;
            }
            // Creates the chat session record and database for this order before broadcasting the
            // order change and merging the reply.
            IMDBDataHelper.insertDriverAndPassengerSession(result.session_id, result.order_id, order.nick_name);
            BtsIMSessionUtils.getInstance().creatIMDB(result.session_id);
            Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
            mergeStriveResultToOrder(result);
            refreshViewStatus();
            // Must be set before showAddRouteDialog, which returns at once while this flag is
            // false.
            mShowAddRoute = true;

            showAddRouteDialog();

            ToastHelper.showShortInfo(R.string.bts_driver_strive_success);
        }
    };

    /**
     * Only submit does anything. With no btsOrderCheck nothing happens. When is_show_detail is
     * false it opens the pending-order list; otherwise it opens the waiting screen for
     * order_check_id, but only if that id is non-empty.
     */
    private final CommonDialog.CommonDialogListener orderCheckListener = new CommonDialog.CommonDialogListener() {
        @Override
        public void firstClick() {

        }

        @Override
        public void secondClick() {

        }

        @Override
        public void thirdClick() {

        }

        @Override
        public void cancel() {

        }

        @Override
        public void submit() {
            if (mBtsOrderDriverStriveResult.btsOrderCheck != null) {
                if (!mBtsOrderDriverStriveResult.btsOrderCheck.is_show_detail) {
                    BtsPassengerPendingOrderActivity.startActivity(BtsDriverHoldOrderActivity.this);
                } else {
                    if (!TextUtil.isEmpty(mBtsOrderDriverStriveResult.btsOrderCheck.order_check_id)) {

                        BtsPassengerWaitingForDriverActivity.startActivity(BtsDriverHoldOrderActivity.this,
                                mBtsOrderDriverStriveResult.btsOrderCheck.order_check_id);
                    }
                }
            }
        }

        @Override
        public void submitOnly() {

        }
    };

    /**
     * Builds a two-button dialog wired to orderCheckListener. The server's message and button
     * texts are used only when all three are non-empty; otherwise all three come from local
     * strings, so server and local texts are never mixed.
     */
    private void checkOrderStatus(BtsOrderDriverStriveResult result) {
        DialogHelper diaHelper = new DialogHelper(this);
        if (result.btsOrderCheck != null && !TextUtil.isEmpty(result.btsOrderCheck.order_check_msg)
                && !TextUtil.isEmpty(result.btsOrderCheck.order_check_cancel)
                && !TextUtil.isEmpty(result.btsOrderCheck.order_check_confirm)) {
            diaHelper.setTitleContent(null, result.btsOrderCheck.order_check_msg);
            diaHelper.setSubmitBtnText(result.btsOrderCheck.order_check_confirm);
            diaHelper.setCancelBtnText(result.btsOrderCheck.order_check_cancel);
        } else {
            diaHelper.setTitleContent(null, ResourcesHelper.getString(R.string.bts_order_check_content_msg));
            diaHelper.setSubmitBtnText(ResourcesHelper.getString(R.string.go_check));
            diaHelper.setCancelBtnText(ResourcesHelper.getString(R.string.cancel));
        }
        diaHelper.setButtonType(CommonDialog.ButtonType.TWO);
        diaHelper.setListener(orderCheckListener);
        diaHelper.show();
    }

    /**
     * Copies the grab reply's status, price, contact and cancel-prompt fields onto the current
     * order instead of replacing it. Fields that only the full load supplies, such as route points
     * and comments, stay as they are. It also reseeds the static countdown and orderId.
     */
    private void mergeStriveResultToOrder(BtsOrderDriverStriveResult result) {
        order.status = result.status;
        order.substatus = result.substatus;
        minutesToGo = result.minutes_to_go;
        order.minutesToGo = result.minutes_to_go;
        order.price = result.price;
        order.priceDetails = result.price_details;
        order.passenger_id = result.passenger_id;
        order.phone_num = result.phone_num;
        order.session_id = result.session_id;
        order.can_call = result.can_call;
        order.can_im = result.can_im;
        order.call_disabled_msg = result.call_disabled_msg;
        order.im_disabled_msg = result.im_disabled_msg;
        order.alterMessage = result.alterMessage;
        order.alterGoStr = result.alterGoStr;
        order.alterCancleStr = result.alterCancleStr;
        order.alterGoUrl = result.alterGoUrl;
        orderId = result.order_id;
    }

    /**
     * Replaces the order and keeps orderId in step with it; the order passed in must not be null.
     */
    private void setOrder(BtsOrderDriver order) {
        this.order = order;
        orderId = this.order.order_id;
    }

    /**
     * Shown when the grab request fails. Retry closes the dialog and calls striveOrder again,
     * which is still subject to its double-tap and login checks; cancel closes the screen. Nothing
     * is shown once the view is no longer valid.
     */
    private void showReStriveConfirm(BtsOrderDriverStriveResult result) {
        if (isViewValid()) {
            BtsDialogHelper.showConfirm(this, result.getFullErrorMsg(),
                    getString(R.string.bts_common_retry), getString(R.string.bts_common_cancel),
                    new DialogHelper.DialogHelperListener() {
                        @Override
                        public void cancel() {
                            super.cancel();
                            finish();
                        }

                        @Override
                        public void submit() {
                            super.submit();
                            BtsDialogHelper.closeConfirm();
                            striveOrder();
                        }
                    });
        }
    }

    /**
     * One-button dialog used for the grab errors that end this screen; confirming it closes the
     * activity.
     */
    private void showStrivedDialog(BtsOrderDriverStriveResult result) {
        if (isViewValid()) {
            BtsDialogHelper.showOkDialog(this, result.getFullErrorMsg(), getString(R.string.bts_i_got_it), new DialogHelper.DialogHelperListener() {
                @Override
                public void submitOnly() {
                    super.submitOnly();
                    finish();
                }
            });
        }
    }

    /**
     * Short form that starts the screen with the add-route prompt flag false.
     */
    public static void startActivity(Activity activity, int from, String oid, String routeId) {
        startActivity(activity, from, oid, routeId, false);
    }

    /**
     * Starts the screen for a result. An empty order id only shows an error toast and starts
     * nothing. The extra keys written here must match those read by handleIntent and onNewIntent.
     */
    public static void startActivity(Activity activity, int from, String oid, String routeId, boolean show) {
        if (TextUtils.isEmpty(oid)) {
            ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
            return;
        }
        try {
            Intent i = new Intent(activity, BtsDriverHoldOrderActivity.class);
            i.putExtra("ORDER_UI_PARAM_OID", oid);
            i.putExtra("ORDER_UI_PARAM_ROUTE_ID", routeId);
            i.putExtra("from", from);
            i.putExtra("show", show);
            // The caller receives this request code in onActivityResult when the screen closes.
            activity.startActivityForResult(i, BtsCommonDefine.BTS_GO_BTS_DRIVER_HOLD_ORDER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound and put into the loading state before the first load is sent. The
        // listener created here is reused for every later reload, so its onSuccess always writes
        // to this instance.
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.bts_driver_hold_order_activity);
        listener = new OrderResponseListener();

        EventBus.getDefault().register(this);

        handleIntent();
        init();
        BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // The source defaults to SOURCE_FROM_NEARBY. That value selects the trace events and is
        // sent with each load.
        mFrom = intent.getIntExtra("from", BtsRequest.SOURCE_FROM_NEARBY);
        // The "show" extra seeds mShowAddRoute; init calls showAddRouteDialog, which reads it.
        mShowAddRoute = intent.getBooleanExtra("show", false);
        orderId = intent.getStringExtra("ORDER_UI_PARAM_OID");
        if (TextUtils.isEmpty(orderId)) {
            ToastHelper.showShortError(R.string.bts_errmsg_need_orderid);
            finish();
            return;
        }
        routeId = intent.getStringExtra("ORDER_UI_PARAM_ROUTE_ID");
        // An empty route id becomes "0", the same value that isAvalibleRouteId treats as meaning
        // no route.
        if (TextUtils.isEmpty(routeId)) {
            routeId = "0";
        }
    }

    /**
     * Binds every view, shows the loading layer and sets the fling gestures. Its call to
     * refreshViewStatus does nothing at this point, because order is still null until the first
     * load returns.
     */
    private void init() {
        initTitlebar();
        initLocationView();
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);

        mapView = (BtsMapView) findViewById(R.id.bts_map_view);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        mainScrollView = (BtsScrollView) findViewById(R.id.mainScrollView);

        shareBtn = (RelativeLayout) findViewById(R.id.shareButton);
        hongbaoBtn = (RelativeLayout) findViewById(R.id.hongbaoButton);

        shareBtnImg = (ImageButton) findViewById(R.id.shareBtnImg);
        shareBtnTxt = (TextView) findViewById(R.id.shareBtnTxt);
        hongbaoBtnImg = (ImageButton) findViewById(R.id.hongbaoBtnImg);
        hongbaoBtnTxt = (TextView) findViewById(R.id.hongbaoBtnTxt);

        initPassengerProfileLayout();
        initXingChengLayout();

        btsLiuyanLayout = (LinearLayout) findViewById(R.id.btsLiuyanLayout);
        btsLiuyanTextview = (TextView) findViewById(R.id.bts_liuyan_textview);
        btsLiuyanLabelTextview = (TextView) findViewById(R.id.bts_liuyan_label_textview);

        btsHoldOrderStateBtn = (Button) findViewById(R.id.btsHoldOrderStateBtn);

        btsFreeDeliver = (BtsFreeDeliverCheckBox) findViewById(R.id.btsDriverFreeDeliver);
        initWatiPay();
        initCommentPassenger();
        initOrderOverLayout();
        refreshViewStatus();

        mainScrollView.setOnGestureListener(new BtsScrollView.OnGestureListener() {
            @Override
            public void onUpFling() {
                LogUtil.d("onUpFling...");
                // An upward fling from the finished panel opens the editor, and a downward fling
                // from the editor goes back and hides the keyboard. Both work only while
                // order.isCommentPassenger() is false.
                if (pageStack.peek() == PageType.PT_ORDER_OVER && order != null && !order.isCommentPassenger()) {
                    switchToEditComment();
                }
            }

            @Override
            public void onDownFling() {
                LogUtil.d("onDownFling...");
                if (pageStack.peek() == PageType.PT_EDIT_COMMENT && order != null && !order.isCommentPassenger()) {
                    switchToOrderOverLayout();
                    BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
                }
            }

            // A single tap at the top of the scroll view hides the keyboard, which fires
            // inputListener.onHidden and restores the collapsed layout.
            @Override
            public void onOneTopClick() {
                if (null != tagEditText) {
                    BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
                }

            }
        });
        // When opened from history, the orders list fragment is shown after a one-second delay.
        if (mFrom == BtsRequest.SOURCE_FROM_HISTROY) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentMgr.getInstance().showMyOrdersFragment();
                }
            }, 1000L);
        }
        // This uses the intent's show flag. The prompt can appear at most once overall, because it
        // clears a shared preference before showing.
        showAddRouteDialog();
        EventBus.getDefault().register(this);
    }


    /**
     * Builds the map points. With a valid route id there are four: route start, order pickup,
     * order drop-off and route end, with types 1, 3, 4 and 2. Otherwise there are three, and the
     * first is the grab position or, when that is missing, the device location.
     */
    private void addRoute() {

        // Example: a route_id of "12" gives four slots, while "0" or an empty id gives three, so
        // the i == 3 branch never runs.
        BtsRoutePoint[] routes = new BtsRoutePoint[isAvalibleRouteId() ? 4 : 3];
        for (int i = 0; i < routes.length; i++) {
            try {
                BtsRoutePoint routePoint = new BtsRoutePoint();
                if (i == 0) {
                    if (!isAvalibleRouteId()) {
                        // The int casts truncate, so any coordinate between -1 and 1, not only
                        // exactly 0, counts as missing. Both latitude and longitude must pass this
                        // test, or the device location is used.
                        if ((int) order.route_strive_lat != 0 && (int) order.route_strive_lng != 0) {
                            routePoint.lat = order.route_strive_lat;
                            routePoint.lng = order.route_strive_lng;
                        } else {
                            routePoint.lat = BtsLocateHelper.getLat();
                            routePoint.lng = BtsLocateHelper.getLng();
                        }
                    } else {
                        routePoint.name = order.route_from_name;
                        routePoint.addr = order.route_from_address;
                        routePoint.lat = order.route_from_lat;
                        routePoint.lng = order.route_from_lng;
                    }
                    routePoint.type = 1;
                }

                if (i == 3) {
                    routePoint.name = order.route_to_name;
                    routePoint.addr = order.route_to_address;
                    routePoint.lat = order.route_to_lat;
                    routePoint.lng = order.route_to_lng;
                    routePoint.type = 2;
                }

                if (i == 1) {
                    routePoint.name = order.from_name;
                    routePoint.addr = order.from_address;
                    routePoint.lat = order.from_lat;
                    routePoint.lng = order.from_lng;
                    routePoint.type = 3;
                }

                if (i == 2) {
                    routePoint.name = order.to_name;
                    routePoint.addr = order.to_address;
                    routePoint.lat = order.to_lat;
                    routePoint.lng = order.to_lng;
                    routePoint.type = 4;
                }

                routes[i] = routePoint;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                LogUtil.e("地址解析错误：order=" + order.toString() + "errMsg=" + ex.getMessage());
                BtsDialogHelper.showConfirm(this, getString(R.string.bts_err_lat_or_lng_wrong),
                        getString(R.string.bts_common_retry), getString(R.string.bts_common_cancel),
                        new DialogHelper.DialogHelperListener() {
                            @Override
                            public void cancel() {
                                super.cancel();
                                finish();
                            }

                            @Override
                            public void submit() {
                                super.submit();
                                OrderResponseListener listener = new OrderResponseListener();
                                BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
                            }
                        });
                return;
            }
        }

        // The route is fitted between the bottom edge of btsLiuyanLayout and the top of the bottom
        // bar. Both values are 0 if layout has not run yet.
        int[] topAndBottom = getTopAndBottom();

        BtsMapHelper.addRoutes(this, order.gender, routes, topAndBottom[0], topAndBottom[1]);
    }

    private int[] getTopAndBottom() {
        return new int[]{
                btsLiuyanLayout.getBottom(), bottomLayout.getHeight()
        };
    }

    /**
     * True only for a non-null order whose route_id is neither empty nor "0".
     */
    private boolean isAvalibleRouteId() {
        if (order != null && !TextUtils.isEmpty(order.route_id) && !"0".equals(order.route_id)) {
            return true;
        }
        return false;
    }

    private void initPassengerProfileLayout() {
        passengerProfileView = (BtsPassengerProfileView) findViewById(R.id.bts_passenger_profile_layout);
        passengerProfileView.init();
    }

    private void initXingChengLayout() {
        btsXingchengRLayout = findViewById(R.id.btsXingchengRLayout);
        btsDayTextView = (TextView) findViewById(R.id.bts_day_textview_1);
        btsDayTime = (TextView) findViewById(R.id.bts_day_textview_2);
        bts_from_textview = (TextView) findViewById(R.id.bts_from_textview);
        bts_to_textview = (TextView) findViewById(R.id.bts_to_textview);
        btsFromValueTextView = (TextView) findViewById(R.id.bts_from_value_textview);
        btsToValueTextView = (TextView) findViewById(R.id.bts_to_value_textview);
        btsXingchengFee = (TextView) findViewById(R.id.bts_xingcheng_fee);

    }

    private void initCommentPassenger() {
        btsCommentLayout = (LinearLayout) findViewById(R.id.commentLayout);
        mUserRateContainer = (BtsUserRateContainerView) findViewById(R.id.user_rate_container);
        btsTagsForCommentLayout = (BtsFlowLayout) findViewById(R.id.tagsForComment);
        btsTagEditLayout = (BtsFlowLayout) findViewById(R.id.btsTagEditLayout);
        tagEditText = (EditText) findViewById(R.id.tagEditText);
        leftTagTV = (TextView) findViewById(R.id.leftTagTip);
        leftTxtTV = (TextView) findViewById(R.id.leftTextTip);
        btsTagEditLayout.setOnClickListener(tagEditLayoutClickListener);
        btsSubmitCommentBtn = (Button) findViewById(R.id.btsSubmitCommentBtn);
    }

    /**
     * Binds the fee panel once; later calls keep the views that were already found and
     * initialised.
     */
    private void initWatiPay() {
        if (btsPayLayout == null) {
            btsPayLayout = (RelativeLayout) findViewById(R.id.btsPayLayout);
        }
        if (btsDriverFeeDetailView == null) {
            btsDriverFeeDetailView = (BtsDriverFeeDetailView) findViewById(R.id.btsDriverFeeDetailView);
            btsDriverFeeDetailView.init();
        }
    }

    /**
     * Binds the finished-panel views on the first call only, except btsRealPrice, which is looked
     * up again on every call. btsAddTagBtn's click goes to this activity's onClick.
     */
    private void initOrderOverLayout() {
        if (btsDriverOrderOverlayout == null) {
            btsDriverOrderOverlayout = (RelativeLayout) findViewById(R.id.btsDriverOrderOverlayout);
        }
        btsRealPrice = (TextView) findViewById(R.id.btsRealPrice);
        if (mingxiBtnLayout == null) {
            mingxiBtnLayout = (RelativeLayout) findViewById(R.id.mingxiBtnLayout);
        }
        if (btsNoTagsLayout == null) {
            btsNoTagsLayout = (RelativeLayout) findViewById(R.id.btsNoTagsLayout);
        }
        if (btsHaveTagsLayout == null) {
            btsHaveTagsLayout = (LinearLayout) findViewById(R.id.btsHaveTagsLayout);
        }
        if (btsAddTagBtn == null) {
            btsAddTagBtn = (LinearLayout) findViewById(R.id.btsAddTagBtn);
            btsAddTagBtn.setOnClickListener(this);
        }
        if (meToOtherTagsLayout == null) {
            meToOtherTagsLayout = (BtsFlowLayout) findViewById(R.id.meToOtherTagsLayout);
        }
        if (otherToMeTitleLayout == null) {
            otherToMeTitleLayout = (RelativeLayout) findViewById(R.id.otherToMeTitleLayout);
        }
        if (otherToMeTagsLayout == null) {
            otherToMeTagsLayout = (BtsFlowLayout) findViewById(R.id.otherToMeTagsLayout);
        }
        if (btsOtherToTaTags == null) {
            btsOtherToTaTags = (TextView) findViewById(R.id.btsOtherToTaTags);
        }
    }

    private void initLocationView() {
        ImageView locationView = (ImageView) findViewById(R.id.location_change);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres the map on the device location each time it is tapped.
                MapController.setMapCenter(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
            }
        });
    }

    private void initTitlebar() {
        titleBar = (BtsTitleBar) findViewById(R.id.bts_title_bar);
        titleBar.setLeftDrawableListener(backListener);
        // The right-hand action starts hidden; refreshTitle adds it for the statuses that have
        // one.
        titleBar.hideRight();
        titleBar.setTitle("");
    }

    /**
     * Redraws everything from order.status and order.substatus, and does nothing while order is
     * null. The map is drawn first, then the data views and bottom button, then initMainScroll,
     * which may switch panels and push pageStack, and finally the title.
     */
    private void refreshViewStatus() {
        if (order != null) {
            // The route map is drawn only for statuses "0" and "1"; the later panels hide the map.
            if (!isMapInit && (("0".equals(order.status) || ("1".equals(order.status))))) {
                initMap();
            }
            refreshPassengerProfile();
            refreshXingChengData();
            refreshHoldOrderStateBtn();
            refreshLiuyanData(order.status, order.substatus);
            initMainScroll(order.status, order.substatus);
            refreshTitle(order.status, order.substatus);
            // With an empty pageStack, the editor call inside initMainScroll only shows the
            // finished panel and pushes PT_ORDER_OVER. This second call is what opens the editor
            // when the screen was entered from FROM_BTN_PENDING.
            if ("3".equals(order.status)) {
                if ("0".equals(order.substatus) &&
                        mFrom == FROM_BTN_PENDING) {
                    switchToEditComment();
                }
            }
            if (mUserRateContainer != null) {
                // The rating rows are refilled on every redraw from the order's mUserRates.
                mUserRateContainer.setDatas(order.mUserRates);
            }

        }
    }

    /**
     * Clears any earlier map drawing before setting up the map and adding the route points;
     * isMapInit is set only after addRoute returns.
     */
    private void initMap() {
        if (order == null) {
            return;
        }
        if (mapView == null) {
            mapView = (BtsMapView) findViewById(R.id.bts_map_view);
        }
        BtsMapHelper.clearMap();
        BtsMapHelper.initMap(mapView.getMap());
        addRoute();
        isMapInit = true;
    }

    /**
     * Chooses the scroll-area panel. Statuses "0" and "1" hide it so the map shows. "1"/"1"
     * records PT_WAIT_ARRIVE so that a later move to the fee panel animates. "2" opens the fee
     * panel, "3" the editor, "4" the finished panel, and "5" with substatus "1" or "2" the
     * cancelled view. Any other status leaves the panels as they are.
     */
    private void initMainScroll(String status, String substatus) {
        if (mainScrollView == null) {
            mainScrollView = (BtsScrollView) findViewById(R.id.mainScrollView);
        }
        if ("0".equals(status)) {
            if (mainScrollView.getVisibility() == View.VISIBLE) {
                mainScrollView.setVisibility(View.GONE);
            }
        } else if ("1".equals(status)) {
            if (mainScrollView.getVisibility() == View.VISIBLE) {
                mainScrollView.setVisibility(View.GONE);
            }
            if ("0".equals(substatus)) {

            } else if ("1".equals(substatus)) {
                if (pageStack.isEmpty() || !pageStack.peek().equals(PageType.PT_WAIT_ARRIVE)) {
                    pageStack.push(PageType.PT_WAIT_ARRIVE);
                }
            }
        } else if ("2".equals(status)) {
            switchToWaitPay();
            if ("0".equals(substatus)) {

            }
        } else if ("3".equals(status)) {
            switchToEditComment();
        } else if ("4".equals(status)) {
            switchToOrderOverLayout();
        } else if ("5".equals(status) && !"0".equals(substatus)) {
            if ("1".equals(substatus)) {
                switchToOrderCanceled();
            } else if ("2".equals(substatus)) {
                switchToOrderCanceled();
            }
        }
    }

    /**
     * Hides the scroll panel and the map, and shows the cancel block, profile and bottom bar. Only
     * the share button stays when order.btsShare is enabled; otherwise the bar is hidden. The
     * texts show order_terminate_by and orderCancelDesc from the order.
     */
    private void switchToOrderCanceled() {
        if (mainScrollView.getVisibility() == View.VISIBLE) {
            mainScrollView.setVisibility(View.GONE);
        }
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
        if (cancelLayout == null) {
            cancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        }
        if (cancelLayout.getVisibility() == View.GONE) {
            cancelLayout.setVisibility(View.VISIBLE);
        }
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (passengerProfileView.getVisibility() == View.GONE) {
            passengerProfileView.setVisibility(View.VISIBLE);
        }
        if (order != null && order.btsShare != null && order.btsShare.shareEnable) {
            bottomJustShowShareBtn();
            shareBtn.setOnClickListener(BtsCommonListeners.getShareListener(this, (View) titleBar.getParent(),
                    Gravity.CENTER,
                    BtsShareUtil.getShareInfo(order.btsShare), false, true));
            if (order.btsShare == null || !order.btsShare.shareEnable) {
                bottomHiddenAll();
            }
        } else {
            bottomHiddenAll();
        }

        btsWhyCancelTV = (TextView) findViewById(R.id.btsWhyCancelTV);
        ((TextView) findViewById(R.id.bts_common_cancel_text)).setText(order.order_terminate_by);
        btsWhyCancelTV.setText(order.orderCancelDesc);
    }

    /**
     * Rebuilds the preset tag chips each time the editor opens, pre-checking any text already
     * picked. Each chip is measured and packed into lines as wide as the window minus both side
     * margins. The first chip that would start line maxLineCount + 1, and every tag after it, is
     * never added.
     */
    private void initTagSelectionLayout() {
        btsTagsForCommentLayout.removeAllViews();
        if (order != null && order.commentDetail != null) {
            mTags = order.commentDetail.allowTags;
        }
        if (mTags == null) {
            mTags = new String[0];
        }

        // Windows at most 480 pixels wide allow two lines of chips; wider windows allow four.
        int maxLineCount = 4;
        if (WindowUtil.getWindowWidth() <= 480) {
            maxLineCount = 2;
        }
        int lineCount = 1;
        int curLineWidth = 0;
        int childWidth = 0, padding = 8, n = mTags.length;
        int maxLineWidth = WindowUtil.getWindowWidth();
        int marginValue = getResources().getDimensionPixelSize(R.dimen.bts_common_left_right_medium_margin);
        for (int i = 0; i < n; i++) {
            final CheckedTextView text = (CheckedTextView) LayoutInflater.from(this)
                    .inflate(R.layout.bts_tag_item, btsTagsForCommentLayout, false);
            text.setText(mTags[i]);
            // reset check status.
            if (idxTextTag(mTags[i]) >= 0) {
                text.setChecked(true);
            }
            final int idx = i;
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tap toggles the chip, clears the delete highlight on picked chips, then
                    // adds or removes the text. Adding can be refused at MAX_TAG_CNT, so the
                    // chip's check state is set to what doAddText returns.
                    text.setChecked(!text.isChecked());
                    doResetAddTagsStatus();
                    if (text.isChecked()) {
                        boolean checkValue = doAddText(mTags[idx], false, idx);
                        text.setChecked(checkValue);
                    } else {
                        doDelText(mTags[idx]);
                    }
                }
            });
            // Measuring with unspecified specs (0, 0) gives the chip's natural width before it is
            // laid out.
            text.measure(0, 0);

            childWidth = text.getMeasuredWidth() + WindowUtil.dip2px(padding);
            // Example: with a 688-pixel limit, a running width of 600 and a chip of 100, the sum
            // 700 is over the limit, so a new line starts with width 100 and lineCount goes up by
            // one.
            if (curLineWidth + childWidth > maxLineWidth - marginValue * 2) {
                curLineWidth = childWidth;
                lineCount++;
                if (lineCount > maxLineCount) {
                    break;
                }
            } else {
                curLineWidth += childWidth;
            }
            LogUtil.d("initTagSelectionLayout lineWidth=" + curLineWidth + ",childWidth=" + childWidth);

            BtsTagItem tagItem = new BtsTagItem();
            tagItem.tagText = mTags[i];
            tagItem.tagCustomEdit = false;
            tagItem.idx = i;
            tagItem.mView = text;

            // Entries are keyed by text, so rebuilding the editor overwrites the previous pass's
            // chips. Tags cut off by the line cap get no entry.
            mSelectTags.put(tagItem.tagText, tagItem);

            btsTagsForCommentLayout.addView(text);
        }
    }

    /**
     * Rebinds the tag box and adds its listeners; this runs on every entry to the editor. Done on
     * the keyboard or release of Enter commits the typed text as a tag. Delete on an empty box
     * first highlights the last picked chip, and a second Delete removes it.
     */
    private void initEditTagLayout() {
        tagEditText = (EditText) findViewById(R.id.tagEditText);
        tagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtil.d("onEditorAction view=" + v + ",actionId=" + actionId + ",event=" + event);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actionDone();
                    return true;
                }
                return false;
            }
        });
        tagEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing into an empty box, seen as start 0 and count > 0, clears the
                // pending-delete highlight on picked chips.
                if (start == 0 && count > 0) {
                    doResetAddTagsStatus();
                }
                // The characters-left counter follows every edit, including deletions.
                refreshLeftTxt(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("beforeTextChanged TextChanged s=" + s + ",start=" + start + ",count=" + count + ",after=" + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box loses its border, and the counter returns to showing tags left.
                if (s.length() == 0) {
                    tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg_no_border);
                    refreshLeftTag(mAddTags.size());
                } else {
                    tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg);
                }
            }
        });
        tagEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.d("onKey view=" + v + ",keyCode=" + keyCode + ",event=" + event);
                if (event != null) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                actionDone();
                                // Returns false so the Enter key still reaches the box after the
                                // tag is committed.
                                return false;
                            }
                            break;

                        case KeyEvent.KEYCODE_DEL:
                            LogUtil.d("view= KEYCODE_DEL" + v + ",keyCode=" + keyCode + ",event=" + event);
                            int n = mAddTags.size();
                            // Delete acts only on key-up, with an empty box and at least one
                            // picked tag; otherwise the key behaves normally.
                            if (n == 0 || tagEditText.getText().length() > 0 ||
                                    event.getAction() != KeyEvent.ACTION_UP) {
                                break;
                            }

                            BtsTagItem tagItem = mAddTags.get(n - 1);
                            CheckedTextView textView = tagItem.mView;
                            if (textView != null) {
                                // Two-step delete: a checked chip counts as highlighted and is
                                // removed, while an unchecked chip becomes the only highlighted
                                // one.
                                if (textView.isChecked()) {
                                    doDelText(tagItem.tagText);
                                } else {
                                    doResetAddTagsStatus();
                                    textView.setChecked(true);
                                }
                            }
                    }
                }
                return false;
            }
        });
        if (tagEditText.getText().length() == 0) {
            tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg_no_border);
        } else {
            tagEditText.setBackgroundResource(R.drawable.bts_edit_tag_bg);
        }
        refreshLeftTag(mAddTags.size());
    }

    /**
     * Unchecks every picked chip and resets its text. In the edit row, a checked chip marks the
     * one a further Delete would remove.
     */
    protected void doResetAddTagsStatus() {
        int n = mAddTags.size();
        for (int i = 0; i < n; i++) {
            BtsTagItem tagItem = mAddTags.get(i);
            tagItem.mView.setChecked(false);
            tagItem.mView.setText(tagItem.tagText);
        }
    }

    /**
     * Picks a tag unless it is already picked or the limit is reached, and returns whether the
     * text is now picked. A duplicate only re-checks its existing chip and returns true. At the
     * limit it refreshes the counter and returns false.
     */
    private boolean doAddText(final String text, boolean edit, int idx) {
        int nIdx = idxTextTag(text);
        if (nIdx >= 0) {
            BtsTagItem tagItem = mAddTags.get(nIdx);
            // For a duplicate, idx becomes its position in mAddTags rather than the index passed
            // in.
            tagItem.tagCustomEdit = false;
            tagItem.idx = nIdx;
            tagItem.mView.setChecked(true);
            return true;
        }

        int n = mAddTags.size();
        if (n == MAX_TAG_CNT) {
            refreshLeftTag(n);
            return false;
        }

        BtsTagItem tagItem = new BtsTagItem();
        tagItem.tagText = text;
        tagItem.tagCustomEdit = edit;
        tagItem.idx = idx;
        mAddTags.add(tagItem);

        CheckedTextView textView = (CheckedTextView) LayoutInflater.from(this)
                .inflate(R.layout.bts_tag_item, btsTagEditLayout, false);
        tagItem.mView = textView;
        textView.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping a picked chip removes it, matched by its text.
                doDelText(text);
            }
        });
        // The chip is inserted at position n, so child order in the edit row matches mAddTags
        // order.
        btsTagEditLayout.addView(textView, n);

        LogUtil.d("btsTagEditLayout height= add " + btsTagEditLayout.getHeight());

        // n is re-read from the list if it does not match; normally it is just one more than
        // before the add.
        if (++n != mAddTags.size()) {
            n = mAddTags.size();
        }
        refreshLeftTag(n);
        // At the limit the box is hidden and the keyboard closed; doDelText shows the box again.
        // Both paths return true because the tag was added.
        if (n == MAX_TAG_CNT) {
            tagEditText.setVisibility(View.GONE);
            BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
            return true;
        }
        return true;
    }

    /**
     * Removes the first picked tag with this text from both mAddTags and the edit row at the same
     * index, updates the counter and unchecks the preset chip with that text, if any. The text box
     * is made visible even when the text is not found.
     */
    protected void doDelText(String tagText) {
        int n = mAddTags.size();
        tagEditText.setVisibility(View.VISIBLE);
        for (int i = 0; i < n; i++) {
            if (tagText.equals(mAddTags.get(i).tagText)) {
                btsTagEditLayout.removeViewAt(i);
                mAddTags.remove(i);
                refreshLeftTag(n - 1);
                BtsTagItem btsTagItem = mSelectTags.get(tagText);
                if (btsTagItem != null) {
                    btsTagItem.mView.setChecked(false);
                }
                LogUtil.d("btsTagEditLayout height= del " + btsTagEditLayout.getHeight());
                break;
            }
        }
    }

    /**
     * Shows the tags-left counter in place of the characters-left one. Submit is disabled only
     * when no tag is picked and the box is empty. With 0 or MAX_TAG_CNT picked it shows the
     * maximum-tags message; otherwise it shows how many are left, for example 1 picked gives 3 - 1
     * = 2.
     */
    private void refreshLeftTag(int cnt) {
        if (leftTagTV.getVisibility() == View.GONE) {
            leftTagTV.setVisibility(View.VISIBLE);
        }
        if (leftTxtTV.getVisibility() == View.VISIBLE) {
            leftTxtTV.setVisibility(View.GONE);
        }

        if (cnt == 0 && tagEditText.getText().length() == 0) {
            btsSubmitCommentBtn.setEnabled(false);
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_unfocus);
        } else {
            btsSubmitCommentBtn.setEnabled(true);
            btsTagEditLayout.setBackgroundResource(R.drawable.bts_common_edit_bg_focus);
        }

        // The coloured span is at fixed offsets, 4 to 5 or 5 to 6, in the formatted text, so it
        // assumes a one-digit number and must follow the wording of those string resources.
        if (cnt == MAX_TAG_CNT || cnt == 0) {
            leftTagTV.setText(String.format(getString(R.string.bts_common_max_tags), MAX_TAG_CNT));
            BtsViewUtil.changeColor(leftTagTV, getResources().getColor(R.color.text_color_yellow),
                    4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            leftTagTV.setText(String.format(getString(R.string.bts_common_left_tags), MAX_TAG_CNT - cnt));
            BtsViewUtil.changeColor(leftTagTV, getResources().getColor(R.color.text_color_yellow),
                    5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }


    /**
     * Shows characters left in the box in place of tags left. Over the limit it shows the limit
     * and the overflow and disables submit. Example: 13 characters give an overflow of 3, which is
     * one digit long, so the second coloured span runs from 14 to 15.
     */
    private void refreshLeftTxt(int cnt) {
        if (leftTagTV.getVisibility() == View.VISIBLE) {
            leftTagTV.setVisibility(View.GONE);
        }
        if (leftTxtTV.getVisibility() == View.GONE) {
            leftTxtTV.setVisibility(View.VISIBLE);
        }

        if (cnt > MAX_TXT_IN_TAG) {
            int chaochu = cnt - MAX_TXT_IN_TAG;
            int chaochuLen = (chaochu + "").length();
            leftTxtTV.setText(String.format(getString(R.string.bts_common_left_text_chaoguo), MAX_TXT_IN_TAG, chaochu));
            BtsViewUtil.changeColor(leftTxtTV, getResources().getColor(R.color.text_color_yellow),
                    new int[]{6, 14}, new int[]{8, chaochuLen + 14}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btsSubmitCommentBtn.setEnabled(false);
        } else {
            int spac = MAX_TXT_IN_TAG - cnt;
            leftTxtTV.setText(String.format(getString(R.string.bts_common_left_text), spac));
            // Example: an empty box gives spac 10, two digits, so the span runs from 5 to 7; with
            // 4 characters, spac 6 gives a span from 5 to 6.
            BtsViewUtil.changeColor(leftTxtTV, getResources().getColor(R.color.text_color_yellow),
                    5, spac < 10 ? 6 : 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            btsSubmitCommentBtn.setEnabled(true);
        }

    }

    /**
     * Shows the comment editor. With an empty pageStack it shows the finished panel instead and
     * returns; that pushes PT_ORDER_OVER, so the next call proceeds. The panel on top of the stack
     * decides which view is animated out.
     */
    private void switchToEditComment() {
        if (pageStack.isEmpty()) {
            switchToOrderOverLayout();
            return;
        }
        TraceLog.addLog("pbdwcomment01_ck");
        if (btsCommentLayout.getVisibility() == View.GONE) {
            btsCommentLayout.setVisibility(View.VISIBLE);
        }
        btsSubmitCommentBtn.setOnClickListener(submitListener);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
            mapView.setVisibility(View.GONE);
        }
        // The share and hongbao buttons are set first; coming from the fee or finished panel hides
        // the whole bar again below.
        refreshBottomBottoms();
        if (passengerProfileView.getVisibility() == View.GONE) {
            passengerProfileView.setVisibility(View.VISIBLE);
        }

        // 待支付 -》 待评价
        if (pageStack.peek().equals(PageType.PT_WAIT_PAY)) {
            if (btsPayLayout != null) {
                btsPayLayout.setVisibility(View.GONE);
            }
            bottomHiddenAll();
            BtsAnimationUtil.translateDownToUpAnim(btsPayLayout, false);
            BtsAnimationUtil.translateDownToUpAnim(btsCommentLayout, true);
        }

        if (btsDriverOrderOverlayout == null) {
            initOrderOverLayout();
        }
        if (btsDriverOrderOverlayout.getVisibility() == View.VISIBLE) {
            btsDriverOrderOverlayout.setVisibility(View.GONE);
        }
        // 已完结 -》 待评价
        if (pageStack.peek().equals(PageType.PT_ORDER_OVER)) {
            passengerProfileView.getLayoutParams().height = 0;
            bottomHiddenAll();
            BtsAnimationUtil.translateDownToUpAnim(btsDriverOrderOverlayout, false);
            BtsAnimationUtil.translateDownToUpAnim(btsCommentLayout, true);
        }
        // For status "3" the profile is collapsed whatever panel was shown before.
        if ("3".equals(order.status)) {
            passengerProfileView.getLayoutParams().height = 0;
        }
        // Preset chips and box listeners are rebuilt on every entry, so they follow the current
        // order's allowTags.
        initTagSelectionLayout();
        initEditTagLayout();
        mainScrollView.smoothScrollTo(0, btsCommentLayout.getTop());
        // The editor type is pushed only when it is not already on top of pageStack.
        if (!pageStack.peek().equals(PageType.PT_EDIT_COMMENT)) {
            pageStack.push(PageType.PT_EDIT_COMMENT);
        }
    }

    /**
     * Shows the finished panel with the paid price, the price-detail link and either both sides'
     * comment tags or a prompt to comment. An empty pageStack gets PT_ORDER_OVER first, so the
     * peeks below always have an entry.
     */
    private void switchToOrderOverLayout() {
        if (pageStack.isEmpty()) {
            pageStack.push(PageType.PT_ORDER_OVER);
        }

        if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
            mapView.setVisibility(View.GONE);
        }
        if (mainScrollView.getVisibility() == View.GONE) {
            mainScrollView.setVisibility(View.VISIBLE);
        }

        LogUtil.d(order.toString());
        // Restores the profile height that the editor and keyboard handling set to zero.
        passengerProfileView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.bts_driver_profile_content_height);

        if (btsDriverOrderOverlayout == null) {
            initOrderOverLayout();
        }
        if (btsDriverOrderOverlayout.getVisibility() == View.GONE) {
            btsDriverOrderOverlayout.setVisibility(View.VISIBLE);
        }

        if (btsCommentLayout.getVisibility() == View.VISIBLE) {
            btsCommentLayout.setVisibility(View.GONE);
        }
        if (passengerProfileView.getVisibility() == View.GONE) {
            passengerProfileView.setVisibility(View.VISIBLE);
        }
        btsRealPrice.setText(order.paySuccessPrice);
        if (order != null) {
            mingxiBtnLayout.setOnClickListener(BtsCommonListeners.getPriceDetailListener(instance, order.paySuccessDetailUrl,
                    order.order_id, BtsCommonDefine.BTS_DRIVER_PRICE_DETAIL_REQUEST_CODE, BtsCommonDefine.BTS_ROLE_DRIVER));
        }
        // 待评价-》已完结
        if (pageStack.peek().equals(PageType.PT_EDIT_COMMENT)) {
            BtsAnimationUtil.translateUpToDownAnim(btsDriverOrderOverlayout, true);
            BtsAnimationUtil.translateUpToDownAnim(btsCommentLayout, false);
        }
        refreshBottomBottoms();

        // After the passenger has been commented, the driver's tags for the passenger are shown.
        // The passenger's tags for the driver are shown only when order.isCommentDriver() is also
        // true.
        if (order.isCommentPassenger()) {
            // 已完结 显示红包提醒
            if (pageStack.peek().equals(PageType.PT_EDIT_COMMENT) && order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
                final BtsHongBao btsHongBao = order.btsHongBao;
                BtsDialogHelper.showConfirm(instance, btsHongBao.alertIcon, CommonDialog.IconType.PINK, btsHongBao.alertTitle,
                        btsHongBao.alertContent, btsHongBao.alertContent,
                        btsHongBao.alertConfirmTitle, btsHongBao.alertCancelTitle,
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
                                BtsShareUtil.share(instance, (View) titleBar.getParent(),
                                        Gravity.CENTER,
                                        BtsShareUtil.getShareInfo(btsHongBao.share));
                            }
                        });
            }

            btsHaveTagsLayout.setVisibility(View.VISIBLE);
            meToOtherTagsLayout.setVisibility(View.VISIBLE);
            meToOtherTagsLayout.removeAllViews();

            meToOtherTagsLayout.addAllTags(order.commentDetail.toPassengerComment);

            if (order.isCommentDriver()) {
                otherToMeTitleLayout.setVisibility(View.VISIBLE);
                otherToMeTagsLayout.setVisibility(View.VISIBLE);
                otherToMeTagsLayout.removeAllViews();

                otherToMeTagsLayout.addAllTags(order.commentDetail.toDriverComment);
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

        // 已完结
        if (!pageStack.peek().equals(PageType.PT_ORDER_OVER)) {
            // Pushed after the peeks above have read the previous panel, so the animation and
            // prompt choices see where the page came from.
            pageStack.push(PageType.PT_ORDER_OVER);
        }
        // Free orders show a stamp in place of the price container.
        if (order != null && order.isFree) {
            findViewById(R.id.btsFreeStampDriverOrderOver).setVisibility(View.VISIBLE);
            findViewById(R.id.containerDriverRealPrice).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btsFreeStampDriverOrderOver).setVisibility(View.GONE);
            findViewById(R.id.containerDriverRealPrice).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the fee panel filled from the order and scrolls to it. It slides in only when the
     * previous panel was PT_WAIT_ARRIVE, then pushes PT_WAIT_PAY if that is not already on top.
     */
    private void switchToWaitPay() {
        if (mainScrollView.getVisibility() == View.GONE) {
            mainScrollView.setVisibility(View.VISIBLE);
        }

        if (mapView != null && mapView.getVisibility() == View.VISIBLE) {
            mapView.setVisibility(View.GONE);
        }
        if (btsPayLayout == null) {
            btsPayLayout = (RelativeLayout) findViewById(R.id.btsPayLayout);
        }
        if (btsPayLayout.getVisibility() == View.GONE) {
            btsPayLayout.setVisibility(View.VISIBLE);
        }
        if (passengerProfileView.getVisibility() == View.GONE) {
            passengerProfileView.setVisibility(View.VISIBLE);
        }
        // 待收客->待支付
        if (!pageStack.empty() && pageStack.peek().equals(PageType.PT_WAIT_ARRIVE)) {
            BtsAnimationUtil.translateUpToDownAnim(btsPayLayout, true);
        }

        if (pageStack.isEmpty() || !pageStack.peek().equals(PageType.PT_WAIT_PAY)) {
            pageStack.push(PageType.PT_WAIT_PAY);
        }
        if (btsDriverFeeDetailView == null) {
            btsDriverFeeDetailView = (BtsDriverFeeDetailView) findViewById(R.id.btsDriverFeeDetailView);
            btsDriverFeeDetailView.init();
        }
        btsDriverFeeDetailView.setFeeData(order);
        if (order != null && order.isFree) {
            findViewById(R.id.btsFreeStampDriverWait).setVisibility(View.VISIBLE);
            findViewById(R.id.btsIconDriverWaitPay).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btsFreeStampDriverWait).setVisibility(View.GONE);
            findViewById(R.id.btsIconDriverWaitPay).setVisibility(View.VISIBLE);
        }
        mainScrollView.smoothScrollTo(0, btsPayLayout.getTop());

    }

    /**
     * Passes the current order to the profile view, which draws the passenger's details from it.
     */
    private void refreshPassengerProfile() {
        if (order != null) {
            final String status = order.status;
            final String substatus = order.substatus;
            passengerProfileView.setPassengerData(order, null);
             /*
             ＊司机等乘客处理状态
              */
            if ("0".equals(status)) {
                if ("0".equals(substatus)) {
                } else if ("1".equals(substatus)) {
                } else if ("2".equals(substatus)) {
                }
                /*
                ＊司机等订单进行处理状态
                 */
            } else if ("1".equals(status)) {
                // 待接乘客
                if ("0".equals(substatus)) {
                } else if ("1".equals(substatus)) {
                }
                /*
                ＊待支付或待评价处理状态
                 */
            } else if ("2".equals(status)) {
                if ("0".equals(substatus)) {
                }
            } else if ("3".equals(status)) {
                if ("0".equals(substatus)) {
                }
                /*
                ＊已完结处理状态
                 */
            } else if ("4".equals(status)) {
            } else if ("5".equals(status)
                    && !"0".equals(substatus)) {
                if ("1".equals(substatus)) {
                } else if ("2".equals(substatus)) {
                }
            }
        }
    }

    /**
     * Sets the bottom state button for each status; the free checkbox is hidden first, so only the
     * arrival state can show it. Status "0" enables grabbing only for substatus "0". "1"/"0" shows
     * a disabled countdown and starts the alarm, and "1"/"1" stops it and offers arrival. "2"
     * hides the bar; "3" and "4" show share only.
     */
    private void refreshHoldOrderStateBtn() {
        if (order != null) {
            btsFreeDeliver.setVisibility(View.GONE);
        /*
         ＊司机等乘客处理状态
          */
            String status = order.status;
            String substatus = order.substatus;
            if ("0".equals(status)) {
                bottomJustShowStateBtn();
                if ("0".equals(substatus)) {
                    btsHoldOrderStateBtn.setEnabled(true);
                    btsHoldOrderStateBtn.setText(R.string.bts_common_take_order_now);
                    btsHoldOrderStateBtn.setOnClickListener(striveOrderListener);
                } else if ("1".equals(substatus)) {
                    btsHoldOrderStateBtn.setEnabled(false);
                    btsHoldOrderStateBtn.setText(R.string.bts_driver_hold_order_state_btn_order_timeout);
                } else if ("2".equals(substatus)) {
                    btsHoldOrderStateBtn.setEnabled(false);
                    btsHoldOrderStateBtn.setText(R.string.bts_driver_order_robbed_other);
                }
            /*
            ＊司机等订单进行处理状态
             */
            } else if ("1".equals(status)) {
                bottomJustShowStateBtn();
                if ("0".equals(substatus)) {
                    if (mHandler == null) {
                        mHandler = new MyHandler();
                    }
                    btsHoldOrderStateBtn.setEnabled(false);
                    // Example: 45 minutes uses the minutes-only text, while 135 gives hour 135 /
                    // 60 = 2 and 135 % 60 = 15 minutes.
                    if (minutesToGo < 60) {
                        btsHoldOrderStateBtn.setText(String.format(getString(R.string.bts_driver_minutes_to_go), minutesToGo));
                    } else {
                        int hour = minutesToGo / 60;
                        btsHoldOrderStateBtn.setText(String.format(getString(R.string.bts_driver_hour_minutes_to_go), hour, minutesToGo % 60));
                    }
                    // This runs on every redraw in this state, including the one after each
                    // MyHandler tick.
                    BtsCommonAlarmManager.startDriverAlarm(mHandler);
                } else if ("1".equals(substatus)) {
                    BtsCommonAlarmManager.stopDriverAlarm();
                    btsHoldOrderStateBtn.setEnabled(true);
                    btsHoldOrderStateBtn.setText(R.string.bts_driver_send_passenger_success);
                    btsHoldOrderStateBtn.setOnClickListener(arrivedPasngerListener);
                    // The checkbox gets the order's freePayDescription and is shown only when the
                    // global config allows free rides.
                    if (BtsConfig.getInstance().isOpenFree) {
                        btsFreeDeliver.setPayDescription(order.freePayDescription);
                        btsFreeDeliver.setVisibility(View.VISIBLE);
                    }
                }
            /*
            ＊待支付或待评价处理状态
             */
            } else if ("2".equals(status)) {
                bottomHiddenAll();
                if ("0".equals(substatus)) {
                }
            } else if ("3".equals(status)) {
                bottomJustShowShareBtn();
                /*
                ＊已完结处理状态
                 */
            } else if ("4".equals(status)) {
                bottomJustShowShareBtn();

            } else if ("5".equals(status)) {
                if ("0".equals(substatus)) {
                    btsHoldOrderStateBtn.setEnabled(false);
                    btsHoldOrderStateBtn.setText(R.string.bts_driver_hold_order_state_btn_order_cancel);
                } else if ("1".equals(substatus)) {

                } else if ("2".equals(substatus)) {

                }
            }
        }
    }

    private void bottomHiddenAll() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void bottomJustShowStateBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }

        if (shareBtn.getVisibility() == View.VISIBLE) {
            shareBtn.setVisibility(View.GONE);
        }
        if (hongbaoBtn.getVisibility() == View.VISIBLE) {
            hongbaoBtn.setVisibility(View.GONE);
        }
        if (btsHoldOrderStateBtn.getVisibility() == View.GONE) {
            btsHoldOrderStateBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only the share button, which requires order.btsShare to be non-null. The click
     * listener is attached only when the button changes from GONE to VISIBLE. The server's icon
     * and text are applied only when both are non-empty.
     */
    private void bottomJustShowShareBtn() {
        if (bottomLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        if (shareBtn.getVisibility() == View.GONE) {
            shareBtn.setVisibility(View.VISIBLE);
            setShareBtnListener();
        }
        if (hongbaoBtn.getVisibility() == View.VISIBLE) {
            hongbaoBtn.setVisibility(View.GONE);
        }
        if (!Utils.isTextEmpty(order.btsShare.button_icon) && !Utils.isTextEmpty(order.btsShare.button_text)) {
            BtsImageLoader.displayImageView(order.btsShare.button_icon, shareBtnImg,
                    R.drawable.wait_for_arrival_footer_bar_ic_share_selector);
            shareBtnTxt.setText(order.btsShare.button_text);
        }
        btsHoldOrderStateBtn.setVisibility(View.GONE);
    }

    private void setShareBtnListener() {
        shareBtn.setOnClickListener(BtsCommonListeners.getShareListener(instance,
                (View) titleBar.getParent(), Gravity.CENTER,
                BtsShareUtil.getShareInfo(order.btsShare), false, true));
    }


    /**
     * Shows both buttons and sets margins that separate them. Each listener is attached only when
     * its button first becomes visible, and each icon and text pair is applied only when both
     * parts are non-empty.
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
            BtsImageLoader.displayImageView(order.btsHongBao.button_icon, hongbaoBtnImg,
                    R.drawable.bts_hongbao_share_selector);
            hongbaoBtnTxt.setText(order.btsHongBao.button_text);
        }

        if (!Utils.isTextEmpty(order.btsShare.button_icon) && !Utils.isTextEmpty(order.btsShare.button_text)) {
            BtsImageLoader.displayImageView(order.btsShare.button_icon, shareBtnImg,
                    R.drawable.wait_for_arrival_footer_bar_ic_share_selector);
            shareBtnTxt.setText(order.btsShare.button_text);
        }
        ((LinearLayout.LayoutParams) shareBtn.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.bts_bottom_share_btn_margin);
        ((LinearLayout.LayoutParams) hongbaoBtn.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen.bts_bottom_share_btn_margin);
        btsHoldOrderStateBtn.setVisibility(View.GONE);
    }

    /**
     * The final false, as opposed to true in setShareBtnListener, is passed through to the common
     * share listener.
     */
    private void setHongBaoBtnListener() {
        hongbaoBtn.setOnClickListener(BtsCommonListeners.getShareListener(instance, (View) titleBar.getParent(),
                Gravity.CENTER,
                BtsShareUtil.getShareInfo(order.btsHongBao.share), false, false));
    }

    /**
     * Shows only the hongbao button and hides the share and state buttons; it reads
     * order.btsHongBao, which must be non-null.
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
            setHongBaoBtnListener();
        }
        if (!Utils.isTextEmpty(order.btsHongBao.button_icon) && !Utils.isTextEmpty(order.btsHongBao.button_text)) {
            BtsImageLoader.displayImageView(order.btsHongBao.button_icon, hongbaoBtnImg,
                    R.drawable.bts_hongbao_share_selector);
            hongbaoBtnTxt.setText(order.btsHongBao.button_text);
        }
        btsHoldOrderStateBtn.setVisibility(View.GONE);
    }

    /**
     * Fills the setup time, endpoints and price. Status "5" turns all these texts light grey, and
     * nothing resets the colour for other statuses, so the grey stays on this screen after it has
     * been applied once.
     */
    private void refreshXingChengData() {
        if (order != null) {
            String status = order.status;
            String substatus = order.substatus;
            setSetUpTime(btsDayTextView, btsDayTime, order.text_setup_time);
            btsFromValueTextView.setText(order.from_name);
            btsToValueTextView.setText(order.to_name);
            btsXingchengFee.setText(order.price);
        /*
         ＊司机等乘客处理状态
          */
            if ("0".equals(status)) {
                if ("0".equals(substatus)) {

                } else if ("1".equals(substatus)) {

                } else if ("2".equals(substatus)) {

                }
            /*
            ＊司机等订单进行处理状态
             */
            } else if ("1".equals(status)) {
                if ("0".equals(substatus)) {
                } else if ("1".equals(substatus)) {
                }
            /*
            ＊待支付或待评价处理状态
             */
            } else if ("2".equals(status)) {
                if ("0".equals(substatus)) {

                }
            } else if ("3".equals(status)) {
                if ("0".equals(substatus)) {
                }
            /*
            ＊已完结处理状态
             */
            } else if ("4".equals(status)) {
            } else if ("5".equals(status)) {
                btsDayTextView.setTextColor(getResources().getColor(R.color.light_gray));
                btsDayTime.setTextColor(getResources().getColor(R.color.light_gray));
                btsFromValueTextView.setTextColor(getResources().getColor(R.color.light_gray));
                btsToValueTextView.setTextColor(getResources().getColor(R.color.light_gray));
                bts_from_textview.setTextColor(getResources().getColor(R.color.light_gray));
                bts_to_textview.setTextColor(getResources().getColor(R.color.light_gray));
                if ("0".equals(substatus)) {

                } else if ("1".equals(substatus)) {

                } else if ("2".equals(substatus)) {

                }
            }
        }
    }

    /**
     * Shows btsLiuyanLayout only when extra_info is non-empty, then hides it again for statuses
     * "2" to "5". As a result it can appear only for "0", "1" or any status outside that range.
     */
    private void refreshLiuyanData(String status, String substatus) {
        if (order != null) {
            if (TextUtils.isEmpty(order.extra_info)) {
                btsLiuyanLayout.setVisibility(View.GONE);
            } else {
                btsLiuyanLayout.setVisibility(View.VISIBLE);
                btsLiuyanLabelTextview.setText(R.string.bts_passenger_liuyan);
                btsLiuyanTextview.setText(order.extra_info);
            }
            if ("0".equals(status)) {
                if ("0".equals(substatus)) {

                } else if ("1".equals(substatus)) {

                } else if ("2".equals(substatus)) {

                }
            /*
            ＊司机等订单进行处理状态
             */
            } else if ("1".equals(status)) {
                if ("0".equals(substatus)) {
                } else if ("1".equals(substatus)) {
                }
            /*
            ＊待支付或待评价处理状态
             */
            } else if ("2".equals(status)) {
                if (btsLiuyanLayout.getVisibility() == View.VISIBLE) {
                    btsLiuyanLayout.setVisibility(View.GONE);
                }
                if ("0".equals(substatus)) {

                }
            } else if ("3".equals(status)) {
                if (btsLiuyanLayout.getVisibility() == View.VISIBLE) {
                    btsLiuyanLayout.setVisibility(View.GONE);
                }
            /*
            ＊已完结处理状态
             */
            } else if ("4".equals(status)) {
                if (btsLiuyanLayout.getVisibility() == View.VISIBLE) {
                    btsLiuyanLayout.setVisibility(View.GONE);
                }
            } else if ("5".equals(status)) {
                if (btsLiuyanLayout.getVisibility() == View.VISIBLE) {
                    btsLiuyanLayout.setVisibility(View.GONE);
                }
                if ("0".equals(substatus)) {

                } else if ("1".equals(substatus)) {

                } else if ("2".equals(substatus)) {

                }
            }
        }
    }

    /**
     * Sets the title and the right-hand action from the status. "1" gets the cancel-order action.
     * "2" to "5" get the complain action, except "5" with substatus "0". Any status outside "0" to
     * "5" gets the cancel title and no right action.
     */
    private void refreshTitle(String status, String substatus) {
        if ("0".equals(status)) {

            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_order_wait_rob);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_order_timeout);
            } else if ("2".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_robbed_other);
            }
        /*
        ＊司机等订单进行处理状态
         */
        } else if ("1".equals(status)) {
            if (passengerProfileView != null) {
                titleBar.setRightText(R.string.bts_driver_cancel_order_right_btn_txt, getcancelOrderEvent());
            }
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_robbed_self_wait_go);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_robbed_self_wait_go);
            }
        /*
        ＊待支付或待评价处理状态
         */
        } else if ("2".equals(status)) {
            if (order != null) {
                titleBar.setRightText(R.string.bts_common_complain, BtsCommonListeners.getComplainListener(instance, order.order_id, 3, BtsCommonDefine.BTS_ROLE_DRIVER));
            }
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_robbed_self_wait_pay);
            }
        } else if ("3".equals(status)) {
            titleBar.setTitle(R.string.bts_driver_title_wait_comment);
            if (order != null) {
                titleBar.setRightText(getString(R.string.bts_common_complain), BtsCommonListeners.getComplainListener(instance, order.order_id, 3, BtsCommonDefine.BTS_ROLE_DRIVER));
            }
        /*
        ＊已完结处理状态
         */
        } else if ("4".equals(status)) {
            titleBar.setTitle(R.string.bts_driver_title_order_over);
            if (order != null) {
                titleBar.setRightText(getString(R.string.bts_common_complain), BtsCommonListeners.getComplainListener(instance, order.order_id, 3, BtsCommonDefine.BTS_ROLE_DRIVER));
            }
        } else if ("5".equals(status)) {
            if (order != null && !"0".equals(substatus)) {
                titleBar.setRightText(getString(R.string.bts_common_complain), BtsCommonListeners.getComplainListener(instance, order.order_id, 3, BtsCommonDefine.BTS_ROLE_DRIVER));
            }
            if ("0".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_order_cancle);
            } else if ("1".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_order_cancle);
            } else if ("2".equals(substatus)) {
                titleBar.setTitle(R.string.bts_driver_title_order_cancle_by_kefu);
            }
        } else {
            titleBar.setTitle(R.string.bts_driver_title_order_cancle);
            titleBar.hideRight();
        }
    }

    /**
     * Countdown tick handler. Each tick lowers minutesToGo by one. At 31 and at 30 it reloads the
     * order. Below 30 it clamps at 0, stops the alarm and sets the local order to substatus "1",
     * so the button becomes the arrival button. Example from 32: the ticks give 31 and a reload,
     * 30 and a reload, then 29 and the local switch.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_COUNT_DOWN_FOR_GOING:
                    minutesToGo--;
                    if (minutesToGo == 30 || minutesToGo == 31) {
                        BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
                    }
                    if (minutesToGo < 30) {
                        if (minutesToGo < 0) {
                            minutesToGo = 0;
                        }
                        BtsCommonAlarmManager.stopDriverAlarm();
                        order.status = "1";
                        order.substatus = "1";

                    }
                    // The button is redrawn on every tick, so the countdown text follows
                    // minutesToGo.
                    refreshHoldOrderStateBtn();
                    LogUtil.d("MSG_WHAT_COUNT_DOWN_FOR_GOING=" + SystemClock.elapsedRealtime());
                    break;
            }
        }
    }

    /**
     * Reports the drop-off with isArrived and isFreeSend sent as 1 or 0. The button sends true
     * first; submitting the server's confirm dialog repeats the call with false.
     */
    private void sendPassenger(final boolean isArrived, boolean isFreeSend) {
        BtsDialogHelper.loadingDialog(this, getString(R.string.bts_driver_arrive_psnger_loading), false, null);
        BtsRequest.driverConfirmSended(order.order_id, isArrived ? 1 : 0, isFreeSend ? 1 : 0, new BtsResponseListener<BtsOrderDriver>() {
            @Override
            public void onFinish(BtsOrderDriver obj) {
                BtsDialogHelper.removeLoadingDialog();
            }

            @Override
            public void onSuccess(BtsOrderDriver result) {
                // An available reply patches status, price, contact and free fields into order,
                // then redraws. An unavailable reply with an alert opens the confirm dialog.
                // Anything else, including null, shows the failure toast.
                if (result != null) {
                    if (result.isAvailable()) {
                        Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
                        order.status = result.status;
                        order.substatus = result.substatus;
                        order.priceDetails = result.priceDetails;
                        order.price = result.price;
                        orderId = result.order_id;
                        order.priceDetails = result.priceDetails;
                        order.can_call = result.can_call;
                        order.can_im = result.can_im;
                        order.call_disabled_msg = result.call_disabled_msg;
                        order.im_disabled_msg = result.im_disabled_msg;
                        order.isFree = result.isFree;
                        refreshViewStatus();
                    } else {
                        if (result.isAlertMsgShow()) {
                            showComfirmDialog(result);
                        } else {
                            onFail(result);
                        }
                    }
                } else {
                    onFail(result);
                }
            }

            @Override
            public void onError(BtsOrderDriver result) {
                // Codes 21001, 21003 and 21004 still carry a new status and cancel text, so the
                // order is patched and redrawn before the toast. 21005 opens the confirm dialog,
                // and other codes only show the toast.
                switch (result.errno) {
                    case 21001:
                    case 21003:
                    case 21004:
                        order.status = result.status;
                        order.substatus = result.substatus;
                        order.price = result.price;
                        order.orderCancelDesc = result.orderCancelDesc;
                        refreshViewStatus();
                        ToastHelper.showLongError(result.getFullErrorMsg());
                        break;
                    case 21005:
                        showComfirmDialog(result);
                        break;
                    default:
                        ToastHelper.showLongError(result.getFullErrorMsg());
                        break;
                }

            }

            @Override
            public void onFail(BtsOrderDriver result) {
                ToastHelper.showLongError(result != null ? result.getFullErrorMsg() : getString(R.string.bts_driver_get_order_failure));
            }
        });
    }

    /**
     * Hides the keyboard, ignores fast double taps and commits any pending typed text before
     * checking that some tag is picked. It sends the tags as a JSON array of strings and the
     * rating choices as a JSON array built by hand.
     */
    private void submitComment() {
        BtsSoftInputUtils.hiddenSoftInput(instance, tagEditText, inputListener);
        if (Utils.isFastDoubleClick()) {
            return;
        }
        // Text that is longer than MAX_TXT_IN_TAG after trimming is not committed and stays in the
        // box; only the picked tags are sent.
        if (tagEditText.getText().length() > 0) {
            actionDone();
        }
        if (mAddTags.isEmpty()) {
            ToastHelper.showShortError(R.string.bts_comment_not_empty);
            return;
        }
        JSONArray array = new JSONArray();
        int n = mAddTags.size();
        for (int i = 0; i < n; i++) {
            String text = mAddTags.get(i).tagText;
            // Typed tags are already within the limit, so this cut affects only longer preset
            // texts. Example: a 12-character tag is sent as its first 10 characters.
            if (text.length() > MAX_TXT_IN_TAG) {
                text = text.substring(0, MAX_TXT_IN_TAG);
            }
            array.put(text);
        }
        String tagsStr = array.toString();

        StringBuffer sb = new StringBuffer();
        sb.append("[");

        // Example of the result: [{"rate_cid":"a","rate_tag":"x","rate_tagid":1}]. rate_tag is the
        // detail text at index mChoice, so mChoice must be a valid index. Commas go between
        // objects only, and no ratings gives [].
        if (mUserRateContainer != null && order != null && order.mUserRates != null) {
            for (int i = 0; i < order.mUserRates.length; i++) {
                sb.append("{");
                sb.append("\"rate_cid\":\"" + order.mUserRates[i].mRateCid + "\",");
                sb.append("\"rate_tag\":\"" + order.mUserRates[i].mRateDetails[order.mUserRates[i].mChoice] + "\",");
                sb.append("\"rate_tagid\":" + order.mUserRates[i].mChoice);
                if (i < order.mUserRates.length - 1) {
                    sb.append("},");
                } else {
                    sb.append("}");
                }
            }
        }
        sb.append("]");

        BtsRequest.submitTags(orderId, tagsStr, sb.toString(), onDriverCommentResponse);
    }

    /**
     * Commits the trimmed box text when it has 1 to MAX_TXT_IN_TAG characters and is not already
     * picked, and checks the preset chip with the same text. The box is cleared for any text in
     * that range, duplicates included. Empty or over-long text stays in the box.
     */
    private void actionDone() {
        String tag = tagEditText.getEditableText().toString().trim();
        int len = tag.length();
        if (len > 0 && len <= MAX_TXT_IN_TAG) {
            int idx = idxTextTag(tag);
            if (idx < 0) {
                if (doAddText(tag, true, -1)) {
                    // for auto check tag status..
                    BtsTagItem tagItem = mSelectTags.get(tag);
                    if (tagItem != null) {
                        tagItem.mView.setChecked(true);
                    }
                }
            }
            tagEditText.setText("");
        }
    }

    @Override
    public void finish() {
        // Clears the map drawing before the activity closes; every close path calls finish,
        // including the back key.
        BtsMapHelper.clearMap();
        super.finish();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btsAddTagBtn:
                switchToEditComment();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the alarm and clearing queued messages means no countdown tick reaches the
        // handler after destroy.
        BtsCommonAlarmManager.stopDriverAlarm();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mapView.onDestroy();
        BtsPushHelper.removeOrderChangeListener(getClass().getName());
        EventBus.getDefault().unregister(this);
        BtsCommonListeners.clearAllListeners();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clearing this makes the first refresh after the screen returns draw the map route again.
        isMapInit = false;
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        mapView.onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
        try {
            Window win = getWindow();
            // Keeps the keyboard hidden whenever the screen resumes, even if the tag box had
            // focus; an error here is only logged.
            win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
     * Takes the new order id and source from the intent and reloads. routeId keeps its earlier
     * value, and the "show" flag is not read again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        orderId = intent.getStringExtra("ORDER_UI_PARAM_OID");
        mFrom = intent.getIntExtra("from", BtsRequest.SOURCE_FROM_NEARBY);
        if (!TextUtils.isEmpty(routeId)) {
            BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
        }
    }

    @Subscriber(tag = "update_im_message")
    private void updateImUnreadMessage(Map<Long, Integer> map) {
        // Marks unread chat when the pushed map has this order's session id as a key; session_id
        // must parse as a long.
        if (map.size() > 0 && null != order && !TextUtils.isEmpty(order.session_id)
                && map.containsKey(Long.parseLong(order.session_id))) {
            passengerProfileView.updateMessageStatus(true);
        }
    }

    @Subscriber(tag = "reload_im_message")
    public void reloadImMessage(String sessionID) {
        // Clears the unread mark when the reloaded session is this order's.
        if (!Utils.isEmpty(order) && sessionID.equals(order.session_id)) {
            passengerProfileView.updateMessageStatus(false);
        }
    }

    /**
     * Reloads only for a push about the order already on screen; pushes for other ids and null
     * events are ignored.
     */
    @Subscriber(tag = "order_status")
    public void orderStatusEvent(BtsPushOrderStatus btsPushOrderStatus) {
        if (btsPushOrderStatus == null || !orderId.equals(btsPushOrderStatus.oid)) {
            return;
        }
        orderId = btsPushOrderStatus.oid;
        BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
    }

    /**
     * Handles every order load. Error replies that carry an order id still replace order, and both
     * error and failure offer a retry. onPre shows the full loading layer only before the first
     * order arrives, and shows the dialog only once after a comment.
     */
    class OrderResponseListener extends BtsResponseListener<BtsOrderDriver> {

        @Override
        public void onError(BtsOrderDriver btsOrderDriver) {
            super.onError(btsOrderDriver);
            if (btsOrderDriver != null && !TextUtils.isEmpty(btsOrderDriver.order_id)) {
                setOrder(btsOrderDriver);
            }
            LogUtil.d("onError==" + btsOrderDriver);
            showRetryComfirm(btsOrderDriver);
        }

        @Override
        public void onFail(BtsOrderDriver btsOrderDriver) {
            super.onFail(btsOrderDriver);

            LogUtil.d("onFail==" + btsOrderDriver);
            showRetryComfirm(btsOrderDriver);
        }

        @Override
        public void onFinish(BtsOrderDriver result) {
            super.onFinish(result);
            LogUtil.d("onFinish==" + result);
            BtsDialogHelper.removeLoadingDialog();
        }

        @Override
        public void onPre() {
            super.onPre();
            if (order == null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if (needShowProgressDialog) {
                BtsDialogHelper.loadingDialog(instance, getString(R.string.bts_common_loading_data), false, null);
                needShowProgressDialog = false;
            }

        }

        @Override
        public void onSuccess(BtsOrderDriver btsOrderDriver) {
            super.onSuccess(btsOrderDriver);
            LogUtil.d("onSuccess==" + btsOrderDriver);
            if (btsOrderDriver == null || !btsOrderDriver.isAvailable()) {
                onFail(btsOrderDriver);
                return;
            }
            // Replies older than the current order are dropped so a late response cannot roll the
            // page back. Example: with serial 5 on screen, a reply with serial 4 is ignored, while
            // 5 or higher is accepted.
            if (order != null && btsOrderDriver.serial < order.serial) {
                return;
            }
            setOrder(btsOrderDriver);
            Utils.postBtsEvent(new BtsOrderEvent(), "BTS_ORDER_EVENT");
            // The countdown is reseeded from the server on every accepted load, which corrects any
            // drift from the local ticks.
            minutesToGo = order.minutesToGo;
            refreshViewStatus();
            // The loading layer is hidden only after the redraw, so the first panel is ready when
            // it appears.
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the text at the first '|' into date and time; for example, "Mon|08:30" gives "Mon"
     * and "08:30". Without a '|', both views are left empty.
     */
    private void setSetUpTime(TextView date, TextView time, String setupdate) {
        date.setText("");
        time.setText("");
        if (TextUtils.isEmpty(setupdate) || setupdate.indexOf("|") == -1) {
            return;
        }
        int mark = setupdate.indexOf("|");
        if (mark != -1) {
            String dateStr = setupdate.substring(0, mark);
            String timeStr = setupdate.substring(mark + 1, setupdate.length());
            date.setText(dateStr);
            time.setText(timeStr);
        }
    }

    /**
     * Chooses the bottom buttons: both when share and hongbao are enabled, one when only one of
     * them is, and none otherwise.
     */
    private void refreshBottomBottoms() {
        if (order == null) {
            bottomHiddenAll();
        }
        if (order.btsShare == null && order.btsHongBao == null) {
            bottomHiddenAll();
        } else if (order.btsShare != null && order.btsShare.shareEnable && order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
            bottomShowShareAndHongbaoBtn();
        } else if (order.btsShare != null && order.btsShare.shareEnable) {
            bottomJustShowShareBtn();
        } else if (order.btsHongBao != null && order.btsHongBao.hongBaoEnable) {
            bottomJustShowHongbaoBtn();
        } else {
            bottomHiddenAll();
        }
    }

    /**
     * Two-button dialog showing the server's alert texts. Submit repeats the drop-off report with
     * isArrived 0 and the current checkbox state.
     */
    private void showComfirmDialog(BtsOrderDriver result) {
        mDialogHelper = new DialogHelper(this);
        mDialogHelper.setTitleContent("", result.alert_msg);
        mDialogHelper.setButtonType(CommonDialog.ButtonType.TWO);
        mDialogHelper.setCancelBtnText(result.alert_cancel_text);
        mDialogHelper.setSubmitBtnText(result.alert_go_text);
        mDialogHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void cancel() {
                mDialogHelper.cancel();
            }

            @Override
            public void submit() {
                boolean isFree = btsFreeDeliver.isFreeChecked();
                sendPassenger(false, isFree);
                mDialogHelper.cancel();
            }
        });
        mDialogHelper.show();

    }

    /**
     * Listener for the title bar's cancel action. In this confirm dialog the cancel callback is
     * the one that opens the cancellation web page, while submit only closes the dialog; both
     * ignore fast double taps.
     */
    private View.OnClickListener getcancelOrderEvent() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TraceLog.addLog("pbdcancelroborder_ck");
                BtsDialogHelper.showConfirm(BtsDriverHoldOrderActivity.this,
                        order.alterMessage, order.alterCancleStr,
                        order.alterGoStr,
                        new DialogHelper.DialogHelperListener() {
                            @Override
                            public void cancel() {
                                super.cancel();
                                if (Utils.isFastDoubleClick()) {
                                    return;
                                }
                                TraceLog.addLog("pbdcancelroborderconfirm_ck");
                                // When the web page returns RESULT_OK, onActivityResult reloads
                                // the order to show the new status.
                                BtsH5Utils.startH5DriverCancelOrderForResult(BtsDriverHoldOrderActivity.this, order.order_id, BtsCommonDefine.BTS_DRIVER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE);
                            }

                            @Override
                            public void submit() {
                                super.submit();
                                if (Utils.isFastDoubleClick()) {
                                    return;
                                }
                                TraceLog.addLog("pbdcancelrobordercancel_ck");
                                BtsDialogHelper.closeConfirm();
                            }
                        });
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cancel-page request code is handled; results for any other request code are
        // ignored here.
        switch (requestCode) {
            case BtsCommonDefine.BTS_DRIVER_CANCEL_ORDER_WHEN_RUNNING_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
                }
                break;
        }
    }

    /**
     * Ignores fast double taps. An account without base_state is sent to login instead. The grab
     * is sent only once location permission is confirmed, and before it the order id is posted
     * under the "delete_item" tag.
     */
    private void striveOrder() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        TraceLog.addLog("pbdxmgrorder01_ck");
        TraceLog.addLog("pbdxwporder02_ck");
        if (!BtsRoleInfo.getInstance().getCommonInfo().base_state) {
            BtsWeixinLoginActivity.startActivity(this);
            return;
        }
        if (BtsPermissionUtils.checkAndShowLocationPermission(this, getString(R.string.bts_open_location_alert_strive))) {
            EventBus.getDefault().post(orderId, "delete_item");
            // The grab request carries the current time in milliseconds; striveResponse handles
            // the reply.
            BtsRequest.driverStriveOrder(mFrom, orderId, routeId, System.currentTimeMillis(), striveResponse);
        }
    }

    /**
     * Confirm dialog shown before grabbing. Both buttons record a trace event for the nearby and
     * match sources only, and only submit goes on to striveOrder.
     */
    private void showStriveConfirm() {
        BtsDialogHelper.showConfirm(this, getString(R.string.bts_order_strive_content),
                getString(R.string.bts_order_strive_ok), getString(R.string.bts_order_strive_cancel),
                new DialogHelper.DialogHelperListener() {
                    @Override
                    public void cancel() {
                        super.cancel();
                        switch (mFrom) {
                            case BtsRequest.SOURCE_FROM_NEARBY:
                                TraceLog.addLog("pbdnearbycancelrobdialog_ck");
                                break;
                            case BtsRequest.SOURCE_FROM_MATCH:
                                TraceLog.addLog("pbdmatchcancelrobdialog_ck");
                                break;
                        }
                    }

                    @Override
                    public void submit() {
                        super.submit();
                        BtsDialogHelper.closeConfirm();
                        switch (mFrom) {
                            case BtsRequest.SOURCE_FROM_NEARBY:
                                TraceLog.addLog("pbdnearbydialogrob_sw");
                                break;
                            case BtsRequest.SOURCE_FROM_MATCH:
                                TraceLog.addLog("pbdmatchdialogrob_sw");
                                break;
                        }
                        striveOrder();
                    }
                });
    }

    /**
     * Does nothing while the activity is finishing. errno 1010706 gets a one-button dialog that
     * closes the screen. Any other result, including null, offers retry, which reloads through the
     * shared listener, or cancel, which closes the screen.
     */
    private void showRetryComfirm(BtsOrderDriver result) {
        if (isFinishing()) {
            return;
        }
        String msg = result != null ? result.getFullErrorMsg() : getString(R.string.bts_driver_get_order_failure);

        if (result != null && result.errno == 1010706) {// 显示不同的样式
            BtsDialogHelper.showOkDialog(this, result.getFullErrorMsg(), "知道了", new DialogHelper.DialogHelperListener() {
                @Override
                public void submitOnly() {
                    super.submitOnly();
                    finish();
                }
            });
        } else {
            BtsDialogHelper.showConfirm(this, msg, ResourcesHelper.getString(R.string.bts_common_retry),
                    ResourcesHelper.getString(R.string.bts_common_cancel),
                    new DialogHelper.DialogHelperListener() {
                        @Override
                        public void cancel() {
                            super.cancel();
                            BtsDialogHelper.closeConfirm();
                            finish();
                        }

                        @Override
                        public void submit() {
                            super.submit();
                            BtsRequest.getOrderInfoForDriver(mFrom, orderId, routeId, listener);
                            BtsDialogHelper.closeConfirm();
                        }
                    });

        }
    }

    /**
     * Shows the message with the errno in brackets, for example "msg(-1)" when the reply was null.
     * Retry resends the tags and cancel closes the screen.
     */
    private void showRetrySubmitComment(String errmsg, int errno) {
        if (isFinishing()) {
            return;
        }

        BtsDialogHelper.showConfirm(this, errmsg + "(" + errno + ")", ResourcesHelper.getString(R.string.bts_common_retry),
                ResourcesHelper.getString(R.string.bts_common_cancel),
                new DialogHelper.DialogHelperListener() {
                    @Override
                    public void cancel() {
                        super.cancel();
                        BtsDialogHelper.closeConfirm();
                        finish();
                    }

                    @Override
                    public void submit() {
                        super.submit();
                        submitComment();
                        BtsDialogHelper.closeConfirm();
                    }
                });
    }

    /**
     * Shows at most once overall. It needs mShowAddRoute, no saved route and the first-time
     * preference still set, and it clears that preference before showing. Confirming opens the
     * add-route screen.
     */
    private void showAddRouteDialog() {
        if (!mShowAddRoute) {
            return;
        }
        if (BtsRoleInfo.getInstance().getCommonInfo().isHasRoute()
                || !BtsSharedPrefsMgr.getInstance().isFristAddRoute()) {
            return;
        }
        BtsSharedPrefsMgr.getInstance().setFristAddRouteFlag(false);
        DialogHelper diaHelper = new DialogHelper(this);
        diaHelper.setTitleContent("", getString(R.string.bts_order_add_toast));
        diaHelper.setButtonType(CommonDialog.ButtonType.TWO);
        diaHelper.setSubmitBtnText(R.string.bts_order_add_ok);
        diaHelper.setCancelBtnText(R.string.bts_order_add_cancel);
        diaHelper.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void cancel() {
                super.cancel();
            }

            @Override
            public void submit() {
                super.submit();
                BtsAddNewRouteActivity.startActivity(BtsDriverHoldOrderActivity.this);
            }
        });
        diaHelper.show();
    }
}
