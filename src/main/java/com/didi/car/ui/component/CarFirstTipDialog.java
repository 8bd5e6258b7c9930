/*
 * A dialog with an optional title, up to three option rows and a single submit button, plus static
 * helpers for one shared progress dialog. Callers set content with setTitleContent, optionally
 * setSubmitBtnText and setListener, then call show. The first show runs onCreate, which reads the
 * option list, so setTitleContent must come before that. Pressing submit dismisses the dialog and
 * calls the listener's submitOnly. The static loadingDialog and removeLoadingDialog share one
 * ProgressDialog and the mIsLoading flag across all callers.
 */
package com.didi.car.ui.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.didi.common.base.BaseDialog;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.TextUtil;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.List;

import x.Button;
import x.LinearLayout;

public class CarFirstTipDialog extends BaseDialog {

	public enum ButtonType{
		ONE;
	}
	/**
	 * Set by loadingDialog and cleared by removeLoadingDialog; a user cancelling the progress
	 * dialog does not clear it unless the cancel listener calls removeLoadingDialog.
	 */
	private static boolean mIsLoading = false;
	private static ProgressDialog progressDialog;
	/**
	 * Set in show and cleared in dismiss; isShowing reports this flag instead of the platform
	 * state.
	 */
	private boolean isShow = false;
	
	private List<LinearLayout> layoutList;
	private LinearLayout layoutOnlySubmit;
	private List<TextView> textList;
	private LinearLayout layoutFirstTipA;
	private LinearLayout layoutFirstTipB;
	private LinearLayout layoutFirstTipC;

	private String title;
	private List<String> optionStrList;
	private TextView titleTextView;
	private TextView txtFirstTipA;
	private TextView txtFirstTipB;
	private TextView txtFirstTipC;
	private Button submitOnlyButton;
	private String btnOnlyTxt;
	
	private CarCommonDialogListener listener;
	private ButtonType buttonType;

	public CarFirstTipDialog(Context context) {
		super(context, R.style.CommonDialog);
	}
	
	private static ProgressDialog getInstance(Context context) {
		// Created once, using the first context passed; later contexts are ignored until
		// removeLoadingDialog nulls the field.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		return progressDialog;
	}
	
	private void initLayout() {
		layoutList = new ArrayList<LinearLayout>();
		textList = new ArrayList<TextView>();
		layoutOnlySubmit = (LinearLayout) findViewById(R.id.layoutOnlyOne);
		layoutFirstTipA = (LinearLayout) findViewById(R.id.layoutFirstTipA);
		layoutFirstTipB = (LinearLayout) findViewById(R.id.layoutFirstTipB);
		layoutFirstTipC = (LinearLayout) findViewById(R.id.layoutFirstTipC);
		
		layoutList.add(layoutFirstTipA);
		layoutList.add(layoutFirstTipB);
		layoutList.add(layoutFirstTipC);

		titleTextView = (TextView) findViewById(R.id.txtViewTitle);
		titleTextView.setText(title);

		txtFirstTipA = (TextView) findViewById(R.id.txtFirstTipA);
		txtFirstTipB = (TextView) findViewById(R.id.txtFirstTipB);
		txtFirstTipC = (TextView) findViewById(R.id.txtFirstTipC);

		textList.add(txtFirstTipA);
		textList.add(txtFirstTipB);
		textList.add(txtFirstTipC);

		submitOnlyButton = (Button) findViewById(R.id.btnOnlySubmit);
		submitOnlyButton.setOnClickListener(onClickListener);
		// An empty or unset button text falls back to the confirm string.
		if (TextUtil.isEmpty(btnOnlyTxt)) {
			btnOnlyTxt = ResourcesHelper.getString(R.string.confirm);
		}
		submitOnlyButton.setText(btnOnlyTxt);

		// The list must hold at most three entries to match the three rows, and only rows with an
		// option are made visible.
		for (int i = 0; i < optionStrList.size(); i++) {
			layoutList.get(i).setVisibility(View.VISIBLE);
			textList.get(i).setText(optionStrList.get(i));
		}

	}
	
	public static boolean isLoading() {
		return mIsLoading;
	}
	
	public static void loadingDialog(Context context, String msg, boolean cancelable,DialogInterface.OnCancelListener listener) {
		if (context == null) {
			return;
		}
		
		// Returns silently, with mIsLoading unchanged, when there is no main activity or it is
		// finishing.
		if (MainActivity.getActivity() == null || MainActivity.getActivity().isFinishing()) {
			return;
		}
		
		getInstance(context);
		// Message, cancelability and cancel listener are reapplied on every call, so a reused
		// dialog takes the latest values.
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
		
		mIsLoading = true;
	}
	
	public static void removeLoadingDialog() {
		// Returning here leaves both the shared dialog and mIsLoading as they were.
		if (MainActivity.getActivity() == null || MainActivity.getActivity().isFinishing()) {
			return;
		}

		if (progressDialog != null) {
			Context context = progressDialog.getContext();
			if(context == null) {
				return;
			}
			
			// If the dialog's activity is finishing, this returns early without dismissing: the
			// instance is dropped and mIsLoading is cleared.
			if (context instanceof Activity && ((Activity)context).isFinishing()) {
				progressDialog = null;
				mIsLoading = false;
				return;
			}
			
			progressDialog.dismiss();
			// Nulled after dismissing so the next loadingDialog builds a fresh dialog bound to its
			// own context.
			progressDialog = null;
		}
		mIsLoading = false;
	}

	private void setButtonVisibility() {
		layoutOnlySubmit.setVisibility(View.VISIBLE);
	}

	private void setTitleVisibility() {
		if(TextUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}

	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		isShow = false;
	}
	
	@Override
	public boolean isShowing() {
		return this.isShow;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_first_tip_dialog);
		
		initLayout();
	}
	
	public void setButtonType(ButtonType buttonType) {
		this.buttonType = buttonType;
	}
	
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	public void setListener(CarCommonDialogListener listener) {
		this.listener = listener;
	}

	public void setSubmitBtnText(String btnStr){
		// A null or empty string keeps the previous text, so initLayout's confirm default can
		// still apply.
		if(!TextUtil.isEmpty(btnStr)) {
			this.btnOnlyTxt = btnStr;
		}
	}
	
	public void setTitleContent(String title, String[] options) {
		if(TextUtil.isEmpty(title)) {
			this.title = "";
		}
		this.title = title;
		
		// A new list is built on each call; null options give an empty list, which shows no option
		// rows.
		optionStrList = new ArrayList<String>();
		if (options != null ) {
			for (int i = 0; i < options.length; i++) {
				optionStrList.add(options[i]);
			}
		}
	}

	@Override
	public void show() {
		// The first super.show() runs onCreate, so the views used by the two calls below exist by
		// then.
		super.show();
		setButtonVisibility();
		setTitleVisibility();
		isShow = true;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the listener is checked, so any click closes it even
			// with no listener set.
			CarFirstTipDialog.this.dismiss();
			int id = v.getId();
			if (listener == null) {
				return;
			}
			switch (id) {
			case R.id.btnOnlySubmit:
				listener.submitOnly();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only submitOnly is invoked by this dialog.
	 */
	public interface CarCommonDialogListener {
		public void submit();
		public void cancel();
		public void submitOnly();
		
		public void firstClick();
		public void secondClick();
		public void thirdClick();
	}


	
}
