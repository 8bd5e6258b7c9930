/*
 * Builds a dialog from the common_dialog layout and offers setters for the icon, title, content,
 * checkbox, close icon and button layout. All seven clickable views share one click listener. That
 * listener dismisses the dialog and then maps the clicked view's id to a CommonDialogListener
 * method. Callers configure the dialog, set a listener and call show(). Only the button row chosen
 * by setButtonType is visible, so only its buttons can be tapped.
 */
package com.didi.common.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 通用对话框：图标、标题、内容，一个/两个/三个按钮。
 * 点击任一按钮先关闭对话框，再回调监听：一个按钮回调submitOnly，两个按钮回调submit/cancel，
 * 三个按钮依次回调firstClick/secondClick/thirdClick
 */
public class CommonDialog extends Dialog {

    public enum ButtonType {
        ONE, TWO, THREE
    }

    public enum IconType {
        INFO, RIGHT, PAY, HEART, MICRO, COUPON, CRASH, PINK
    }

    public interface CommonDialogListener {
        void submit();

        void submitOnly();

        void cancel();

        void firstClick();

        void secondClick();

        void thirdClick();
    }

    private ImageView mIcon;
    private ImageView mClose;
    private TextView mTitle;
    private TextView mContent;
    private CheckBox mCheckbox;
    private View mLayoutOne;
    private View mLayoutTwo;
    private View mLayoutThree;
    private Button mBtnSubmitOnly;
    private Button mBtnSubmit;
    private Button mBtnCancel;
    private Button mBtnFirst;
    private Button mBtnSecond;
    private Button mBtnThird;

    /**
     * Null until setListener is called; clicks still dismiss the dialog without it.
     */
    private CommonDialogListener mListener;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
        mIcon = (ImageView) findViewById(R.id.dialog_icon);
        mClose = (ImageView) findViewById(R.id.dialog_close);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        mContent = (TextView) findViewById(R.id.dialog_content);
        mCheckbox = (CheckBox) findViewById(R.id.dialog_checkbox);
        mLayoutOne = findViewById(R.id.dialog_layout_one);
        mLayoutTwo = findViewById(R.id.dialog_layout_two);
        mLayoutThree = findViewById(R.id.dialog_layout_three);
        mBtnSubmitOnly = (Button) findViewById(R.id.dialog_btn_submit_only);
        mBtnSubmit = (Button) findViewById(R.id.dialog_btn_submit);
        mBtnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
        mBtnFirst = (Button) findViewById(R.id.dialog_btn_first);
        mBtnSecond = (Button) findViewById(R.id.dialog_btn_second);
        mBtnThird = (Button) findViewById(R.id.dialog_btn_third);

        mBtnSubmitOnly.setOnClickListener(mClickListener);
        mBtnSubmit.setOnClickListener(mClickListener);
        mBtnCancel.setOnClickListener(mClickListener);
        mBtnFirst.setOnClickListener(mClickListener);
        mBtnSecond.setOnClickListener(mClickListener);
        mBtnThird.setOnClickListener(mClickListener);
        mClose.setOnClickListener(mClickListener);

        // By default there is no icon, no checkbox and no close icon, and the single-button row is
        // shown. A dialog configured only with setTitleContent therefore shows one submit button.
        setIconVisible(false);
        setCheckboxVisibility(false);
        setCloseDialogVisiblity(false);
        setButtonType(ButtonType.ONE);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal happens first and does not depend on the listener. Every button, including
            // the close icon, closes the dialog even when no callback is set or the callback
            // throws.
            dismiss();
            if (mListener == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.dialog_btn_submit_only) {
                mListener.submitOnly();
            } else if (id == R.id.dialog_btn_submit) {
                mListener.submit();
            } else if (id == R.id.dialog_btn_cancel || id == R.id.dialog_close) {
                mListener.cancel();
            } else if (id == R.id.dialog_btn_first) {
                mListener.firstClick();
            } else if (id == R.id.dialog_btn_second) {
                mListener.secondClick();
            } else if (id == R.id.dialog_btn_third) {
                mListener.thirdClick();
            }
        }
    };

    public void setListener(CommonDialogListener listener) {
        mListener = listener;
    }

    public void setIconVisible(boolean visible) {
        mIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setIconType(IconType type) {
        int resId;
        // Switching on a null type throws NullPointerException. INFO, and any value without its
        // own case, falls back to dialog_info.
        switch (type) {
        case RIGHT:
            resId = R.drawable.dialog_icon_correct;
            break;
        case PAY:
            resId = R.drawable.dialog_icon_weixinpay;
            break;
        case HEART:
            resId = R.drawable.dialog_first_icon_love;
            break;
        case MICRO:
            resId = R.drawable.dialog_icon_micro;
            break;
        case COUPON:
            resId = R.drawable.dialog_ad_pic_ticket;
            break;
        case CRASH:
            resId = R.drawable.dialog_icon_crash;
            break;
        case PINK:
            resId = R.drawable.dialog_icon_pink;
            break;
        case INFO:
        default:
            resId = R.drawable.dialog_info;
            break;
        }
        mIcon.setImageResource(resId);
        // Choosing an icon also shows it, so no separate setIconVisible(true) call is needed.
        setIconVisible(true);
    }

    /**
     * 用网络图片替换图标（粉色/优惠券弹窗）
     */
    public void updatePinkIconShow(String url) {
        // An empty url leaves the current icon and its visibility unchanged.
        if (TextUtil.isEmpty(url)) {
            return;
        }
        setIconVisible(true);
        // ImageFetcher loads the picture into the same mIcon view that setIconType uses.
        ImageFetcher.fetch(url, mIcon);
    }

    public void setCheckboxVisibility(boolean visible) {
        mCheckbox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCloseDialogVisiblity(boolean visible) {
        mClose.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 标题为空时只显示内容
     */
    public void setTitleContent(String title, String content) {
        // An empty title or content hides that view. Passing null for the title, as
        // promptLoginDialog does, shows only the message.
        if (TextUtil.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
        if (TextUtil.isEmpty(content)) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
            mContent.setText(content);
        }
    }

    public void setButtonType(ButtonType type) {
        // After each call, exactly one of the three button rows is visible.
        mLayoutOne.setVisibility(type == ButtonType.ONE ? View.VISIBLE : View.GONE);
        mLayoutTwo.setVisibility(type == ButtonType.TWO ? View.VISIBLE : View.GONE);
        mLayoutThree.setVisibility(type == ButtonType.THREE ? View.VISIBLE : View.GONE);
    }

    /**
     * 确定按钮文字，一个按钮和两个按钮时的确定按钮共用
     */
    public void setSubmitBtnText(String text) {
        // Empty text keeps the layout's default label. A non-empty label renames both the
        // one-button and the two-button submit buttons.
        if (TextUtil.isEmpty(text)) {
            return;
        }
        mBtnSubmitOnly.setText(text);
        mBtnSubmit.setText(text);
    }

    public void setCancelBtnText(String text) {
        if (TextUtil.isEmpty(text)) {
            return;
        }
        mBtnCancel.setText(text);
    }

    /**
     * Unlike the other text setters, this has no empty check: each text is set exactly as given.
     */
    public void setThreeBtnText(String first, String second, String third) {
        mBtnFirst.setText(first);
        mBtnSecond.setText(second);
        mBtnThird.setText(third);
    }
}
