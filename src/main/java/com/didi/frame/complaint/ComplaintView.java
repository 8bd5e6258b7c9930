/*
 * Holds a complaint form with five fixed reason rows from the layout, a free-text "other" field
 * and a confirm button, keeping at most one choice selected. A row's own click toggles it and then
 * calls its listenerN, which clears the other rows when that row became checked, leaves other mode
 * and notifies the ComplaintListener. isOtherCheck marks the other field as the choice: entering
 * it scrolls the field to the top and shows the keyboard, and leaving it moves the scroll back.
 * getCheckNum and getReasonTitle read the result, and ComplaintViewHelper exposes this instance
 * statically.
 */
package com.didi.frame.complaint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.config.TaxiPreferences;
import com.didi.common.ui.component.SimpleScrollView;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import x.Button;

public class ComplaintView extends RelativeLayout {
    private TextView noticeView;
    private TitleBar titleBar;

    private ComplaintReasonView reason1;
    private ComplaintReasonView reason2;
    private ComplaintReasonView reason3;
    private ComplaintReasonView reason4;
	private ComplaintReasonView reason5;

    private RelativeLayout otherLayout;
    private EditText reasonOther; // 其他内容

    private Button confirm; // 確定
    private SimpleScrollView scrollView;

    private boolean isOtherCheck; // 是否已选上其他

    private ComplaintListener compListener;

    public ComplaintView(Context context) {
        super(context);
        init();
        // Only this constructor registers the instance with ComplaintViewHelper; views built
        // through the attribute constructors cannot be reached through the helper.
        ComplaintViewHelper.setComplaintView(this);
    }

