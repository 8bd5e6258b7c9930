/*
 * A rating panel for a driving order with a star bar, up to four tag checkboxes whose labels
 * depend on the chosen star count, a free-text field and a submit button. Construction reads tag
 * lists from stored JSON and keys them by star level. setOrder then picks the unrated layout or
 * the rated read-only layout from the order's evaluateMark. A star touch refreshes the tag
 * checkboxes and, unless the edit area is visible, tells the listener 200 ms later. Submit gathers
 * the text, the star level and the checked tag ids and hands them to the EvaluateListener.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseLayout;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.ui.component.StarView;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.ddrive.model.DDriveOrder;
import com.didi.ddrive.net.http.response.CommentTags;
import com.didi.ddrive.preferences.KDPreferenceManager;
import com.didi.ddrive.util.JsonUtil;
import com.garvidor.didi.psnger.R;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import x.Button;
import x.RelativeLayout;

public class DDriveWaitForArrivalEvaluateView extends BaseLayout {
    public static final String TAG = "DDriveWaitForArrivalEvaluateView";

    @ViewInject(id = R.id.evaluate_btn_confirm, click = "onEvaluateSubmitClicked")
    private Button mConfirmBtn;
    @ViewInject(id = R.id.evaluate_star)
    private StarView mStartView;

    @ViewInject(id = R.id.evaluate_edit_layout)
    private ViewGroup mEditLayout;

    @ViewInject(id = R.id.evaluate_edit)
    private EditText mEditView;

    @ViewInject(id = R.id.evaluate_txt_label)
    private TextView mLabelTxt;

    @ViewInject(id = R.id.car_wait_for_arrival_comment_items_layout)
    private ViewGroup mCommentLayout;

    @ViewInject(id = R.id.evaluate_item1_text)
    private TextView mTxtCommentItem1;
    @ViewInject(id = R.id.evaluate_item2_text)
    private TextView mTxtCommentItem2;
    @ViewInject(id = R.id.evaluate_item3_text)
    private TextView mTxtCommentItem3;
    @ViewInject(id = R.id.evaluate_item4_text)
    private TextView mTxtCommentItem4;

    @ViewInject(id = R.id.evaluate_item1_checkbox)
    private CheckBox mCheckBoxCommentItem1;
    @ViewInject(id = R.id.evaluate_item2_checkbox)
    private CheckBox mCheckBoxCommentItem2;
    @ViewInject(id = R.id.evaluate_item3_checkbox)
    private CheckBox mCheckBoxCommentItem3;
    @ViewInject(id = R.id.evaluate_item4_checkbox)
    private CheckBox mCheckBoxCommentItem4;

    @ViewInject(id = R.id.evaluate_item1_layout, click = "onCommentItemClicked")
    private ViewGroup mLayoutCommentItem1;
    @ViewInject(id = R.id.evaluate_item2_layout, click = "onCommentItemClicked")
    private ViewGroup mLayoutCommentItem2;
    @ViewInject(id = R.id.evaluate_item3_layout, click = "onCommentItemClicked")
    private ViewGroup mLayoutCommentItem3;
    @ViewInject(id = R.id.evaluate_item4_layout, click = "onCommentItemClicked")
    private ViewGroup mLayoutCommentItem4;
    @ViewInject(id = R.id.line_layout)
    private RelativeLayout mMarkLineLayout;

    private EvaluateListener mListener;

    /**
     * Maps a star level to the tags offered for it, filled once in init; a level with no entry
     * leaves the tag rows as they were.
     */
    private Map<Integer, CommentTags.Tag[]> mComments = new HashMap<Integer, CommentTags.Tag[]>();

    /**
     * Set by setOrder; the star listener, the tag click handler and updateCommentItems all
     * dereference it, so setOrder must run before the user can touch the view.
     */
    private DDriveOrder mOrder;
    /**
     * The text from the last submit, or the saved text restored by setOrder; onEvaluatedViewShown
     * displays it.
     */
    private String mEditContent;

    private StarView.StarListener mStarListener = new StarView.StarListener() {
        @Override
        public boolean onTouchDownListener() {
            // A nonzero evaluateMark means the order already has a rating, so true is reported
            // here; what StarView does with the result is up to StarView.
            if (mOrder.evaluateMark != 0) {
                LogUtil.d(TAG, "evaluated");
                return true;
            }
            return false;
        }

        @Override
        public boolean onTouchUpListener() {
            // The tag rows are rebuilt first, so a new star level unchecks earlier tag choices
            // before the listener hears of the click.
            updateCommentItems();

            // When the edit area is already visible, the delayed star callback is skipped, so the
            // listener is told only on the touch that happens before editing begins.
            if (mEditLayout.getVisibility() == View.VISIBLE) {
                return false;
            }

            // 延迟200ms后回调
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onEvaluateStarClicked();
                }
            }, 200);
            return false;
        }

        @Override
        public void onStarTxtListener(String starTxt) {
        }
    };

    /**
     * Callbacks from this view; the three *Shown methods fire after the matching layout switch,
     * and the submit callback carries the collected rating.
     */
    public static interface EvaluateListener {
        void onEvaluateShown();

        void onEvaluateEditShown();

        void onEvaluateFinishShown();

        void onEvaluateStarClicked();

        void onEvaluateSubmitClicked(String content, int starLevel, String commentTypes, String commentItems);
    }

    public DDriveWaitForArrivalEvaluateView(Context context) {
        super(context);
        init();
    }

    public DDriveWaitForArrivalEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDriveWaitForArrivalEvaluateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Joins the ids of checked tags in slot order with "_". For example, slots 1 and 3 checked
     * with ids 7 and 9 build "7_9_", and the trailing separator is then dropped to give "7_9";
     * with nothing checked it returns null.
     */
    private String getCommentTypes() {
        StringBuilder sb = new StringBuilder();
        if (mCheckBoxCommentItem1.isChecked()) {
            sb.append(getTag(mCheckBoxCommentItem1).id).append("_");
        }
        if (mCheckBoxCommentItem2.isChecked()) {
            sb.append(getTag(mCheckBoxCommentItem2).id).append("_");
        }
        if (mCheckBoxCommentItem3.isChecked()) {
            sb.append(getTag(mCheckBoxCommentItem3).id).append("_");
        }
        if (mCheckBoxCommentItem4.isChecked()) {
            sb.append(getTag(mCheckBoxCommentItem4).id).append("_");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            // Returns null when dropping the separator leaves nothing.
            return (sb.length() == 0) ? null : sb.toString();
        }
        return null;
    }

    /**
     * Reads the Tag that updateCommentItems attached to a checkbox.
     */
    private CommentTags.Tag getTag(View view) {
        return (CommentTags.Tag) view.getTag();
    }

    /**
     * Uses the edit field's window token, so it only closes a keyboard opened for this view's
     * window.
     */
    private void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) BaseApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reads the stored comment tags. When nothing is stored, no tags are loaded, but the star
     * listener is still attached and the level reset.
     */
    private void init() {
        String data = KDPreferenceManager.getInstance().getKDPreferenceDrive().getCommentTags();
        final CommentTags commentTags = TextUtils.isEmpty(data) ? null
                : JsonUtil.objectFromJson(data, CommentTags.class);
        // A later TagList with the same star value replaces an earlier one in the map.
        if ((commentTags != null) && (commentTags.tagAll != null)) {
            for (CommentTags.TagList list : commentTags.tagAll) {
                mComments.put(list.star, list.tags);
            }
        }
        mStartView.setListener(mStarListener);
        mStartView.setIsCanTouch(true);
        mStartView.setLevel(0);
        updateCommentItems();
    }

    /**
     * Prepares the text field for typing, logs a trace event when it is tapped, and hides the
     * label so the field takes its place.
     */
    private void onEvaluateEditShown() {
        mEditView.setFocusableInTouchMode(true);
        mEditView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TraceLog.addLog("pdjxcomment_13_ck", "[dj_orderid="+mOrder.getOid()+"]");
            }
        });
        // requestFocus is called inside this log argument, so removing the log line would also
        // remove the focus request.
        LogUtil.d("mEditView.requestFocus() " + mEditView.requestFocus());
        LogUtil.d("mEditView.isFocusable() " + mEditView.isFocusable());
        LogUtil.d("mEditView.isFocusableInTouchMode() " + mEditView.isFocusableInTouchMode());

        mLabelTxt.setText("");
        mLabelTxt.setVisibility(View.GONE);
        mLabelTxt.setTextColor(getResources().getColor(R.color.light_gray));

        if (mListener != null) {
            mListener.onEvaluateEditShown();
        }
    }

    /**
     * Resets the stars to zero, shows the orange prompt and closes any open keyboard.
     */
    private void onEvaluateViewShown() {
        mStartView.setLevel(0);
        mLabelTxt.setText(R.string.ddrive_evaluate_txt);
        mLabelTxt.setVisibility(View.VISIBLE);
        mLabelTxt.setTextColor(getResources().getColor(R.color.orange));

        if (mListener != null) {
            mListener.onEvaluateShown();
        }

        hideInputMethod();
    }

    /**
     * Shows the saved text in gray, or hides the label entirely when there is no text.
     */
    private void onEvaluatedViewShown() {
        mLabelTxt.setText(mEditContent);
        if (TextUtils.isEmpty(mEditContent)) {
            mLabelTxt.setVisibility(View.GONE);
        } else {
            mLabelTxt.setVisibility(View.VISIBLE);
        }
        mLabelTxt.setTextColor(getResources().getColor(R.color.gray));

        if (mListener != null) {
            mListener.onEvaluateFinishShown();
        }
    }

    public DDriveOrder getOrder() {
        return mOrder;
    }

    /**
     * isShown is true only if the edit layout and every ancestor are visible and attached to a
     * window.
     */
    public boolean isEvaluating() {
        return mEditLayout.isShown();
    }

    /**
     * Bound through the click attribute of the four item layouts; each tap flips the matching
     * checkbox and logs the order id.
     */
    public void onCommentItemClicked(View view) {
        TraceLog.addLog("pdjxcomment_12_ck", "[dj_orderid=" + mOrder.getOid() + "]");
        switch (view.getId()) {
            case R.id.evaluate_item1_layout:
                mCheckBoxCommentItem1.toggle();
                break;
            case R.id.evaluate_item2_layout:
                mCheckBoxCommentItem2.toggle();
                break;
            case R.id.evaluate_item3_layout:
                mCheckBoxCommentItem3.toggle();
                break;
            case R.id.evaluate_item4_layout:
                mCheckBoxCommentItem4.toggle();
                break;
            default:
                break;
        }
    }

    /**
     * Focus is cleared and the keyboard closed before the text is read; commentItems is always
     * sent as null.
     */
    public void onEvaluateSubmitClicked(View view) {
        mEditView.clearFocus();
        hideInputMethod();
        String content = mEditView.getText().toString();

        int level = mStartView.getStarLevel();
        String types = getCommentTypes();

        if (mListener != null) {
            mListener.onEvaluateSubmitClicked(content, level, types, null);
        }
        // Stored after the callback so that a later showEvaluatedView displays what was submitted.
        mEditContent = content;
    }

    @Override
    protected int onInitLayoutResId() {
        return (R.layout.ddrive_evaluate_view);
    }

    public void setListener(EvaluateListener listener) {
        this.mListener = listener;
    }

    /**
     * An evaluateMark of 0 selects the unrated layout with stars reset to zero; otherwise the
     * saved content and score are restored before the rated layout is shown.
     */
    public void setOrder(DDriveOrder order) {
        this.mOrder = order;

        if (order.evaluateMark == 0) {
            LogUtil.d(TAG, "0 , star : " + order.evaluateScore);
            showEvaluateView();
        } else {
            LogUtil.d(TAG, "1 , star : " + order.evaluateScore);

            // Must be assigned before showEvaluatedView, which reads mEditContent to fill the
            // label.
            mEditContent = order.evaluateContent;
            mStartView.setLevel(order.evaluateScore);
            showEvaluatedView();
        }
    }

    /**
     * Only makes the edit layout visible; the stars and label keep their current state.
     */
    public void showEvaluateEditView() {
        show(mEditLayout);

        onEvaluateEditShown();
    }

    /**
     * The same views are made visible as in showEvaluatedView; the two differ only in how the
     * label and stars are set afterwards.
     */
    public void showEvaluateView() {
        show(mMarkLineLayout);
        show(mStartView);
        show(mLabelTxt);
        invisible(mEditLayout);

        onEvaluateViewShown();
    }

    public void showEvaluatedView() {
        show(mMarkLineLayout);
        show(mStartView);
        show(mLabelTxt);
        invisible(mEditLayout);

        onEvaluatedViewShown();
    }

    /**
     * Logs one trace event per star level from 1 to 5, then fills the four tag slots from the list
     * for that level. Every slot is unchecked on each call; slots past the list's length are
     * hidden. For example, a level with two tags shows slots 1 and 2 and hides 3 and 4.
     */
    protected void updateCommentItems() {
        int starLevel = mStartView.getStarLevel();
        if (starLevel == 1) {
            TraceLog.addLog("pdjxcomment_06_ck", "[dj_orderid="+mOrder.getOid()+"]");
        }else if (starLevel == 2) {
            TraceLog.addLog("pdjxcomment_07_ck", "[dj_orderid="+mOrder.getOid()+"]");
        } else if (starLevel == 3) {
            TraceLog.addLog("pdjxcomment_08_ck", "[dj_orderid="+mOrder.getOid()+"]");
        } else if (starLevel == 4) {
            TraceLog.addLog("pdjxcomment_09_ck", "[dj_orderid="+mOrder.getOid()+"]");
        } else if (starLevel == 5) {
            TraceLog.addLog("pdjxcomment_10_ck", "[dj_orderid="+mOrder.getOid()+"]");
        }

        // Levels without a tag list, such as 0, return here and leave the rows, their text and
        // their check state unchanged.
        if (!mComments.containsKey(starLevel)) {
            return;
        }

        CommentTags.Tag[] items = mComments.get(starLevel);

        // A hidden slot keeps its previous Tag but is unchecked, so getCommentTypes skips it.
        if (items.length > 0) {
            mTxtCommentItem1.setText(items[0].name);
            mCheckBoxCommentItem1.setTag(items[0]);
            mCheckBoxCommentItem1.setChecked(false);
            mTxtCommentItem1.setVisibility(View.VISIBLE);
            mCheckBoxCommentItem1.setVisibility(View.VISIBLE);
        } else {
            mCheckBoxCommentItem1.setChecked(false);
            mTxtCommentItem1.setVisibility(View.GONE);
            mCheckBoxCommentItem1.setVisibility(View.GONE);
        }

        if (items.length > 1) {
            mTxtCommentItem2.setText(items[1].name);
            mCheckBoxCommentItem2.setTag(items[1]);
            mCheckBoxCommentItem2.setChecked(false);
            mTxtCommentItem2.setVisibility(View.VISIBLE);
            mCheckBoxCommentItem2.setVisibility(View.VISIBLE);
        } else {
            mCheckBoxCommentItem2.setChecked(false);
            mTxtCommentItem2.setVisibility(View.GONE);
            mCheckBoxCommentItem2.setVisibility(View.GONE);
        }

        if (items.length > 2) {
            mTxtCommentItem3.setText(items[2].name);
            mCheckBoxCommentItem3.setTag(items[2]);
            mCheckBoxCommentItem3.setChecked(false);
            mTxtCommentItem3.setVisibility(View.VISIBLE);
            mCheckBoxCommentItem3.setVisibility(View.VISIBLE);
        } else {
            mCheckBoxCommentItem3.setChecked(false);
            mTxtCommentItem3.setVisibility(View.GONE);
            mCheckBoxCommentItem3.setVisibility(View.GONE);
        }

        // Tags beyond the fourth are never shown because there are only four slots.
        if (items.length > 3) {
            mTxtCommentItem4.setText(items[3].name);
            mCheckBoxCommentItem4.setTag(items[3]);
            mCheckBoxCommentItem4.setChecked(false);
            mTxtCommentItem4.setVisibility(View.VISIBLE);
            mCheckBoxCommentItem4.setVisibility(View.VISIBLE);
        } else {
            mCheckBoxCommentItem4.setChecked(false);
            mTxtCommentItem4.setVisibility(View.GONE);
            mCheckBoxCommentItem4.setVisibility(View.GONE);
        }
    }
}
