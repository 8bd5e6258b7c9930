/*
 * Builds one selectable entry of a switcher strip by inflating an icon, a name and a dot into this
 * vertical LinearLayout. A new item starts deactivated, so its name is light gray and its dot is
 * hidden but still takes up space. The owner then sets the icon, text and index, and calls
 * activate or deactivate as the selection moves. The index is only stored here and read back by
 * the owner.
 */
package com.didi.frame.switcher;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.garvidor.didi.psnger.R;

/**
 * 切换器中的一个业务: icon, name and the dot under the selected item.
 */
public class SwitcherItem extends LinearLayout {

    private ImageView mImgIcon;

    private TextView mTxtName;

    private ImageView mImgDot;

    /**
     * Position of this item among its siblings, set by the owner; it stays 0 until setIndex is
     * called.
     */
    private int mIndex;

    public SwitcherItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.switcher_item_layout, this, true);
        mImgIcon = (ImageView) findViewById(R.id.switcher_item_img_icon);
        mTxtName = (TextView) findViewById(R.id.switcher_item_txt_channel_name);
        mImgDot = (ImageView) findViewById(R.id.switcher_item_img_dot);
        // Puts the views into the unselected look right after inflation, whatever state the layout
        // declares.
        deactivate();
    }

    public void setIcon(int resId) {
        mImgIcon.setImageResource(resId);
    }

    /**
     * An empty url keeps the current icon.
     */
    public void setIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageFetcher.fetch(url, mImgIcon);
    }

    public void setText(String text) {
        mTxtName.setText(text);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * 选中: the icon grows a little, the name turns orange and the dot shows. The listener, when
     * given, hears the animation.
     */
    public void activate(Animation.AnimationListener listener) {
        mTxtName.setTextColor(getResources().getColor(R.color.orange));
        mImgDot.setVisibility(View.VISIBLE);
        mImgIcon.setSelected(true);
        // Scales the icon from 100% to 115% about its own center (pivot 0.5 of its width and
        // height), so it grows evenly in place.
        ScaleAnimation scale = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        // Keeps the icon at 115% after the 200 ms run ends instead of snapping back; deactivate
        // clears this.
        scale.setFillAfter(true);
        scale.setAnimationListener(listener);
        mImgIcon.startAnimation(scale);
    }

    public void deactivate() {
        mTxtName.setTextColor(getResources().getColor(R.color.light_gray));
        // INVISIBLE rather than GONE keeps the item's height the same whether it is selected or
        // not.
        mImgDot.setVisibility(View.INVISIBLE);
        mImgIcon.setSelected(false);
        // Drops the filled-after scale from activate, which returns the icon to its normal size.
        mImgIcon.clearAnimation();
    }
}
