/*
 * Builds the cancel-trip screen: notice texts, a car animation placed on a route background by
 * step, a list of reason rows, a free-text reason field and a confirm button. Selection lives in
 * currentSelectedIndex, where -1 means no row is selected. The confirm button is enabled when a
 * row is selected or the text field is non-empty, and both OptionReasonItemListener and the
 * TextWatcher keep it that way. setReasons supplies the CancelTripListener that confirm clicks and
 * reason taps call, so it has to run before the user interacts.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.didi.car.helper.CarCancelTripViewHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.richtextview.RichTextView;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import x.Button;
import x.ImageView;
import x.LinearLayout;

public class CarCancelTripView extends RelativeLayout
{

    private Context mContext;
    /**
     * Fraction of the car's width subtracted from the step anchor, so the point at 77.1% across
     * the car lands on the anchor.
     */
    private float carRat = 0.771f;
    private ImageView carImgAnimBg;
    private ImageView carImgAnim;
    /**
     * Horizontal anchors as fractions of the background width for steps 1, 2 and 3, read as
     * ratArray[step - 1].
     */
    private float ratArray[] = {0.271f, 0.542f, 0.809f};
    /**
     * Index into cancelTripReasonViewList, or -1 when no row is selected.
     */
    private int currentSelectedIndex = -1;
    /**
     * Number of rows built by the last setReasons; getReasonTitle loops only this far.
     */
    private int reasonViewListSize = 0;
    private AnimationDrawable mAnimDrawable;
    private CancelTripListener cancelListener;
    private CancelTripOtherView otherView;
    private ScrollView scrollView;
    private Button btnConfirm;
    private RichTextView noticeView;
    private RichTextView retentionPassengerView;
    private TitleBar titleBar;
    private LinearLayout reasonsLayout;
    private LayoutInflater inflater;
    private List<CancelTripReasonView> cancelTripReasonViewList;


    private OnClickListener btnConfirmListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            cancelListener.onConfirm();
        }
    };


    /*
     * 原因子项回调实现类
     */
    class OptionReasonItemListener implements ReasonItemListener
    {
        /**
         * Equals the row's position in cancelTripReasonViewList, because setReasons adds one row
         * per reason in array order.
         */
        private int optionIndex;

        public OptionReasonItemListener(int index)
        {
            this.optionIndex = index;
        }

        /**
         * Keeps at most one row checked. Any current row is unchecked first; tapping that same row
         * clears the selection, and tapping another checks it. With row 0 selected, tapping row 2
         * unchecks 0 and checks 2. Tapping 2 again unchecks it and sets the index to -1.
         */
        @Override
        public void onSelect()
        {
            if (currentSelectedIndex != -1)
            {
                cancelTripReasonViewList.get(currentSelectedIndex).check();
            }
            if (currentSelectedIndex == optionIndex)
            {
                currentSelectedIndex = -1;
            }
            else
            {
                currentSelectedIndex = optionIndex;
                cancelTripReasonViewList.get(currentSelectedIndex).check();
            }
            // With no row selected, the button depends only on whether the free-text field has
            // text.
            if(currentSelectedIndex == -1){
                String cancelReason = otherView.getEditText().getText().toString();
                if(TextUtil.isEmpty(cancelReason)){
                    disableConfirmBtn();
                }
                else{
                    enableConfirmBtn();
                }
            }
            else{
                enableConfirmBtn();
            }
            // Runs after selection and button state are settled, so the listener sees the updated
            // index.
            hideInputMethod();
            cancelListener.onReasonCheck();
        }
    }


    /**
     * Attached to the root layout so that tapping outside the field dismisses the keyboard.
     */
    private OnClickListener clickListener = new OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            hideInputMethod();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher()
    {
        // Latest text, captured in onTextChanged, which TextWatcher calls before afterTextChanged;
        // afterTextChanged reads it.
        private CharSequence mTemp;

        public void afterTextChanged(Editable s)
        {
            // Untrimmed length is used here, so whitespace alone counts as text and enables the
            // button. Empty text falls back to the selection state.
            if (mTemp.length() <= 0)
            {
                if (currentSelectedIndex != -1)
                {
                    enableConfirmBtn();
                }
                else
                {
                    disableConfirmBtn();
                }
            }
            else
            {
                enableConfirmBtn();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            mTemp = s;
        }
    };


    /**
     * Of the three constructors, only this one registers the view with CarCancelTripViewHelper.
     */
    public CarCancelTripView(Context context)
    {
        super(context);
        init(context);
        CarCancelTripViewHelper.setCarCancelTripView(this);
    }

    public CarCancelTripView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CarCancelTripView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The disabled look comes from swapping the background drawable as well as clearing the
     * enabled flag.
     */
    private void disableConfirmBtn()
    {
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundResource(R.drawable.common_bg_area_pressed);
    }

    private void enableConfirmBtn(){
        btnConfirm.setEnabled(true);
        btnConfirm.setBackgroundResource(R.drawable.common_btn_orange_selector);
    }

    /**
     * Leaves the button disabled at the end, since no reason exists yet and the text field starts
     * empty.
     */
    private void init(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(getContext());
        View mLayout = inflater.inflate(R.layout.cancel_trip_view, this);
        noticeView = (RichTextView) mLayout.findViewById(R.id.cancel_trip_notice_tv);
        retentionPassengerView = (RichTextView) mLayout.findViewById(R.id.cancel_trip_notice_retention_tip);
        carImgAnimBg = (ImageView) mLayout.findViewById(R.id.cancel_trip_car_anim_bg);
        carImgAnim = (ImageView) mLayout.findViewById(R.id.cancel_trip_car_anim);
        // Assumes the car image's drawable is an AnimationDrawable; startCarAnim and stopCarAnim
        // also guard against null.
        mAnimDrawable = (AnimationDrawable) carImgAnim.getDrawable();
        titleBar = (TitleBar) mLayout.findViewById(R.id.cancel_trip_layout_bar);
        reasonsLayout = (LinearLayout) mLayout.findViewById(R.id.cancel_trip_reason_layout);
        cancelTripReasonViewList = new ArrayList<CancelTripReasonView>();
        otherView = (CancelTripOtherView) findViewById(R.id.cancel_trip_other_reason_layout);
        otherView.setReasonContentEmpty(false);
        otherView.getEditText().addTextChangedListener(mTextWatcher);
        btnConfirm = (Button)mLayout.findViewById(R.id.cancel_confirm);
        btnConfirm.setOnClickListener(btnConfirmListener);
        disableConfirmBtn();
        scrollView = (ScrollView) mLayout.findViewById(R.id.cancel_trip_scroll_view);
        mLayout.setOnClickListener(clickListener);
    }


    public int getCurrentSelectedIndex()
    {
        return currentSelectedIndex;
    }

    /**
     * Returns the title of the first checked row, or "" when none is checked. The title excludes
     * any mark text after "|".
     */
    public String getReasonTitle()
    {
        String title = "";
        for (int i = 0; i < reasonViewListSize; i++)
        {
            if (cancelTripReasonViewList.get(i).isCheck())
            {
                title = cancelTripReasonViewList.get(i).getTitle();
                break;
            }
        }

        return title;
    }

    public String getRemarkContent()
    {
        return otherView.getReasonContent();
    }

    public TitleBar getTitleBar()
    {
        return titleBar;
    }

    /**
     * Uses the keyboard service from MainActivity and the window token of the free-text view.
     */
    public void hideInputMethod()
    {
        InputMethodManager imm = ((InputMethodManager) MainActivity.getActivity().getSystemService("input_method"));
        imm.hideSoftInputFromWindow(otherView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * A non-empty newbieNotice replaces notice. The retention tip is shown only when its text is
     * non-empty and hidden otherwise.
     */
    public void setCancelTripNotice(String notice, String retentionPassenger, String newbieNotice)
    {
        if (TextUtil.isEmpty(newbieNotice))
        {
            noticeView.setText(notice);
        }
        else
        {
            noticeView.setText(newbieNotice);
        }

        if (TextUtil.isEmpty(retentionPassenger))
        {
            retentionPassengerView.setVisibility(View.GONE);
        }
        else
        {
            retentionPassengerView.setText(retentionPassenger);
            retentionPassengerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * step must be 1 to 3. It picks the background here and the ratArray anchor in the layout
     * callback, which reads ratArray[step - 1].
     */
    public void setCarAnimView(final int step)
    {
        switch (step)
        {
            case 1:
                carImgAnimBg.setImageResource(R.drawable.cancel_route_background_1);
                break;
            case 2:
                carImgAnimBg.setImageResource(R.drawable.cancel_route_background_2);
                break;
            case 3:
                carImgAnimBg.setImageResource(R.drawable.cancel_route_background_3);
                break;
            default:
                break;
        }

        // position the car once the views have been laid out
        carImgAnim.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                int bgWidth = carImgAnimBg.getWidth();
                int bgHeight = carImgAnimBg.getHeight();
                int carWidth = carImgAnim.getWidth();
                int carHeight = carImgAnim.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) carImgAnim.getLayoutParams();
                // Example for step 2 with bgWidth 1000 and carWidth 100: 1000*0.542 - 100*0.771 =
                // 464.9, truncated to 464.
                params.leftMargin = (int) (bgWidth * ratArray[step - 1] - carWidth * carRat);
                // Integer math. With bgHeight 370 and carHeight 50: 370*17/37 = 170, then 170 - 50
                // - 2 gives a top margin of 118.
                params.topMargin = (bgHeight * 17 / 37 - carHeight) - 2;
                carImgAnim.setLayoutParams(params);
                // Removed after the first run so later layouts keep this position; each
                // setCarAnimView call adds a fresh listener.
                carImgAnim.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * 设置原因列表选项，调用后清空原有选项加载新传进来的选项
     */
    public void setReasons(String[] icons, String[] reasons, CancelTripListener listener)
    {
        // The listener is stored even when reasons is null, in which case the existing rows stay
        // as they are.
        cancelListener = listener;
        if (reasons != null)
        {
            reasonsLayout.removeAllViews();
            cancelTripReasonViewList.clear();
            // Old rows are discarded, so the old selection index would no longer point to a
            // matching row.
            currentSelectedIndex = -1;
            if (TextUtil.isEmpty(otherView.getEditText().getText().toString()))
            {
                disableConfirmBtn();
            }
            // Each row is followed by a 2-pixel separator except the last. Three reasons give five
            // children, so a child's index in reasonsLayout is not its list index.
            for (int i = 0; i < reasons.length; i++)
            {
                android.widget.LinearLayout.LayoutParams itemPm = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                CancelTripReasonView reasonView = (CancelTripReasonView) inflater.inflate(
                    R.layout.car_cancel_trip_reason, null);
                reasonView.setTitle(reasons[i], new OptionReasonItemListener(i));
                // icons is read in parallel with reasons, so when given it needs at least
                // reasons.length entries.
                if (icons != null)
                {
                    reasonView.setImgIcon(icons[i]);
                }
                reasonsLayout.addView(reasonView, itemPm);
                cancelTripReasonViewList.add(reasonView);
                if (i < reasons.length - 1)
                {
                    android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, 2);
                    View view = new View(mContext);
                    view.setBackgroundColor(ResourcesHelper.getColor(R.color.light_s_gray));
                    reasonsLayout.addView(view, layoutParams);
                }
            }
            reasonViewListSize = reasons.length;
            WindowUtil.resizeRecursively(this);
        }
        hideInputMethod();
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard on the free-text view without forcing it.
     */
    public void showInputMethod()
    {
        InputMethodManager imm = ((InputMethodManager) MainActivity.getActivity().getSystemService("input_method"));
        imm.showSoftInput(otherView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The isRunning check means repeated calls do not restart a running animation.
     */
    public void startCarAnim()
    {
        if (mAnimDrawable != null && !mAnimDrawable.isRunning())
        {
            mAnimDrawable.start();
        }
    }

    public void stopCarAnim()
    {
        if (mAnimDrawable != null && mAnimDrawable.isRunning())
        {
            mAnimDrawable.stop();
        }
    }


    public interface CancelTripListener
    {
        void onConfirm();

        void onCancel();
        
        void onReasonCheck();
    }

    public interface ReasonItemListener
    {
        void onSelect();
    }
}
