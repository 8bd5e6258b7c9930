/*
 * Provides a screen for editing a nickname, prefilled from the "nickname" argument. onCreateView
 * reads the argument before it builds the views, because initViews needs the string to place the
 * caret at its end. The finish button validates the text, returns it trimmed under the same
 * "nickname" key with RESULT_OK, and finishes the host activity. The title-bar back button and the
 * system back key both end with RESULT_CANCELED. The host activity is captured in onAttach.
 */
package com.didi.common.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

public class ModifyNickNameFragment extends SlideFragment {
	/**
	 * The limit is checked against the untrimmed text, so spaces count toward it.
	 */
	public static final int NICK_NAME_LENGTH = 10;
	
	private Activity mParentActivity;
	private String mNickName;
	private EditText mNickNameEdit;
	private TitleBar mTitleBar;
	
	private void cancel() {
		// The keyboard is dismissed through the edit field's window before the activity finishes.
		Utils.hideInputMethod(getActivity(), mNickNameEdit);
		mParentActivity.setResult(Activity.RESULT_CANCELED);
		mParentActivity.finish();
	}
	
	/**
	 * When no arguments bundle is present, the nickname keeps its previous value.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mNickName = bundle.getString("nickname");
		}
	}
	
	private void initViews(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
		mTitleBar.setTitle(R.string.nickname);
		mTitleBar.setRightText(R.string.finish, mFinishListener);
		mTitleBar.setRightTextColor(ResourcesHelper.getColor(R.color.orange));
		
		mNickNameEdit = (EditText) view.findViewById(R.id.nickname_edit);
		mNickNameEdit.setText(mNickName);
		mNickNameEdit.setSelection(mNickName.length());
	}
	
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cancel();
		}
	};
	
	/**
	 * 修改保存
	 */
	private View.OnClickListener mFinishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    String text = mNickNameEdit.getText().toString();

		    // The checks run in a fixed order: blank input first, then the word null, then length.
		    // So " null " reports illegal content, not a length problem.
		    if (TextUtils.isEmpty(text) || text.trim().length() == 0) {
		        UiHelper.showTip(getString(R.string.content_is_null));
                return;
		    }

		    if (text.trim().equalsIgnoreCase("null")) {
		        UiHelper.showTip(getString(R.string.content_is_illegal));
                return;
		    }

		    // An 11-character entry such as "  abcdefg  " is rejected even though its trimmed text
		    // has only 7 characters.
		    if (text.length() > NICK_NAME_LENGTH) {
		        UiHelper.showTip(getString(R.string.nick_too_long_promote));
                return;
		    }

			Utils.hideInputMethod(getActivity(), mNickNameEdit);

			Intent data = new Intent();
			// The same key is used as the input argument, so the caller reads the result back
			// under "nickname".
			data.putExtra("nickname", text.trim());
			mParentActivity.setResult(Activity.RESULT_OK, data);
			mParentActivity.finish();
		}
	};
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mParentActivity = activity;
    }
    
    @Override
	public boolean onBackPressed() {
    	// The system back key cancels the same way the title-bar back button does.
    	cancel();
		return true;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The layout is inflated without a parent, so the layout_ attributes on the XML root are
    	// not applied against the container.
    	View view = inflater.inflate(R.layout.fragment_modify_nickname, null);
    	
    	initData();
    	initViews(view);
    	
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) { 
        super.onViewCreated(view, savedInstanceState);
          
        WindowUtil.resizeRecursively(view);
    }
    
}
