/*
 * Provides a screen for editing a company name and a job title, prefilled from the arguments
 * "corp" and "employ". onCreateView reads the arguments before it builds the views, because
 * initViews needs both strings to place the caret. The finish button validates both fields,
 * returns the trimmed values and an isModify flag to the host activity with RESULT_OK, and
 * finishes it. The title-bar back button and the system back key both return RESULT_CANCELED
 * instead. mParentActivity is set in onAttach and used by every exit path.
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
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

public class ModifyJobInfoFragment extends SlideFragment {
	/**
	 * This limit applies to each field separately and is checked against the untrimmed text.
	 */
	public static final int COMPANY_JOB_MAX_NAME = 15;
	private Activity mParentActivity;
	private View mRootView;
	private String mCompany;
	private EditText mCompanyEdit;
	private String mJob;
	private EditText mJobEdit;
	private TitleBar mTitleBar;

	private void cancel() {
		Utils.hideInputMethod(getActivity(), mRootView);
		mParentActivity.setResult(Activity.RESULT_CANCELED);
		mParentActivity.finish();
	}

	/**
	 * When no arguments bundle is present, both fields keep their previous values.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mCompany = bundle.getString("corp");
			mJob = bundle.getString("employ");
		}
	}

	private void initViews(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
		mTitleBar.setTitle(getString(R.string.company) + getString(R.string.job_title));
		mTitleBar.setRightText(R.string.finish, mFinishListener);
		mTitleBar.setRightTextColor(ResourcesHelper.getColor(R.color.orange));

		mCompanyEdit = (EditText) view.findViewById(R.id.company_edit);
		mCompanyEdit.setText(mCompany);
		// Moves the caret to the end of the prefilled text.
		mCompanyEdit.setSelection(mCompany.length());

		mJobEdit = (EditText) view.findViewById(R.id.job_edit);
		mJobEdit.setText(mJob);
		mJobEdit.setSelection(mJob.length());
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
			String companyStr = mCompanyEdit.getText().toString();
			String jobStr = mJobEdit.getText().toString();

			if (TextUtils.isEmpty(companyStr) || TextUtils.isEmpty(companyStr)) {
				UiHelper.showTip(R.string.content_is_null);
				return;
			}

			// This check rejects input made only of whitespace: "   " passes TextUtils.isEmpty but
			// trims to length 0.
			if (companyStr.trim().length() == 0 || jobStr.trim().length() == 0) {
				UiHelper.showTip(R.string.content_is_null);
				return;
			}

			// Length is measured before trimming, so surrounding spaces count: a 14-character name
			// with one space on each side is 16 characters and is rejected.
			if (companyStr.length() > COMPANY_JOB_MAX_NAME) {
				UiHelper.showTip(R.string.corp_too_long_promote);
				return;
			}

			if (jobStr.length() > COMPANY_JOB_MAX_NAME) {
				UiHelper.showTip(R.string.employ_too_long_promote);
				return;
			}

			if (TextUtil.containIllegalCharCompany(companyStr)
			    || TextUtil.containIllegalCharCompany(jobStr)) {
				UiHelper.showTip(getString(R.string.content_is_illegal));
				return;
			}

			// Rejects the literal word null in any letter case once trimmed, for example " NULL ".
			if (companyStr.trim().equalsIgnoreCase("null")
			    || jobStr.trim().equalsIgnoreCase("null")) {
				UiHelper.showTip(getString(R.string.content_is_illegal));
				return;
			}

			Utils.hideInputMethod(getActivity(), mRootView);

			Intent data = new Intent();
			data.putExtra("company", companyStr.trim());
			data.putExtra("job", jobStr.trim());
			// isModify is false only when both trimmed values match the trimmed originals exactly,
			// and the comparison is case-sensitive.
			if (mCompany.trim().equals(companyStr.trim())
			    && mJob.trim().equals(jobStr.trim())) {
				data.putExtra("isModify", false);
			} else {
				data.putExtra("isModify", true);
			}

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the layout_ attributes on the XML root are
		// not applied against the container.
		mRootView = inflater.inflate(R.layout.fragment_modify_jobinfo, null);

		initData();
		initViews(mRootView);

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreateView has returned the inflated tree, so the whole hierarchy exists
		// when it is passed in.
		WindowUtil.resizeRecursively(view);
	}
}
