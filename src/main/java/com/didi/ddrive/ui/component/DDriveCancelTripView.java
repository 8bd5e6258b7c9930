/*
 * Cancel-trip screen made of reason rows, a free-text reason field, a notice and a confirm button.
 * Selection lives both in currentSelectedIndex (-1 for none) and in each row's check icon;
 * OptionReasonItemListener, the text watcher and the text field's click handler keep the two in
 * step, with picking a row clearing the text and clicking the field unchecking the row. Confirm is
 * enabled when a row is selected or the text is non-empty. setReasons must be called first, since
 * it supplies the CancelTripListener that confirm and row clicks call.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.didi.common.richtextview.RichTextView;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.helper.DDriveCancelTripViewHelper;
import com.didi.frame.MainActivity;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import x.Button;
import x.LinearLayout;

public class DDriveCancelTripView extends RelativeLayout {
    /**
     * Rows in display order; a row's index here equals the index given to its
     * OptionReasonItemListener.
     */
    private List<DDriveCancelTripReasonView> cancelTripReasonViewList;
    private LinearLayout reasonsLayout;
    private DDriveCancelTripOtherView otherView;
    private Button btnConfirm;
    private LayoutInflater inflater;
    private RichTextView retentionPassengerView;
    private TitleBar titleBar;
    private Context mContext;
    private CancelTripListener cancelListener;
    private ScrollView scrollView;
    
    private float[] ratArray = new float[]{0.271f,0.542f,0.809f};
    
    /**
     * Index of the selected row, or -1 when none is selected.
     */
    private int currentSelectedIndex = -1;
    
    private float carRat = 0.771f;
    
    /**
     * Row count from the last setReasons call with a non-null array; getReasonTitle loops up to
     * it.
     */
    private  int reasonViewListSize = 0;
    
    private String cancelTripText;
    
    private Button.OnClickListener btnConfirmListener = new Button.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            cancelListener.onConfirm();
        }
    };
    
    private OnClickListener clickListener  = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            hideInputMethod();
        }
    };
    
    /**
     * After each edit, non-empty text enables confirm, while empty text enables it only when a row
     * is selected.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Saved here so afterTextChanged can check the new text length.
            mTemp = s;
            LogUtil.d("morning", "onTextChangedotherView.setOnClickListener is called");
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.d("morning", "beforeTextChangedotherView.setOnClickListener is called");
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.d("morning", "afterTextChangedotherView.setOnClickListener is called");
            if(mTemp.length() <= 0) {
               if(currentSelectedIndex != -1){
                   enableConfirmBtn();
               }else{
                   disableConfirmBtn();
               }
            } else {
                enableConfirmBtn();
            }
        }
        
        private CharSequence mTemp;
    };
    
    private void disableConfirmBtn(){
        btnConfirm.setEnabled(false);
        btnConfirm.setBackgroundResource(R.drawable.common_bg_area_pressed);
    }
    
    private void enableConfirmBtn(){
        btnConfirm.setEnabled(true);
        btnConfirm.setBackgroundResource(R.drawable.common_btn_orange_selector);
    }
    
    
    class OptionReasonItemListener implements ReasonItemListener{
        private int optionIndex;
        public OptionReasonItemListener(int index) {
            optionIndex = index;
        }
        
        @Override
        public void onSelect() {
            // Unchecks the previous row first; because check toggles, this runs only when a row is
            // really selected.
            if(currentSelectedIndex != -1) {
                cancelTripReasonViewList.get(currentSelectedIndex).check();
            }
            // Tapping the selected row again deselects it; tapping another row moves the
            // selection. Example: row 1 selected, tap row 2: row 1 toggles off, the index becomes
            // 2, row 2 toggles on.
            if(currentSelectedIndex == optionIndex) {
                currentSelectedIndex = -1;
            }else {
                currentSelectedIndex = optionIndex;
                cancelTripReasonViewList.get(optionIndex).check();
            }
            // Clearing the typed text also runs the text watcher, which sets the confirm state
            // from the now empty text.
            otherView.getEditText().setText("");
            // With the text just cleared, confirm ends up enabled only when a row stays selected.
            if(currentSelectedIndex == -1) {
                if(TextUtil.isEmpty(otherView.getEditText().getText().toString())){
                    disableConfirmBtn();
                }else{
                    enableConfirmBtn();
                }
            }else{
                enableConfirmBtn();
            }
            hideInputMethod();
            // Uses the listener stored by setReasons.
            cancelListener.onReasonCheck();
        }
    }


    public DDriveCancelTripView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        init(context);
    }
    
    public DDriveCancelTripView(Context context,AttributeSet attributeSet,int defStyle){
        super(context, attributeSet, defStyle);
        init(context);
    }


    /**
     * Only this constructor registers the view with DDriveCancelTripViewHelper; the two taking an
     * AttributeSet do not.
     */
    public DDriveCancelTripView(Context mContext) {
        super(mContext);
        init(mContext);
        DDriveCancelTripViewHelper.setCarCancelTripView(this);
    }

    /**
     * A null reasonsStrs keeps the current rows and selection but still replaces the listener and
     * hides the keyboard. Otherwise every row is rebuilt and the selection reset; the text field
     * keeps its content, so confirm is disabled only when that text is empty.
     */
    public void setReasons(String[] btnStrs,String[] reasonsStrs,CancelTripListener listener) {
        cancelListener = listener;
        if(reasonsStrs != null){
            reasonsLayout.removeAllViews();
            cancelTripReasonViewList.clear();
            currentSelectedIndex = -1;
            if(TextUtil.isEmpty(otherView.getEditText().getText().toString())){
                disableConfirmBtn();
            }
            for(int i = 0; i < reasonsStrs.length; i++) {
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each row sits 40 pixels below the one above it.
                lp.topMargin = 40;
                // Inflated with no parent, so lp takes effect when the row is added.
                DDriveCancelTripReasonView view = (DDriveCancelTripReasonView) inflater.inflate(
                                R.layout.ddrive_cancel_trip_reason, null);
                view.setTitle(reasonsStrs[i], new OptionReasonItemListener(i));
                reasonsLayout.addView(view, lp);
                cancelTripReasonViewList.add(view);
            }
            reasonViewListSize = reasonsStrs.length;
            WindowUtil.resizeRecursively(this);
        }
        hideInputMethod();
    }
    
    private void init(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.ddrive_cancel_trip_view, this);
        retentionPassengerView = (RichTextView) view
                .findViewById(R.id.cancel_trip_notice_retention_tip);
        titleBar = (TitleBar) view.findViewById(R.id.cancel_trip_layout_bar);
        reasonsLayout = (LinearLayout) view.findViewById(R.id.cancel_trip_reason_layout);
        cancelTripReasonViewList = new ArrayList<DDriveCancelTripReasonView>();
        otherView = (DDriveCancelTripOtherView) findViewById(R.id.cancel_trip_other_reason_layout);
        // Passing false puts the not-empty hint on the text field.
        otherView.setReasonContentEmpty(false);
        otherView.getEditText().addTextChangedListener(mTextWatcher);
        LogUtil.d("morning", "setOnFocusChangeListener");
        // Clicking the text field gives up any selected row so the typed text becomes the reason;
        // confirm then depends only on whether the field already holds text.
        otherView.getEditText().setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LogUtil.d("morning", "otherView.getEditText().setOnClickListener");
                if(currentSelectedIndex != -1) {
                    cancelTripReasonViewList.get(currentSelectedIndex).check();
                    currentSelectedIndex = -1;
                }
                if(currentSelectedIndex == -1) {
                    if(TextUtil.isEmpty(otherView.getEditText().getText().toString())){
                        disableConfirmBtn();
                    }else{
                        enableConfirmBtn();
                    }
                }else {
                    enableConfirmBtn();
                }
            }
        });
        btnConfirm = (Button) view.findViewById(R.id.cancel_confirm);
        btnConfirm.setOnClickListener(btnConfirmListener);
        // Starts disabled, since nothing is selected or typed yet.
        disableConfirmBtn();
        scrollView = (ScrollView) view.findViewById(R.id.cancel_trip_scroll_view);
        // Taps on empty parts of the screen hide the keyboard.
        view.setOnClickListener(clickListener);
    }


    /**
     * Returns the title of the first checked row, or an empty string when none is checked.
     */
    public String getReasonTitle() {
        String reasonTitle = "";
        for(int i = 0; i < reasonViewListSize; i++) {
            if(cancelTripReasonViewList.get(i).isCheck()) {
                reasonTitle = cancelTripReasonViewList.get(i).getTitle();
                break;
            }
        }
        return reasonTitle;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }
    
    public interface ReasonItemListener{
        void onSelect();
    }
    
    public interface CancelTripListener{
        void onConfirm();
        void onReasonCheck();
        void onCancel();
    }
    
    public void setCancelTripNotice(String notice){
        if(!TextUtil.isEmpty(notice)){
            retentionPassengerView.setText(notice);
        }
    }
    
    public void setCancelTripText(String text) {
    	setCancelTripText(text, null);
    }
    
    public void setCancelTripText(String text, String benBiKilo) {
    }
    
    public int getCurrentSelectedIndex() {
        return currentSelectedIndex;
    }
    
    public void showInputMethod() {
        // Reaches the input method service through MainActivity.getActivity; the request targets
        // the text field's container view.
        InputMethodManager imm = (InputMethodManager) 
        		MainActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(otherView, InputMethodManager.SHOW_IMPLICIT);
    }
    
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) 
        		MainActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps the keyboard up only when it was opened with SHOW_FORCED.
        imm.hideSoftInputFromWindow(otherView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public String getRemarkContent() {
        // Trimmed free text, which can be empty even when a row is selected.
        return otherView.getReasonContent();
    }
}
