/*
 * Turns a server share description into a share model and shows it in a full-screen popup panel.
 * getShareInfo copies the common title, text, picture and link into the WX and WB fields, and
 * switches the Weibo, QQ and Qzone channels on only when their sub-objects exist. share builds the
 * panel from that model and shows it over the given view. It keeps the popup in a static field so
 * the panel's cancel button can close it.
 */
package com.didi.beatles.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.didi.beatles.model.BtsShareMode;
import com.didi.beatles.model.order.BtsShare;
import com.didi.beatles.ui.component.BtsShareView;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.util.WindowUtil;
import com.didi.taxi.ui.component.ShareView;
import com.garvidor.didi.psnger.R;

public class BtsShareUtil {

    private static PopupWindow pop = null;

    public static BtsShareMode getShareInfo(BtsShare btsShare) {

        // Null input yields null, which share then treats as nothing to show.
        if (btsShare == null) {
            return null;
        }
        BtsShareMode shareMode = new BtsShareMode();
        shareMode.titleWX = btsShare.shareTitle;
        shareMode.contentWX = btsShare.shareContent;
        shareMode.picWX = btsShare.sharePic;
        shareMode.picWXUrl = btsShare.shareUrl;
        shareMode.titleWB = btsShare.shareTitle;
        shareMode.picWB = btsShare.sharePic;

        if (btsShare.weibo != null) {
            shareMode.isShowSina = true;
            shareMode.weiboTitle = btsShare.weibo.weibo_share_title;
            shareMode.weiboContent = btsShare.weibo.weibo_share_content;
            shareMode.weiboUrl = btsShare.weibo.weibo_share_url;
            shareMode.weiboLogo = btsShare.weibo.weibo_share_pic;
        } else {
            shareMode.isShowSina = false;
        }

        // One QQ block feeds both QQ and Qzone, so the two channels always share title, text, link
        // and picture, and are enabled or disabled together.
        if (btsShare.qq != null) {
            //QQ
            shareMode.isShareQQEnable = true;
            shareMode.qqTitle = btsShare.qq.qq_share_title;
            shareMode.qqContent = btsShare.qq.qq_share_content;
            shareMode.qqUrl = btsShare.qq.qq_share_url;
            shareMode.qqLogo = btsShare.qq.qq_share_pic;
            //qzone
            shareMode.isShareQZoneEnable = true;
            shareMode.qzoneTitle = btsShare.qq.qq_share_title;
            shareMode.qzoneContent = btsShare.qq.qq_share_content;
            shareMode.qzoneUrl = btsShare.qq.qq_share_url;
            shareMode.qzoneLogo = btsShare.qq.qq_share_pic;
        } else {
            shareMode.isShareQQEnable = false;
            shareMode.isShareQZoneEnable = false;
        }
        return shareMode;
    }


    public static void share(Context context, View dialog, int gravity, BtsShareMode shareMode) {
        if (shareMode == null) {
            return;
        }
        BtsShareView view = new BtsShareView(context);
        view.setBackgroundColor(ResourcesHelper.getColor(R.color.menu_bg_half_transparent));
        view.setListener(null);
        view.setShare(shareMode);
        WindowUtil.resizeRecursively(view);
        // Full-size and focusable; each call replaces the static reference, so only the most
        // recently shown popup can be dismissed by cancel.
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pop.setOutsideTouchable(true);
        pop.showAtLocation(dialog, gravity, 0, 0);
        /* PopupWindow点空区域取消让位给分享面板回调 */
        view.setListener(new ShareView .ShareListener()  {

            @Override
            public void onShareClicked(View v) {
                // Only the cancel button is handled here, and other ids do nothing. The reference
                // is cleared even if the popup was already gone.
                int id = v.getId();
                switch (id) {
                    case R.id.share_btn_cancel:
                        if (pop != null && pop.isShowing()) {
                            pop.dismiss();
                        }
                        pop = null;
                        break;

                    default:
                        break;
                }
            }
        });
    }
}
