/*
 * Provides the title bar used to type a departure search. It inflates its layout, wires the back,
 * clear, search and confirm buttons plus a text watcher, and forwards each user action to a
 * `DepartSearchListener`. Every click and text-change handler calls that listener directly, so
 * `setListener` must be called before the user can interact with the bar. `setListener` also
 * decides whether the confirm button and search button remain visible.
 */
package com.didi.frame.departure;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.common.helper.ToastHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import x.ImageView;
import x.RelativeLayout;

public class DepartSearchTitle extends RelativeLayout {

	public interface DepartSearchListener {

		public void onConfirm();

		public void onBack();

		public void onSearch(String searchKey);

		public void onShow();

		public void onInputChange(String input);

		public void onClear();

		public void onStartInput();



	}

	/**
	 * Each of these handlers dereferences `listener` directly. A click before `setListener`
	 * therefore fails.
	 */
	private View.OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.onBack();
		}
	};

	private View.OnClickListener clearListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			clearInput();
		}
	};

	/**
	 * Used for both the surrounding input layout and the text box itself, so tapping either one
	 * reports `onShow`.
	 */
	private View.OnClickListener layoutListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			 LogUtil.d("isClick");
			listener.onShow();
		}

	};
	private View.OnClickListener searchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (TextUtil.isEmpty(getInput())) {
				ToastHelper.showShortError(R.string.depart_please_input_content);
			} else {
				// The trimmed input is used for both the emptiness check and onSearch.
				listener.onSearch(getInput());
			}
		}

	};
	/**
	 * Rejects a blank trimmed input the same way search does, but calls `onConfirm` without
	 * passing the text.
	 */
	private View.OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String searchInput = getInput();
			LogUtil.d("SearchInput=" + searchInput);
			if (TextUtil.isEmpty(searchInput)) {
				ToastHelper.showShortError(R.string.depart_please_input_content);
			} else {
				listener.onConfirm();
			}
		}

	};

	private RelativeLayout editLayout;
	private ImageView back;

	private EditText input;
	private android.widget.ImageView clear;

	private TextView search;

	private TextView confirm;
	private TextWatcher changeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int before, int start,
				int count) {
			
		}
		
		// Reports every change with surrounding whitespace trimmed, and shows the clear button
		// only when something remains. For example, typing "  " reports "" and hides the button.
		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString().trim();
			listener.onInputChange(input);
			if (TextUtil.isEmpty(input)) {
				hideView(clear);
			} else {
				showView(clear);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			LogUtil.d("DepartInputs="+s);
			LogUtil.d("DepartInputstart="+start);
			LogUtil.d("DepartInputcount="+count);
			LogUtil.d("DepartInputafter="+after);
			// Fires whenever an edit begins at position 0. That includes typing the first
			// character into an empty box and `clearInput`'s `setText("")`.
			if (start==0) {
				listener.onStartInput();
			}
		}

	};
	private DepartSearchListener listener;

	public DepartSearchTitle(Context context) {
		super(context);
		init();
	}

	public DepartSearchTitle(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public DepartSearchTitle(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}
	
	private void init () {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.depart_search_title, this);

		editLayout = (RelativeLayout) root.findViewById(R.id.input_layout);
		back = (ImageView) root.findViewById(R.id.back_img);
		input = (EditText) root.findViewById(R.id.input_search_box);
		// The hint is picked from the business type once, at construction. `setInputHint` can
		// override it later.
		if (Business.DDrive == OrderHelper.getBusiness()) {
			input.setHint(R.string.where_you_departure_ddrive);
		} else {
			input.setHint(R.string.where_you_departure);
		}

		clear = (android.widget.ImageView) root.findViewById(R.id.btn_clear_search_box);
		search = (TextView) root.findViewById(R.id.search_search);
		confirm = (TextView) root.findViewById(R.id.custom_confirm);

		editLayout.setOnClickListener(layoutListener);
		back.setOnClickListener(backListener);
		clear.setOnClickListener(clearListener);
		search.setOnClickListener(searchListener);
		confirm.setOnClickListener(confirmListener);
		// Starts out visible, but `setListener` decides the final visibility.
		confirm.setVisibility(View.VISIBLE);
		input.addTextChangedListener(changeListener);
		input.setOnClickListener(layoutListener);

	}

	/**
	 * The listener callbacks arrive in this order: the `setText` call first triggers
	 * `onStartInput`, then `onInputChange("")`, and after that `onClear`.
	 */
	public void clearInput() {
		hideView(clear);
		input.setText("");
		listener.onClear();
	}

	public String getInput() {
		return input.getText().toString().trim();
	}

	public void hideInputMethod() {
		// Both keyboard helpers do nothing when no activity is available.
		if (MainActivity.getActivity() == null) {
			return;
		}
		((InputMethodManager) MainActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hideView(View v) {
		v.setVisibility(View.GONE);
	}

	public void setInputHint(int resid) {
		input.setHint(resid);
	}

	/**
	 * Stores the callback target and shows the confirm button only for the time-ranking passenger
	 * case. When `Constant.isCloseInput` is set, both the search and confirm buttons are hidden
	 * regardless of that flag.
	 */
	public void setListener(DepartSearchListener listener, boolean isFromTimeRankingPassenger) {
		this.listener = listener;

		if (isFromTimeRankingPassenger) {
			confirm.setVisibility(View.VISIBLE);
		} else {
			confirm.setVisibility(View.GONE);
		}
		if (Constant.isCloseInput) {
			search.setVisibility(GONE);
			confirm.setVisibility(GONE);
		}

	}

	public void showInputMethod() {
		if (MainActivity.getActivity() == null) {
			return;
		}
		((InputMethodManager) MainActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public void showView(View v) {
		v.setVisibility(View.VISIBLE);
	}
}