    public ComplaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComplaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.complaint_view, this);
        noticeView = (TextView) v.findViewById(R.id.complaint_notice_tv);
        titleBar = (TitleBar) v.findViewById(R.id.complaint_layout_bar);
        reason1 = (ComplaintReasonView) v.findViewById(R.id.reason_1);
        reason2 = (ComplaintReasonView) v.findViewById(R.id.reason_2);
        reason3 = (ComplaintReasonView) v.findViewById(R.id.reason_3);
        reason4 = (ComplaintReasonView) v.findViewById(R.id.reason_4);
		reason5 = (ComplaintReasonView) v.findViewById(R.id.reason_5);
        
        // The fifth row starts visible only when the share-trip preference is on and the current
        // business is Taxi; setReasons can still hide it.
        if(TaxiPreferences.getInstance().isOpenShareTrip() && OrderHelper.getBusiness() == Business.Taxi){
        	reason5.setVisibility(View.VISIBLE);
        }else{
        	reason5.setVisibility(View.GONE);        	
        }
        
        reasonOther = (EditText) v.findViewById(R.id.complaint_reason_input_edit);
        reasonOther.requestFocus();
        reasonOther.setOnClickListener(inputListener);

        otherLayout = (RelativeLayout) v.findViewById(R.id.complaint_reason_input_layout);
        otherLayout.setOnClickListener(inputListener);

        confirm = (Button) v.findViewById(R.id.complaint_confirm);
        confirm.setOnClickListener(confirmListener);

        scrollView = (SimpleScrollView) v.findViewById(R.id.complaint_scroll_view);
        // v is this view, because inflate returned the root, so taps that no child handles leave
        // other mode and hide the keyboard.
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
            if (reason1.isCheck()) reason1.check();
            if (reason2.isCheck()) reason2.check();
            if (reason3.isCheck()) reason3.check();
            if (reason4.isCheck()) reason4.check();
            if (reason5.isCheck()) reason5.check();
            if (!isOtherCheck) {
                isOtherCheck = true;
                // Paired with moveBack in resetInputLayout. The isOtherCheck gate ensures moveBack
                // runs only after a matching moveChildToTop.
                scrollView.moveChildToTop(R.id.complaint_reason_input_layout);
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



    /**
	 * 1 理由1处理
	 */
	private ReasonItemListener listener1 = new ReasonItemListener() {
		@Override
		public void onSelect() {
			// This runs after ComplaintReasonView has already toggled reason1. Only when it turned
			// on are the other rows cleared, so tapping a checked row unchecks it and leaves
			// nothing selected. listener2 to listener5 follow the same pattern for their own rows.
			if (reason1.isCheck()) {
				if (reason2.isCheck())
					reason2.check();
				if (reason3.isCheck())
					reason3.check();
                if (reason4.isCheck())
                    reason4.check();
				if (reason5.isCheck())
					reason5.check();
			}
			// Tapping a row always leaves other mode, even when the tap unchecked that row.
			resetInputLayout();
			compListener.onReasonCheck();
		}
	};

	/**
	 * 2 理由2处理
	 */
	private ReasonItemListener listener2 = new ReasonItemListener() {
		@Override
		public void onSelect() {
			if (reason2.isCheck()) {
				if (reason1.isCheck())
					reason1.check();
				if (reason3.isCheck())
					reason3.check();
                if (reason4.isCheck())
                    reason4.check();
				if (reason5.isCheck())
					reason5.check();
				
			}
			resetInputLayout();
			compListener.onReasonCheck();
		}
	};

	/**
	 * 3 理由3处理
	 */
	private ReasonItemListener listener3 = new ReasonItemListener() {
		@Override
		public void onSelect() {
			if (reason3.isCheck()) {
				if (reason1.isCheck())
					reason1.check();
				if (reason2.isCheck())
					reason2.check();
                if (reason4.isCheck())
                    reason4.check();
				if (reason5.isCheck())
					reason5.check();
			}
			resetInputLayout();
			compListener.onReasonCheck();
		}
	};

	/**
	 * 4 理由4处理
	 */
	private ReasonItemListener listener4 = new ReasonItemListener() {
		@Override
		public void onSelect() {
			if (reason4.isCheck()) {
				if (reason1.isCheck())
					reason1.check();
				if (reason2.isCheck())
					reason2.check();
				if (reason3.isCheck())
					reason3.check();
				if (reason5.isCheck())
					reason5.check();
			}
			resetInputLayout();
			compListener.onReasonCheck();
		}
	};

	/**
	 * 5 理由5处理
	 */
	private ReasonItemListener listener5 = new ReasonItemListener() {
		@Override
		public void onSelect() {
			if (reason5.isCheck()) {
				if (reason1.isCheck())
					reason1.check();
				if (reason2.isCheck())
					reason2.check();
				if (reason3.isCheck())
					reason3.check();
				if (reason4.isCheck())
					reason4.check();
			}
			resetInputLayout();
			compListener.onReasonCheck();
		}
	};

    private void resetInputLayout() {
        // Only undoes other mode when it is set, which keeps scrollView.moveBack from running
        // without a prior moveChildToTop.
        if (isOtherCheck) {
            isOtherCheck = false;
            scrollView.moveBack();
            otherLayout.setBackgroundResource(R.drawable.common_bg_input_normal);
        }
    }

    /**
     * 索取選取的理由編號
     *
     * @return int (0 - 6)
     */
    public int getCheckNum() {
        // Later checks overwrite earlier ones, so other mode (6) beats any row and reason5 beats
        // reason1. E.g. reason3 checked with other off gives 3, and nothing gives 0; the listeners
        // normally keep at most one row checked.
        int number = 0;  // 沒選
        if (reason1.isCheck()) number = 1;
        if (reason2.isCheck()) number = 2;
        if (reason3.isCheck()) number = 3;
        if (reason4.isCheck()) number = 4;
		if (reason5.isCheck()) number = 5;
        if (isOtherCheck) number = 6;
        return number;
    }

    /**
     * 索取選取的理由
     *
     * @return String
     */
    public String getReasonTitle() {
        // Uses the same precedence as getCheckNum. In other mode it returns the typed text even
        // when empty, so "" can mean nothing selected or other with no text.
        String reasonTitle = "";
        if (reason1.isCheck()) {
            reasonTitle = reason1.getTitle();
        }
        if (reason2.isCheck()) {
            reasonTitle = reason2.getTitle();
        }
        if (reason3.isCheck()) {
            reasonTitle = reason3.getTitle();
        }
        if (reason4.isCheck()) {
            reasonTitle = reason4.getTitle();
        }
		if (reason5.isCheck()) {
			reasonTitle = reason5.getTitle();
		}
        if (isOtherCheck) {
            reasonTitle = reasonOther.getText().toString();
        }
        return reasonTitle;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public void hideInputMethod() {
        MainActivity activity = MainActivity.getActivity();
        // Reaches the input method service through MainActivity.getActivity() and hides the
        // keyboard using the other field's window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(reasonOther.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setCompNotice(String msg) {
        noticeView.setText(msg);
    }

    public void setReasons(String[] contents, ComplaintListener listener) {
        // Needs at least four entries; a shorter array returns before compListener is stored or
        // any title is set. E.g. {"[A","B","C","D]"} sets A to D and hides reason5, while
        // {"[A","B","C","D","E]"} sets all five.
        if (contents.length < 4) return;
        this.compListener = listener;
        // The two-argument setTitle attaches each row's listenerN, which the row's click handler
        // requires.
        reason1.setTitle(contents[0].replace("[", "").trim(), listener1);
        reason2.setTitle(contents[1].trim(), listener2);
        reason3.setTitle(contents[2].trim(), listener3);
        reason4.setTitle(contents[3].replace("]", "").trim(), listener4);
		// With fewer than five entries reason5 is hidden, even if the Taxi share-trip check in
		// init showed it.
		if(contents.length >= 5)
			reason5.setTitle(contents[4].replace("]", "").trim(), listener5);
		else
			reason5.setVisibility(View.GONE);
    }

    public void showInputMethod() {
        MainActivity activity = MainActivity.getActivity();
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
