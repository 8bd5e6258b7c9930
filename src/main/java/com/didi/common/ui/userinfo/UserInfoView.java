/*
 * Fills the sidebar header from a UserInfo. It always resets the avatar to the default first. With
 * no info it shows the stored phone number and an empty level; otherwise it shows the name and
 * level, and loads the avatar url when there is one.
 */
package com.didi.common.ui.userinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.config.Preferences;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.TextUtil;
import com.garvidor.didi.psnger.R;

/**
 * 侧边栏顶部的个人信息：头像、昵称（没有昵称时显示手机号）、等级
 */
public class UserInfoView extends LinearLayout {

    private ImageView mAvatar;
    private TextView mName;
    private TextView mLevel;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_view, this, true);
        mAvatar = (ImageView) findViewById(R.id.user_view_avatar);
        mName = (TextView) findViewById(R.id.user_view_name);
        mLevel = (TextView) findViewById(R.id.user_view_level);
    }

    /**
     * info为null时（尚未取到个人信息）只显示手机号和默认头像
     */
    public void initView(UserInfo info) {
        // Reset first so a reused view does not keep an earlier avatar when the new info has no
        // avatar url.
        mAvatar.setImageResource(R.drawable.menu_icn_head);
        if (info == null) {
            mName.setText(Preferences.getInstance().getPhone());
            // Cleared so a level from earlier info does not linger.
            mLevel.setText("");
            return;
        }
        String name = info.getUserNickname();
        // An empty getUserNickname selects the phone; otherwise the text shown comes from
        // getNickname.
        mName.setText(TextUtil.isEmpty(name) ? info.getPhone() : info.getNickname());
        mLevel.setText(info.getLevelName());
        if (!TextUtil.isEmpty(info.getAvatar())) {
            ImageFetcher.fetch(info.getAvatar(), mAvatar);
        }
    }
}
