/*
 * Builds a complaint form whose reason rows are created at runtime from a string array, plus a
 * free-text "other" field and a confirm button. setReasons must run first: it stores the
 * ComplaintListener and adds one ComplaintReasonView per entry, each wired to commonListener.
 * Tapping a row or the other field first unchecks every checked row, so only one choice stays
 * active, and each selection calls onReasonCheck. The confirm button calls onConfirm. isOtherCheck
 * tracks whether the other field is active and drives its background and the soft keyboard.
 */
package com.didi.frame.complaint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.frame.MainActivity;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import com.didi.common.util.TextUtil;

import x.Button;

public class CarComplaintView extends RelativeLayout {
    private TextView noticeView;
    private TitleBar titleBar;
    private LinearLayout reasons; // 理由集合
    private RelativeLayout otherLayout; // 其他
    private EditText reasonOther; // 其他内容
    private Button confirm; // 確定
    private boolean isOtherCheck; // 是否已选上其他
    /**
     * Assigned only in setReasons, yet every click listener calls it, so setReasons must run
     * before any tap reaches them.
     */
    private ComplaintListener compListener;

    public CarComplaintView(Context context) {
        super(context);
        init();
    }

    public CarComplaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarComplaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // v is this CarComplaintView itself.
        View v = inflater.inflate(R.layout.car_complaint_view, this);

        noticeView = (TextView) v.findViewById(R.id.complaint_notice_tv);
        titleBar = (TitleBar) v.findViewById(R.id.complaint_layout_bar);
        reasons = (LinearLayout) v.findViewById(R.id.complaint_reason);
        reasonOther = (EditText) v.findViewById(R.id.complaint_reason_input_edit);
        // The edit text and its surrounding layout share inputListener, so tapping either one
        // selects "other".
        reasonOther.setOnClickListener(inputListener);

        otherLayout = (RelativeLayout) v.findViewById(R.id.complaint_reason_input_layout);
        otherLayout.setOnClickListener(inputListener);

        confirm = (Button) v.findViewById(R.id.complaint_confirm);
        confirm.setOnClickListener(confirmListener);

        // A tap on this view that no child handles leaves other mode and hides the keyboard.
        v.setOnClickListener(clickListener);
    }

    private OnClickListener confirmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            compListener.onConfirm();
        }
    };

    private OnClickListener inputListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // reset
            for (int i = 0; i < reasons.getChildCount(); i++) {
                ComplaintReasonView view = (ComplaintReasonView) reasons
                        .getChildAt(i);
                if (view.isCheck()) {
                    view.check();
                }
            }
            // The pressed background and keyboard are applied only on the first tap; later taps
            // just notify the listener again.
            if (!isOtherCheck) {
                isOtherCheck = true;
                showInputMethod();
                otherLayout.setBackgroundResource(R.drawable.common_bg_input_pressed);
            }
            compListener.onReasonCheck();
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            resetInputLayout();
            hideInputMethod();
        }
    };

    private OnClickListener commonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // reset
            for (int i = 0; i < reasons.getChildCount(); i++) {
                ComplaintReasonView view = (ComplaintReasonView) reasons
                        .getChildAt(i);
                if (view.isCheck()) {
                    view.check();
                }
            }
            // 选中
            ComplaintReasonView temp = (ComplaintReasonView) v;
            temp.check();
            // 其他选中重置
            resetInputLayout();
            compListener.onReasonCheck();
        }

    };

    private void resetInputLayout() {
        // Only undoes the other state when it is set, so repeated row taps leave the background
        // alone.
        if (isOtherCheck) {
            isOtherCheck = false;
            otherLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
        }
    }

    /**
     * 获取选中的原因内容
     */
    public String getReasonTitle() {
        // Takes the last checked row's title, but any non-empty text in the other field wins even
        // when that field is not active. E.g. row "B" checked with field "late" gives "late"; with
        // an empty field it gives "B"; nothing checked and no text gives "".
        String reasonTitle = "";
        for (int i = 0; i < reasons.getChildCount(); i++) {
            ComplaintReasonView view = (ComplaintReasonView) reasons
                    .getChildAt(i);
            if (view.isCheck()) {
                reasonTitle = view.getTitle();
            }
        }

        String otherTitle = reasonOther.getText().toString();
        if (!TextUtil.isEmpty(otherTitle)) {
            reasonTitle = otherTitle;
        }

        return reasonTitle;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void hideInputMethod() {
        MainActivity activity = MainActivity.getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reasonOther.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setCompNotice(String msg) {
        noticeView.setText(msg);
    }

    /**
     * Rows are appended after any existing ones. Stripping "[" from the first entry and "]" from
     * the last relies on the container being empty when the call starts.
     */
    public void setReasons(String[] contents, ComplaintListener listener) {
        this.compListener = listener;
        for (String item : contents) {
            ComplaintReasonView reason = new ComplaintReasonView(getContext());
            // Every row gets the same fixed size and a 40 top margin, given in pixels as
            // LinearLayout.LayoutParams expects.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(912, 152);
            params.topMargin = 40;
            reason.setOnClickListener(commonListener);
            reason.setTitle(item.trim());
            // The child count equals this entry's index only when the container started empty.
            // E.g. {"[A", "B", "C]"} yields A, B, C, and a single {"[A]"} has both brackets
            // stripped.
            if (reasons.getChildCount() == 0) {
                reason.setTitle(item.replace("[", "").trim());
                params.topMargin = 40;
            }
            if (reasons.getChildCount() == contents.length - 1) {
                reason.setTitle(reason.getTitle().replace("]", "").trim());
            }
            reason.setLayoutParams(params);
            reasons.addView(reason);
        }
    }

    public void showInputMethod() {
        MainActivity activity = MainActivity.getActivity();
        // Reaches the input method service through the activity from MainActivity.getActivity()
        // and asks it to show the keyboard for the other field.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(reasonOther, InputMethodManager.SHOW_IMPLICIT);
    }

    public interface ReasonItemListener {
        public abstract void onSelect();
    }

    public interface ComplaintListener {
        public abstract void onReasonCheck();

        public abstract void onConfirm();
    }

}
