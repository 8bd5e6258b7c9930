/*
 * One row of the profile screen: a title, then either text content or an image, plus an arrow.
 * fillInfo shows the text and hides the image; fillImageInfo does the reverse, so one row can
 * switch modes. updateContent and rollbackToOld work as a pair: updateContent remembers the text
 * it replaces, and a later rollbackToOld puts it back.
 */
package com.didi.common.ui.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 个人信息页的一行：标题、内容（或头像）、右箭头。修改内容时保留旧值以便服务器失败时回滚
 */
public class UserInfoItemView extends LinearLayout {

    private TextView mTitle;
    private TextView mContent;
    private ImageView mImage;
    private ImageView mArrow;
    /**
     * The text shown before the last updateContent that changed it; it is null until the first
     * change, so rollback does nothing before then. Only one level is kept.
     */
    private String mOldContent;

    public UserInfoItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.userinfo_itemview, this, true);
        mTitle = (TextView) findViewById(R.id.userinfo_item_title);
        mContent = (TextView) findViewById(R.id.userinfo_item_content);
        mImage = (ImageView) findViewById(R.id.userinfo_item_image);
        mArrow = (ImageView) findViewById(R.id.userinfo_item_arrow);
    }

    public void fillInfo(int titleResId, String content) {
        fillInfo(getResources().getString(titleResId), content);
    }

    public void fillInfo(String title, String content) {
        mTitle.setText(title);
        mContent.setVisibility(View.VISIBLE);
        mImage.setVisibility(View.GONE);
        mContent.setText(content);
    }

    /**
     * 头像行：先显示默认图，url不为空时再加载网络图片
     */
    public void fillImageInfo(int titleResId, String url, int defaultResId) {
        mTitle.setText(titleResId);
        mContent.setVisibility(View.GONE);
        mImage.setVisibility(View.VISIBLE);
        // The default image is set first so the row has a picture while the fetch runs, or when
        // the url is empty.
        mImage.setImageResource(defaultResId);
        updateImage(url);
    }

    public void setContentHint(int resId) {
        mContent.setHint(resId);
    }

    public void setTextColor(int color) {
        mContent.setTextColor(color);
    }

    public void setHitColor(int color) {
        mContent.setHintTextColor(color);
    }

    public void hideArrow() {
        mArrow.setVisibility(View.INVISIBLE);
    }

    public String getContent() {
        // Hint text is not included; an empty row returns "" even while its hint shows.
        return mContent.getText().toString();
    }

    /**
     * 显示新内容。与当前内容相同时不做改动并返回true
     */
    public boolean updateContent(String content) {
        String current = getContent();
        // An unchanged value leaves mOldContent as it was. For example, with "A" shown,
        // update("B") stores "A" and returns false; update("B") again returns true; rollback then
        // shows "A".
        if (TextUtil.equals(current, content)) {
            return true;
        }
        mOldContent = current;
        mContent.setText(content);
        return false;
    }

    /**
     * 恢复到最近一次updateContent之前的内容
     */
    public void rollbackToOld() {
        // mOldContent is not cleared here, so calling rollback again re-applies the same text.
        if (mOldContent != null) {
            mContent.setText(mOldContent);
        }
    }

    public void updateImage(Bitmap bitmap) {
        // Null is ignored, so the current image stays.
        if (bitmap != null) {
            mImage.setImageBitmap(bitmap);
        }
    }

    public void updateImage(String url) {
        if (!TextUtil.isEmpty(url)) {
            // A null or empty url is skipped and the image keeps whatever is already set.
            ImageFetcher.fetch(url, mImage);
        }
    }

    /**
     * 头像边长（像素）
     */
    public int getImageViewSize() {
        return getResources().getDimensionPixelSize(R.dimen.userinfo_avatar_size);
    }
}
