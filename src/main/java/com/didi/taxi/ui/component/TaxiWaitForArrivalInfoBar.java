/*
 * Shows a pull-out drawer holding a text message and an optional share image, opened and closed by
 * gestures on its scroll view. init hides the drawer and image area, looks up the child views and
 * attaches a Gesturer. The Gesturer's callback opens the drawer only when text was stored through
 * setContent or setMobileMsg. showDrawer fills and opens the drawer and rebuilds the share area
 * from the SNSConfig set earlier, so setSNSConfig has to come first for the image to appear. Taps
 * on the share image pass that same SNSConfig to the InfoListener.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.didi.common.base.BaseApplication;
import com.didi.common.base.BaseLayout;
import com.didi.common.model.SNSConfig;
import com.didi.common.ui.component.DrawerView;
import com.didi.common.ui.component.Gesturer;
import com.didi.common.util.BitmapCache;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.RelativeLayout;

public class TaxiWaitForArrivalInfoBar extends BaseLayout {
    public interface InfoListener {
        void onInfoTellClicked(SNSConfig config);

        void onInfoImageClicked(SNSConfig config);
    }

    private InfoListener mListener;

    @ViewInject(id = R.id.drawer)
    private DrawerView mDrawerView;

    @ViewInject(id = R.id.content_tv)
    private TextView tvContent;

    @ViewInject(click = "onShareImageClicked", id = R.id.img_share)
    private NetworkImageView mImgShare;

    @ViewInject(id = R.id.share_img_layout)
    private RelativeLayout mImgShareLayout;

    private LinearLayout mShareLayout;

    @ViewInject(id = R.id.layout_share_img)
    private LinearLayout imgLayout;

    private ScrollView mScrollView;

    private String strContent;
    private ImageView mContentIcon;
    private ImageView mImgIcon;
    private SNSConfig snsConfig;
    /**
     * Static, so every instance shares one loader. It is created on the first image shown, with
     * its own Volley request queue and BitmapCache, and is reused afterwards.
     */
    private static ImageLoader sImageLoader;

    public TaxiWaitForArrivalInfoBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TaxiWaitForArrivalInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaxiWaitForArrivalInfoBar(Context context) {
        super(context);
        init();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        WindowUtil.resizeRecursively(mShareLayout);
        WindowUtil.resizeRecursively(mImgShare);
        LogUtil.d("DrawerHelper onViewCreated");
    }

    private void init() {
        // The drawer and image area start hidden and stay hidden until showDrawer or an open
        // gesture reveals them.
        imgLayout.setVisibility(GONE);
        mDrawerView.setVisibility(GONE);
        // These views have no @ViewInject entry and are looked up by id. mScrollView must be found
        // before setGestureToDrawer attaches its touch listener.
        mShareLayout = (LinearLayout) findViewById(R.id.share_content);
        mScrollView = (ScrollView) findViewById(R.id.content);
        mContentIcon = (ImageView) findViewById(R.id.share_content_icon);
        mImgIcon = (ImageView) findViewById(R.id.share_img_icon);
        mDrawerView.setOnDrawerOpenListener(new DrawerView.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                // Scrolls the content to the bottom each time the drawer finishes opening.
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        LogUtil.d("DrawerHelper init");
        setGestureToDrawer();
    }

    public Gesturer.GestureListener gListener = new Gesturer.GestureListener() {

        @Override
        public void onGesture(boolean open) {

            if (open) {
                // An open gesture with no stored text hides the drawer and does not open it.
                if (TextUtil.isEmpty(strContent)) {
                    mDrawerView.setVisibility(View.GONE);
                    return;
                } else {
                    mDrawerView.setVisibility(View.VISIBLE);
                }
                openDrawer();
            } else {
                closeDrawer();
            }
        }
    };

    public void setOrder(TaxiOrder order) {
        if (order.isCarPoolOrder()) {
            mImgIcon.setImageResource(R.drawable.arrival_img_carpool);
            mContentIcon.setImageResource(R.drawable.arrival_img_carpool);
        }
    }

    public void setGestureToDrawer() {
        // Every touch on the scroll view is fed to the Gesturer, which reports open or close
        // through gListener.
        Gesturer gesturer = new Gesturer(gListener);
        mScrollView.setOnTouchListener(gesturer);
        mScrollView.setLongClickable(true);
    }

    private void openDrawer() {
        // open() runs only when the drawer is closed, and the scroll to the bottom happens either
        // way.
        if (!mDrawerView.isOpened()) {
            mDrawerView.open();
        }
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void closeDrawer() {
        if (mDrawerView.isOpened()) {
            // Closing is animated, but opening calls the plain open().
            mDrawerView.animateClose();
        }
        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    public void setMobileMsg(String content) {
        // The stored text only gates the open gesture. The share area and image are hidden, and
        // this method does exactly what setContent does.
        this.strContent = content;
        mShareLayout.setVisibility(View.GONE);
        mImgShare.setVisibility(View.GONE);
    }

    /**
     * The argument is displayed but not stored in strContent, so later open gestures still depend
     * on setContent or setMobileMsg.
     */
    public void showDrawer(String content) {
        if (TextUtil.isEmpty(content)) {
            mDrawerView.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            mDrawerView.setVisibility(View.VISIBLE);
        }
        // Runs even when the content is empty, and openDrawer is then called on a drawer that is
        // GONE.
        showSharePic();
        openDrawer();
    }

    private void showSharePic() {
        // Resets the share area to text only. The image part appears only when snsConfig has
        // iconType 1 and a non-empty url; for example, iconType 1 with an empty url leaves it
        // hidden.
        mShareLayout.setVisibility(View.VISIBLE);
        imgLayout.setVisibility(View.GONE);
        mImgShareLayout.setVisibility(View.GONE);

        if (snsConfig == null) {
            return;
        }
        if (snsConfig.iconType == 1 && !TextUtil.isEmpty(snsConfig.url)) {
            imgLayout.setVisibility(View.VISIBLE);
            mImgShareLayout.setVisibility(View.VISIBLE);
            mImgShare.setVisibility(View.VISIBLE);
            if (sImageLoader == null) {
                sImageLoader = new ImageLoader(Volley.newRequestQueue(BaseApplication.getAppContext()), new BitmapCache());
            }
            mImgShare.setImageUrl(snsConfig.url, sImageLoader);
        }
    }

    @Override
    protected int onInitLayoutResId() {
        return R.layout.taxi_wait_for_arrival_info_bar;
    }

    public void onShareImageClicked(View v) {
        if (mListener != null) {
            mListener.onInfoImageClicked(snsConfig);
        }
    }

    public void onTellViewClicked(View v) {
        if (mListener != null) {
            // Forwards the current snsConfig, which may be null.
            mListener.onInfoTellClicked(snsConfig);
        }
    }

    public void setListener(InfoListener listener) {
        mListener = listener;
    }
    public void setSNSConfig(SNSConfig config) {
        // Only stores the config. The share image changes on the next showDrawer call.
        this.snsConfig = config;
    }
    public void setContent(String content) {
        this.strContent=content;
        mShareLayout.setVisibility(View.GONE);
        mImgShare.setVisibility(View.GONE);
    }
}
