/*
 * Lets the user edit a signature text and hands the result back to the hosting Activity.
 * onCreateView reads the starting text from the "usersign" argument before building views. A text
 * watcher then keeps an "n/40" counter in step with the edit box. The title bar's finish button
 * validates the text and returns RESULT_OK with the trimmed text plus an "isModify" flag. The
 * title bar back button and the back key both finish with RESULT_CANCELED, so onAttach must have
 * stored the Activity before either path runs.
 */
package com.didi.common.ui.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

public class ModifyUserDesFragment extends SlideFragment {

    /**
     * Upper bound checked only when finish is pressed; the same number is shown as the counter's
     * denominator, so the counter can read past it, e.g. "45/40".
     */
    private static final int SIGN_MAX_LENGTH = 40;

    private Activity mParentActivity;
    private TitleBar mTitleBar;

    private EditText mSignEdit;
    private TextView mWatcherView;
    /**
     * Starting signature; initData replaces a missing value with "" so that trim() in the finish
     * handler and setSelection can be called on it.
     */
    private String mUserSign;

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancel();
        }
    };

    private View.OnClickListener mFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sginContent = mSignEdit.getText().toString();
            // Rejects empty or whitespace-only input, e.g. "   " trims to length 0 and shows the
            // empty-content tip.
            if (TextUtils.isEmpty(sginContent) || sginContent.trim().length() == 0) {
                UiHelper.showTip(R.string.content_is_null);
                return;
            }
            // The word null in any letter case is refused after trimming, e.g. " NULL ".
            if (sginContent.trim().equalsIgnoreCase("null")) {
                UiHelper.showTip(getString(R.string.content_is_illegal));
                return;
            }
            // Length is measured on the untrimmed text, so 38 characters plus three trailing
            // spaces (41) is refused although only 38 would be sent back.
            if (sginContent.length() > SIGN_MAX_LENGTH) {
                UiHelper.showTip(R.string.content_too_long);
                return;
            }

            // Keyboard is hidden before the Activity finishes, on the success path as in cancel().
            Utils.hideInputMethod(getActivity(), mSignEdit);

            Intent intent = new Intent();
            intent.putExtra("usersign", sginContent.trim());
            // Both sides are trimmed, so changing "hi" to " hi " reports isModify false.
            if (mUserSign.trim().equals(sginContent.trim())) {
                intent.putExtra("isModify", false);
            } else {
                intent.putExtra("isModify", true);
            }
            mParentActivity.setResult(Activity.RESULT_OK, intent);
            mParentActivity.finish();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        WindowUtil.resizeRecursively(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modify_description, null);
        // initData must run first because initViews reads mUserSign for the counter, the edit box
        // text and the caret position.
        initData();
        initViews(rootView);
        return rootView;
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserSign = bundle.getString("usersign");
        }
        if (mUserSign == null) {
            mUserSign = "";
        }
    }

    private void initViews(View view) {
        mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
        mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                mBackListener);
        mTitleBar.setTitle(R.string.sign);
        mTitleBar.setRightText(R.string.finish, mFinishListener);
        int finishTextColorId = ResourcesHelper.getColor(R.color.orange);
        mTitleBar.setRightTextColor(finishTextColorId);

        mWatcherView = (TextView) view.findViewById(R.id.word_number);
        // Starting count comes from the prefilled text, e.g. "hello" shows "5/40".
        int value = 0;
        if (!TextUtils.isEmpty(mUserSign)) {
            value = mUserSign.length();
        }

        mWatcherView.setText(value + "/" + SIGN_MAX_LENGTH);

        mSignEdit = (EditText) view.findViewById(R.id.description_edit);
        mSignEdit.setText(mUserSign);
        // Puts the caret after the prefilled text rather than at its start.
        mSignEdit.setSelection(mUserSign.length());
        mSignEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole current text including spaces, matching the untrimmed length
                // check in the finish handler.
                int dValue = s.length();
                mWatcherView.setText(dValue + "/" + SIGN_MAX_LENGTH);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void cancel() {
        Utils.hideInputMethod(getActivity(), mSignEdit);
        // No result Intent is attached on cancel, only the result code.
        mParentActivity.setResult(Activity.RESULT_CANCELED);
        mParentActivity.finish();
    }

    @Override
    public boolean onBackPressed() {
        // The back key takes the same path as the title bar back button.
        cancel();
        return true;
    }
}
