/*
 * Wraps one inflated layout as a title bar with a left button, a title slot and two right-side
 * controls. The title slot shows either text or a fixed image, and each title setter hides the
 * other view, so only one is visible. In the same way setRightText and setRightDrawable each hide
 * the other right control. Hiding the left button or a right control also drops its click
 * listener. A flag set from outside makes hideRight return at once, so one screen can keep its
 * right control while other code calls hideRight.
 */
package com.didi.frame.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvidor.didi.psnger.R;

/**
 * 标题栏: a left button, the title (text or the default title icon) and a right text button or
 * right image button.
 */
public class TitleBar extends RelativeLayout {

    private Button mBtnLeft;

    private TextView mTxtTitle;

    private ImageView mImgTitle;

    private Button mBtnRight;

    private ImageButton mImgRight;

    /**
     * While the user info page shows (beatles), hideRight keeps the right button it set.
     */
    private boolean mIsUserInfoViewShow;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_title_bar_layout, this, true);
        // A background that is already set wins; only when there is none does the bar fall back to
        // white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mBtnLeft = (Button) findViewById(R.id.title_bar_btn_left);
        mTxtTitle = (TextView) findViewById(R.id.title_bar_txt_title);
        mImgTitle = (ImageView) findViewById(R.id.title_bar_img_title);
        mBtnRight = (Button) findViewById(R.id.title_bar_btn_right);
        mImgRight = (ImageButton) findViewById(R.id.title_bar_img_right);
    }

    public void setTitle(int resId) {
        // Resolves the string here and goes through the String overload, so both overloads switch
        // the title slot back to text.
        setTitle(getContext().getString(resId));
    }

    public void setTitle(String title) {
        mImgTitle.setVisibility(View.GONE);
        mTxtTitle.setVisibility(View.VISIBLE);
        mTxtTitle.setText(title);
    }

    public String getTitleString() {
        // Reads the text view even while the image title is showing, so it returns the last text
        // that was set, or the layout's own text.
        return mTxtTitle.getText().toString();
    }

    /**
     * 首页的标题图标
     */
    public void showDefaultTitleIcon() {
        mTxtTitle.setVisibility(View.GONE);
        mImgTitle.setVisibility(View.VISIBLE);
        mImgTitle.setImageResource(R.drawable.common_title_bar_ic_title);
    }

    public void setLeftDrawable(int resId, View.OnClickListener listener) {
        mBtnLeft.setBackgroundResource(resId);
        mBtnLeft.setOnClickListener(listener);
        mBtnLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 显示返回按钮
     */
    public void showLeftBackDrawable(View.OnClickListener listener) {
        setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, listener);
    }

    public void hideLeft() {
        mBtnLeft.setOnClickListener(null);
        // INVISIBLE rather than GONE keeps the left button's space in the layout.
        mBtnLeft.setVisibility(View.INVISIBLE);
    }

    public void setRightText(int resId, View.OnClickListener listener) {
        setRightText(getContext().getString(resId), listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        // Text and image on the right are exclusive: showing the text button hides the image
        // button first.
        mImgRight.setVisibility(View.GONE);
        mBtnRight.setText(text);
        mBtnRight.setOnClickListener(listener);
        mBtnRight.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color) {
        mBtnRight.setTextColor(color);
    }

    public void setRightDrawable(int resId, View.OnClickListener listener) {
        // The reverse of setRightText: showing the image button hides the text button.
        mBtnRight.setVisibility(View.GONE);
        mImgRight.setImageResource(resId);
        mImgRight.setOnClickListener(listener);
        mImgRight.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右侧的文字按钮和图片按钮
     */
    public void hideRight() {
        // While the flag is true, neither right control is hidden or loses its listener.
        // hideBtnRight and hideRightImg still work when called directly, because they skip this
        // check.
        if (mIsUserInfoViewShow) {
            return;
        }
        hideBtnRight();
        hideRightImg();
    }

    public void hideBtnRight() {
        mBtnRight.setOnClickListener(null);
        mBtnRight.setVisibility(View.GONE);
    }

    public void hideRightImg() {
        mImgRight.setOnClickListener(null);
        mImgRight.setVisibility(View.GONE);
    }

    public void setmIsUserInfoViewShow(boolean isUserInfoViewShow) {
        // True shields the right controls from hideRight; false lets hideRight work again.
        mIsUserInfoViewShow = isUserInfoViewShow;
    }
}
