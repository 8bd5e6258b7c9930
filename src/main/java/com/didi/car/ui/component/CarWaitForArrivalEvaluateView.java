/*
 * Lets the passenger rate a trip with stars, tick up to four quick comment tags and type free
 * text, then hands everything to an EvaluateListener. During construction it loads a good and a
 * bad tag list from Preferences, falling back to string-array resources, and keeps four entries of
 * each keyed by label, with the entry's list index as the value. updateCommentItems shows the bad
 * set below four stars and the good set otherwise, storing each index as its checkbox tag.
 * setOrder must be called before the stars are touched; it shows either the empty rating view or
 * the finished one with the saved content and score. Submitting joins the checked tags and labels
 * with "|" and passes them along with the text and star level.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.car.model.CarOrder;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.ui.component.StarView;
import com.didi.common.util.LogUtil;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.annotation.view.ViewInject;

import x.Button;
import x.RelativeLayout;

public class CarWaitForArrivalEvaluateView extends BaseLayout {

    /**
     * Callbacks fire as the view switches state; in onEvaluateSubmitClicked, type is the checked
     * indices and typeStr the checked labels, each joined by "|", and either is null when no item
     * is checked.
     */
    public interface EvaluateListener {
        public void onEvaluateSubmitClicked(String content, int star, String type, String typeStr);

        public void onEvaluateShown();

        public void onEvaluateEditShown();

        public void onEvaluateFinishShown();

        public void onEvaluateStarClicked();
    }

    /**
     * Its visibility decides isEvaluating and whether a star release notifies the listener.
     */
    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_edit_layout)
    private ViewGroup mEditLayout;

    @ViewInject(id = R.id.line_layout)
    private RelativeLayout mMarkLineLayout;

    @ViewInject(id = R.id.car_wait_for_arrival_comment_items_layout)
    private ViewGroup mCommentLayout;

    /**
     * The four item rows share onCommentItemClicked, so tapping anywhere on a row toggles that
     * row's checkbox.
     */
    @ViewInject(click = "onCommentItemClicked", id = R.id.wait_for_arrival_car_evaluate_item1_layout)
    private ViewGroup mLayoutCommentItem1;

    @ViewInject(click = "onCommentItemClicked", id = R.id.wait_for_arrival_car_evaluate_item2_layout)
    private ViewGroup mLayoutCommentItem2;

    @ViewInject(click = "onCommentItemClicked", id = R.id.wait_for_arrival_car_evaluate_item3_layout)
    private ViewGroup mLayoutCommentItem3;

    @ViewInject(click = "onCommentItemClicked", id = R.id.wait_for_arrival_car_evaluate_item4_layout)
    private ViewGroup mLayoutCommentItem4;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item1_text)
    private TextView mTxtCommentItem1;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item2_text)
    private TextView mTxtCommentItem2;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item3_text)
    private TextView mTxtCommentItem3;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item4_text)
    private TextView mTxtCommentItem4;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item1_checkbox)
    private CheckBox mCheckBoxCommentItem1;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item2_checkbox)
    private CheckBox mCheckBoxCommentItem2;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item3_checkbox)
    private CheckBox mCheckBoxCommentItem3;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_item4_checkbox)
    private CheckBox mCheckBoxCommentItem4;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_star)
    private StarView mStartView;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_edit)
    private EditText mEditView;

    @ViewInject(id = R.id.wait_for_arrival_car_evaluate_txt_label)
    private TextView mLabelTxt;

    @ViewInject(click = "onEvaluateSubmitClicked", id = R.id.wait_for_arrival_car_evaluate_btn_confirm)
    private Button mConfirmBtn;

    /**
     * Set from the submitted text or from order.evaluateContent; showEvaluatedView puts it in the
     * label.
     */
    private String mEditContent;
    /**
     * Label to list-index maps built once by sampleRandom in init; the same tags stay for the
     * view's lifetime.
     */
    private Map<String, Integer> mGoodComments;
    private Map<String, Integer> mBadComments;
    private EvaluateListener mListener;
    private CarOrder mOrder;

    public CarWaitForArrivalEvaluateView(Context context) {
        super(context);
        init();
    }

    public CarWaitForArrivalEvaluateView(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CarWaitForArrivalEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.car_wait_for_arrival_evaluate_bar;
    }


    /**
     * Joins the text of the checked items in row order, e.g. rows 1 and 3 checked with "Polite"
     * and "Clean" gives "Polite|Clean".
     */
    private String getCommentLabels() {
        StringBuilder result = new StringBuilder();
        if (mCheckBoxCommentItem1.isChecked()) {
            result.append(mTxtCommentItem1.getText()).append("|");
        }

        if (mCheckBoxCommentItem2.isChecked()) {
            result.append(mTxtCommentItem2.getText()).append("|");
        }

        if (mCheckBoxCommentItem3.isChecked()) {
            result.append(mTxtCommentItem3.getText()).append("|");
        }

        if (mCheckBoxCommentItem4.isChecked()) {
            result.append(mTxtCommentItem4.getText()).append("|");
        }

        // Drops the trailing "|"; with nothing checked it returns null rather than "".
        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        } else {
            return null;
        }

        return result.toString();
    }

    /**
     * Same walk as getCommentLabels but over the Integer tags set by updateCommentItems, e.g.
     * indices 3 and 0 checked give "3|0".
     */
    private String getCommentTypes() {
        StringBuilder result = new StringBuilder();
        if (mCheckBoxCommentItem1.isChecked()) {
            result.append(mCheckBoxCommentItem1.getTag()).append("|");
        }

        if (mCheckBoxCommentItem2.isChecked()) {
            result.append(mCheckBoxCommentItem2.getTag()).append("|");
        }

        if (mCheckBoxCommentItem3.isChecked()) {
            result.append(mCheckBoxCommentItem3.getTag()).append("|");
        }

        if (mCheckBoxCommentItem4.isChecked()) {
            result.append(mCheckBoxCommentItem4.getTag()).append("|");
        }

        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        } else {
            return null;
        }
        return result.toString();
    }


    private void hideInputMethod() {
        InputMethodManager imManager = (InputMethodManager) BaseApplication
                .getAppContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imManager.hideSoftInputFromWindow(mEditView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showInputMethod() {
        InputMethodManager imManager = (InputMethodManager) BaseApplication
                .getAppContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imManager.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Order matters: both maps must be loaded before updateCommentItems reads them, and the level
     * is 0 first, so the bad set is shown initially because 0 < 4. The injected views are already
     * in use here, right after the super constructor.
     */
    private void init() {
        mGoodComments = loadGoodComments();
        mBadComments = loadBadComments();

        mStartView.setListener(mStarListener);
        mStartView.setIsCanTouch(true);
        mStartView.setLevel(0);
        updateCommentItems();
    }

    /**
     * A null or empty Preferences array falls back to the bundled resource array before four
     * entries are sampled.
     */
    private Map<String, Integer> loadBadComments() {

        List<String> commentList = new ArrayList<String>();
        Preferences pre = Preferences.getInstance();
        String[] comments = pre.getArrayCarBadComment();
        if (comments == null || comments.length == 0) {
            comments = getResources().getStringArray(R.array.comment_bad_array);
        }
        Collections.addAll(commentList, comments);
        return sampleRandom(commentList);
    }

    private Map<String, Integer> loadGoodComments() {

        List<String> commentList = new ArrayList<String>();
        Preferences pre = Preferences.getInstance();
        String[] comments = pre.getArrayCarGoodComment();
        if (comments == null || comments.length == 0) {
            comments = getResources().getStringArray(
                    R.array.comment_good_array);
        }
        Collections.addAll(commentList, comments);
        return sampleRandom(commentList);
    }

    private void onEvaluateEditShown() {
        mEditView.setFocusableInTouchMode(true);
        // requestFocus runs inside this log argument, so the focus request depends on this line
        // staying.
        LogUtil.d("mEditView.requestFocus() " + mEditView.requestFocus());
        LogUtil.d("mEditView.isFocusable() " + mEditView.isFocusable());
        LogUtil.d("mEditView.isFocusableInTouchMode() " + mEditView.isFocusableInTouchMode());
        mLabelTxt.setText(R.string.evaluate_comment_tip);
        mLabelTxt.setTextColor(getResources().getColor(R.color.light_gray));
        if (mListener != null) {
            mListener.onEvaluateEditShown();
        }
    }

    /**
     * Resets the stars to 0, shows the orange prompt, notifies the listener and hides the
     * keyboard.
     */
    private void onEvaluateViewShown() {
        mStartView.setLevel(0);
        mLabelTxt.setText(R.string.evaluate_label);
        mLabelTxt.setTextColor(getResources().getColor(R.color.orange));
        if (mListener != null) {
            mListener.onEvaluateShown();
        }
        hideInputMethod();
    }

    private void onEvaluatedViewShown() {
        mLabelTxt.setText(mEditContent);
        mLabelTxt.setTextColor(getResources().getColor(R.color.gray));
        if (mListener != null) {
            mListener.onEvaluateFinishShown();
        }
    }

    public CarOrder getOrder() {
        return mOrder;
    }

    /**
     * isShown is true only when the edit layout and every ancestor are visible and the view is
     * attached to a window.
     */
    public boolean isEvaluating() {
        return mEditLayout.isShown();
    }

    public void onCommentItemClicked(View view) {
        switch (view.getId()) {
            case R.id.wait_for_arrival_car_evaluate_item1_layout:
                mCheckBoxCommentItem1.toggle();
                break;
            case R.id.wait_for_arrival_car_evaluate_item2_layout:
                mCheckBoxCommentItem2.toggle();
                break;
            case R.id.wait_for_arrival_car_evaluate_item3_layout:
                mCheckBoxCommentItem3.toggle();
                break;
            case R.id.wait_for_arrival_car_evaluate_item4_layout:
                mCheckBoxCommentItem4.toggle();
                break;
        }
    }

    /**
     * Focus is cleared and the keyboard hidden before the values are read; the text is then kept
     * in mEditContent for showEvaluatedView.
     */
    public void onEvaluateSubmitClicked(View view) {
        mEditView.clearFocus();
        hideInputMethod();

        String content = mEditView.getText().toString();
        int star = mStartView.getStarLevel();
        String types = getCommentTypes();
        String label = getCommentLabels();

        if (mListener != null) {
            mListener.onEvaluateSubmitClicked(content, star, types, label);
        }
        mEditContent = content;
    }

    public void setListener(EvaluateListener listener) {
        mListener = listener;
    }

    /**
     * order must be non-null; evaluateMark 0 shows the empty rating view, and any other value
     * restores the saved content and score in the finished view.
     */
    public void setOrder(CarOrder order) {
        mOrder = order;
        if (mOrder.evaluateMark == 0) {
            showEvaluateView();
        } else {
            mEditContent = order.evaluateContent;
            mStartView.setLevel(order.evaluateScore);
            showEvaluatedView();
        }
    }

    /**
     * Takes four consecutive indices from a random start and wraps past the end, e.g. a size of 6
     * with a start of 4 gives 4, 5, 0, 1; an empty or null list gives an empty map.
     */
    private Map<String, Integer> sampleRandom(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new HashMap<String, Integer>();
        }
        Random rand = new Random();
        int index1 = rand.nextInt(list.size());
        Map<String, Integer> items = new HashMap<String, Integer>();
        items.put(list.get(index1), index1);

        // With fewer than four entries the indices repeat and the map keeps duplicates once, e.g.
        // a size of 2 with a start of 1 gives 1, 0, 1, 0 and two entries; equal strings at
        // different indices also collapse.
        int index2 = (index1 + 1) % list.size();
        items.put(list.get(index2), index2);

        int index3 = (index2 + 1) % list.size();
        items.put(list.get(index3), index3);

        int index4 = (index3 + 1) % list.size();
        items.put(list.get(index4), index4);
        return items;
    }

    /**
     * Only reveals the edit area; the stars and label stay as they were.
     */
    public void showEvaluateEditView() {
        show(mEditLayout);
        onEvaluateEditShown();
    }

    /**
     * showEvaluateView and showEvaluatedView set the same layout and differ only in the state hook
     * they run afterwards.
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

    private StarView.StarListener mStarListener = new StarView.StarListener() {
        @Override
        public void onStarTxtListener(String text) {

        }

        // Reads mOrder, so setOrder must come first; it returns true only for an order whose
        // evaluateMark is nonzero.
        @Override
        public boolean onTouchDownListener() {
            if (mOrder.evaluateMark != 0) {
                return true;
            }
            return false;
        }

        // Refreshes the tags for the new level on every release; while the edit area is visible no
        // callback fires, otherwise onEvaluateStarClicked follows after 200 ms.
        @Override
        public boolean onTouchUpListener() {

            updateCommentItems();
            if (mEditLayout.getVisibility() == View.VISIBLE) {
                return false;
            }

            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onEvaluateStarClicked();
                }
            }, 200);
            return false;
        }
    };

    /**
     * Below four stars the bad set is used, e.g. a level of 3 shows bad tags and 4 shows good
     * ones. Items come in HashMap iteration order, not list order, and with fewer than four
     * entries the remaining rows keep their previous text and tag.
     */
    protected void updateCommentItems() {

        Map<String, Integer> items;
        if (mStartView.getStarLevel() < 4) { // we show bad comments if the score is lower than 4
            items = mBadComments;
        } else {                             // otherwise we show good comments
            items = mGoodComments;
        }

        Iterator<String> itr = items.keySet().iterator();
        if (itr.hasNext()) {
            String label = itr.next();
            mTxtCommentItem1.setText(label);
            mCheckBoxCommentItem1.setTag(items.get(label));
        }

        if (itr.hasNext()) {
            String label = itr.next();
            mTxtCommentItem2.setText(label);
            mCheckBoxCommentItem2.setTag(items.get(label));
        }

        if (itr.hasNext()) {
            String label = itr.next();
            mTxtCommentItem3.setText(label);
            mCheckBoxCommentItem3.setTag(items.get(label));
        }

        if (itr.hasNext()) {
            String label = itr.next();
            mTxtCommentItem4.setText(label);
            mCheckBoxCommentItem4.setTag(items.get(label));
        }
    }
}
