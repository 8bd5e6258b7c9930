/*
 * Search bar layout whose input, clear, back, count and search views are bound by ViewInject
 * annotations. Clicks on the clear, back and search views reach the methods named in those
 * annotations, and those methods forward them to listeners the host registers. Other helpers read
 * and set the input text, hint, enabled state, button text and count label.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.common.base.BaseLayout;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.EditText;
import x.ImageView;
import x.TextView;

public class SearchBar extends BaseLayout {

    @ViewInject(id = R.id.search_bar_edttxt)
    private EditText mEditText;

    /**
     * The click attribute names the public method that handles this view's clicks. So clear, back
     * and search must keep those names and their single View parameter.
     */
    @ViewInject(id = R.id.search_bar_img_btn_clear, click = "clear")
    private ImageView mImgClear;

    @ViewInject(id=R.id.search_bar_img_back,click="back")
    private ImageView mImgBack;
    
    @ViewInject(id=R.id.search_bar_count_txt)
    private TextView mCountText;
    
    
    @ViewInject(id = R.id.search_bar_btn_search, click = "search")
    private TextView mTxtSearch;
    
    private View.OnClickListener mOnClearClickListener;
    private View.OnClickListener mOnConfirmClickListener;
    private  View.OnClickListener mOnBackClickListener;
    
    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * A click with no listener registered is ignored, and clear and search follow the same rule.
     */
    public void back(View v){
    	if(mOnBackClickListener==null){
    		return;
    	}
    	mOnBackClickListener.onClick(v);
    }
    
    public void clear(View v){
        if(mOnClearClickListener == null){
            return;
        }
        mOnClearClickListener.onClick(v);
    }

    public EditText getInput() {
        return mEditText;
    }

    /**
     * Returns the current text as a String, which is empty when nothing is typed.
     */
    public String getInputText() {
        return mEditText.getText().toString();
    }
    
    public void hideClear() { hide(mImgClear); }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.search_bar_layout;
    }
    public void search(View v){
        if(mOnConfirmClickListener == null){
            return;
        }
        mOnConfirmClickListener.onClick(v);
    }
    
    /**
     * Only sets the text; visibility is changed separately through showCount.
     */
    public void setCountText(String countText){
    	mCountText.setText(countText);
    }
    
    public void setEditEnable(boolean b){
    	mEditText.setEnabled(b);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setInputHint(int hintId) { mEditText.setHint(hintId); }

    public void setInputText(String text) { mEditText.setText(text); }

    public void setOnBackClickListener(View.OnClickListener l){
    	mOnBackClickListener = l;
    }
    
    
    public void setOnClearClickListener(View.OnClickListener l){
        mOnClearClickListener = l;
    }

    public void setOnConfirmClickListener(View.OnClickListener l){
        mOnConfirmClickListener = l;
    }
    public void setSearchButtonText(int resId){
        mTxtSearch.setText(resId);
    }
    public void showCount(){
    	show(mCountText);
    }
}
