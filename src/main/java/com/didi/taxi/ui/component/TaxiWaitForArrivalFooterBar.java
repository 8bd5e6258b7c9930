/*
 * Renders the footer bar shown while waiting for a taxi and switches it between two states: a row
 * of main buttons (found, pay, arrival) and a single close button. Pay, arrival and, in some
 * preference states, found start the slide-out animation on mOpLayout, and that animation's end
 * listener swaps in the close button. Close slides itself out, and its end listener restores the
 * main row and slides mOpLayout back in. Preferences decide the found button's icon, label and
 * badge. Clicks go to the FooterListener, and the FooterInterceptListener can veto a close.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.taxi.model.TaxiOrder;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import x.ImageButton;
import x.ImageView;
import x.TextView;

public class TaxiWaitForArrivalFooterBar extends BaseLayout {
    
    /**
     * Hint on the found button; setOrder shows it when the order's found version changes, and
     * showCloseTipImg hides it.
     */
    @ViewInject(id = R.id.wait_for_arrival_foot_bar_img_found_hint)
    private ImageView mFoundHintView;
    @ViewInject(id = R.id.wait_for_arrival_foot_bar_op_txt)
    private android.widget.TextView mTxtOp;
    @ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_op)
    private ImageButton mIconOp;
    
    /**
     * Text badge that checkFoundCouponView fills from the tips string in Preferences;
     * onCloseClicked shows it again while mFoundCouponIsShow is still true.
     */
    @ViewInject(id=R.id.wait_for_arrival_foot_bar_text_coupon)
    private TextView mFoundCouponTv;
    
    /**
     * Badge image loaded through ImageFetcher from the icon URL stored in Preferences.
     */
    @ViewInject(id=R.id.wait_for_arrival_foot_bar_img_game_icon)
    private ImageView mGameImageIcon;
    
    /**
     * The click value names the handler method on this class, so renaming a handler means changing
     * the annotation too.
     */
    @ViewInject(click = "onFoundClicked", id = R.id.wait_for_arrival_foot_bar_img_found)
    private View mImgFound;
    
    @ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_found)
    private ImageView mImgFound_icon;

    @ViewInject(id = R.id.wait_for_arrival_foot_bar_text_found)
    private android.widget.TextView mImgFound_text;

    @ViewInject(click = "onPayClicked", id = R.id.wait_for_arrival_foot_bar_img_pay)
    private View mImgPay;
    @ViewInject(click = "onArrivalClicked", id = R.id.wait_for_arrival_foot_bar_img_arrival)
    private View mImgArrival;

    @ViewInject(click = "onCloseClicked", id = R.id.wait_for_arrival_foot_bar_img_close)
    private View mImgClose;

    /**
     * Slide animations for mOpLayout; the out animation's end listener performs the swap to the
     * close button.
     */
    private Animation mOpLayoutInAnim;
    private Animation mOpLayoutOutAnim;

    /**
     * Container that slides out and back in around each state change.
     */
    @ViewInject(id = R.id.wait_for_arrival_foot_bar_op_layout)
    private View mOpLayout;
    @ViewInject(click = "onOpClicked", id = R.id.wait_for_arrival_foot_bar_img_op)
    private View mImgOp;
    @ViewInject(click = "onHomeClicked", id = R.id.wait_for_arrival_foot_bar_img_home)
    private View mImgHome;

    /**
     * Separate instances for the close button, because its out animation's end listener restores
     * the main row rather than showing the close button.
     */
    private Animation mCloseInAnim;
    private Animation mCloseOutAnim;

    /**
     * Receives the footer clicks; while null, clicks only change the bar's own state.
     */
    public FooterListener mListener;
    public FooterInterceptListener mInterceptListener;

    /**
     * Each flag holds the value from the last matching set*Enable call; showCloseTipImg reads
     * mCloseEnable to decide whether the close button may replace the main row.
     */
    boolean mOpEnable;
    boolean mHomeEnable;
    
    boolean mFoundEnable;
    boolean mArrivalEnable;
    boolean mPayEnable;
    boolean mCloseEnable;
    
    
    /**
     * Only construction sets this to true and only onFoundClicked's else branch clears it; once it
     * is false, onCloseClicked stops restoring the badges.
     */
    boolean mFoundCouponIsShow;

	/**
	 * All three constructors set the same defaults: main buttons enabled, op and home disabled,
	 * badges allowed.
	 */
	public TaxiWaitForArrivalFooterBar(Context context) {
		super(context);

        mFoundEnable = true;
        mPayEnable = true;
        mArrivalEnable = true;
        mCloseEnable = true;

        mOpEnable = false;
        mHomeEnable = false;
        
        mFoundCouponIsShow = true;
		
		// init needs the injected views to be bound already, because checkImgFound writes to
		// mImgFound_icon and mImgFound_text.
		init();

	}

	public TaxiWaitForArrivalFooterBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

        mFoundEnable = true;
        mPayEnable = true;
        mArrivalEnable = true;
        mCloseEnable = true;

        mOpEnable = false;
        mHomeEnable = false;
        
        mFoundCouponIsShow = true;
		
		init();
	}

	public TaxiWaitForArrivalFooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);

        mFoundEnable = true;
        mPayEnable = true;
        mArrivalEnable = true;
        mCloseEnable = true;

        mOpEnable = false;
        mHomeEnable = false;

        mFoundCouponIsShow = true;
		
		init();
	}
	
	/**
	 * Sets the found button's look first, then builds the four animations; setFillAfter(true)
	 * keeps each view at its end position, so a slid-out layout stays out until it is slid back.
	 */
	private void init() {
	    checkImgFound();
	    
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_in);
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(new BaseAnimAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mOpLayoutInAnim = inAnimation;

        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_out);
        outAnimation.setFillAfter(true);
        outAnimation.setAnimationListener(new BaseAnimAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // mOpLayout has finished sliding out, so the main row is replaced here.
                TaxiWaitForArrivalFooterBar.this.showCloseTipImg();
                // The close button slides in with its own Animation object, mCloseInAnim.
                mImgClose.startAnimation(mCloseInAnim);
            }
        });
        mOpLayoutOutAnim = outAnimation;
        
        Animation closeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_in);
        closeInAnim.setFillAfter(true);
        mCloseInAnim = closeInAnim;
        
        Animation closeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_out);
        closeOutAnim.setFillAfter(true);
        closeOutAnim.setAnimationListener(new BaseAnimAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the close button's fill-after transform before the main row returns, then
                // slides mOpLayout back in.
                mImgClose.clearAnimation();
                
                TaxiWaitForArrivalFooterBar.this.showMainTipImgs();
                mOpLayout.startAnimation(mOpLayoutInAnim);
            }
        });
        mCloseOutAnim = closeOutAnim;

        mOpLayoutOutAnim = outAnimation;
	}
	
	/**
	 * Shows or hides the view's parent container, not the view itself, so each button needs its
	 * own parent in the layout or its siblings would be toggled with it.
	 */
	private void setEnable(View view, boolean enable) {
	    View container = (View) view.getParent();
	    if (!enable) {
	        hide(container);
	    } else {
	        show(container);
	    }
	}

	public void setFoundEnable(boolean enable) {
	    mFoundEnable = enable;
	    setEnable(mImgFound, enable);
	}

    public void setPayEnable(boolean enable) {
        mPayEnable = enable;
        setEnable(mImgPay, enable);
    }
    
    public void setArrivalEnable(boolean enable) {
        mArrivalEnable = enable;
        setEnable(mImgArrival, enable);
    }

    public void setCloseEnable(boolean enable) {
        mCloseEnable = enable;
        setEnable(mImgClose, enable);
    }

    public void setOpEnable(boolean enable) {
        mOpEnable = enable;
        setEnable(mImgOp, enable);
    }

    public void setHomeEnable(boolean enable) {
        mHomeEnable = enable;
        setEnable(mImgHome, enable);
    }

	/**
	 * A null order changes nothing. A carpool order removes pay and arrival; other orders leave
	 * them as they were.
	 */
	public void setOrder(TaxiOrder order) {
	    if (order == null) {
	        return;
	    }

	    if (order.isCarPoolOrder()) {
	        setPayEnable(false);
	        setArrivalEnable(false);
	    }

	    // An empty foundUrl removes the found button and skips the version check entirely.
	    if(TextUtil.isEmpty(order.foundUrl)){
	        setFoundEnable(false);
	        return;
	    }
	    setFoundEnable(true);
		int version = Preferences.getInstance().getFoundVersion();
		// For example, a stored version 3 and an order version 4 stores 4 and may show the hint; a
		// later order with version 4 then shows nothing new.
		if (order.foundVersion != version) {
			Preferences.getInstance().setFoundVersion(order.foundVersion);
			// The hint appears only when neither the game-bar preference nor the new-found
			// preference is set.
			if(!Preferences.getInstance().isGameShow4FootBar() && !Preferences.getInstance().getIsNewFound()) {
			    show(mFoundHintView);
			}
		}
	}
	
    public void setOpText(int resTxt, int resImg) {
        mTxtOp.setText(resTxt);
        mIconOp.setImageResource(resImg);
    }

    public void setListener(FooterListener l) {
        mListener = l;
    }

    public void setInterceptListener(FooterInterceptListener listener) {
        mInterceptListener = listener;
    }

    /**
     * Starts the swap to the close button before notifying the listener; the swap itself completes
     * in the out animation's end listener.
     */
    public void onPayClicked(View v) {
        LogUtil.d("onPayClicked onClick");
        TraceLog.addLog("wa_pay_click");
        showCloseTipImgInAnim();
        
        if (mListener != null) {
            mListener.onFooterPayClicked();
        }
    }

    public void onArrivalClicked(View v) {
        LogUtil.d("onArrivalClicked onClick");
        TraceLog.addLog("wa_arrival_click");
        showCloseTipImgInAnim();
        
        if (mListener != null) {
            mListener.onFooterArrivalClicked();
        }
    }

    public void onFoundClicked(View v) {
        // Ignores rapid repeated taps.
        if(Utils.isFastDoubleClick()){
            return;
        }
        
        LogUtil.d("onFoundClicked onClick");
        TraceLog.addLog("wa_discover_click");
        
        // When both new-found flags are set, this slides the row out, and the else branch below
        // also runs because getIsNewFound is true, clearing the badges.
        if(Preferences.getInstance().getIsNewFound() && Preferences.getInstance().isNewFoundUrl()){
            showCloseTipImgInAnim();
        }
        // In every other case the row stays in place and the badges are hidden for the life of
        // this bar.
        if(!Preferences.getInstance().isGameShow4FootBar() && !Preferences.getInstance().getIsNewFound()){
            showCloseTipImgInAnim();
        }else{
            mFoundCouponIsShow = false;
            hide(mFoundCouponTv);
            hide(mGameImageIcon);
        }
        if (mListener != null) {
            mListener.onFooterFoundClicked();
        }
    }

    public void onCloseClicked(View v) {
        // An intercept returning true stops everything: no animation, no badge restore and no
        // listener call.
        if (mInterceptListener != null) {
            if (mInterceptListener.onFooterCloseIntercepted()) {
                return;
            }
        }
        
        LogUtil.d("onCloseClicked onClick");
        // The code below runs at once while the animation plays; the main row reappears only in
        // mCloseOutAnim's end listener.
        mImgClose.startAnimation(mCloseOutAnim);
        
        //发现未读游戏显示
        if(mFoundCouponIsShow){
            if(Preferences.getInstance().getIsNewFound()){
                if(!TextUtils.isEmpty(Preferences.getInstance().getBizFootBarShowTips())){
                    int couponType = Preferences.getInstance().getBizFootBarShowType();
                    if(couponType == 1 && mGameImageIcon.getVisibility() != View.VISIBLE){
                        show(mGameImageIcon);
                    }
                    if(couponType == 0 && mFoundCouponTv.getVisibility() != View.VISIBLE){
                        show(mFoundCouponTv);
                    }
                }
            }else{
                if(!TextUtils.isEmpty(Preferences.getInstance().getGameFootBarShowTips())){
                    int couponType = Preferences.getInstance().getGameFootBarShowType();
                    if(couponType == 2 && mGameImageIcon.getVisibility() != View.VISIBLE){
                        show(mGameImageIcon);
                    }
                    if((couponType == 1 || couponType == 0) && mFoundCouponTv.getVisibility() != View.VISIBLE){
                        show(mFoundCouponTv);
                    }
                }
            }
        }
        
        if (mListener != null) {
            mListener.onFooterCloseClicked();
        }
    }

    public void onOpClicked(View v) {
        if (mListener != null) {
            mListener.onFooterOpClicked();
        }
    }

    public void onHomeClicked(View v) {
        if (mListener != null) {
            mListener.onFooterHomeClicked();
        }
    }

    public void showHomeTip() {
        mOpLayout.startAnimation(mOpLayoutInAnim);
        show(mImgHome);
        invisible(mFoundCouponTv);
    }

    public void showCloseTipImg() {
        // The found hint is cleared even when close is disabled.
        if (mFoundHintView.getVisibility() == View.VISIBLE) {
            hide(mFoundHintView);
        }
        
        // With close disabled, the main row stays visible and nothing else changes.
        if (!mCloseEnable) {
            return;
        }
        
        // Uses invisible on the views themselves and leaves the containers that setEnable controls
        // untouched.
        invisible(mFoundCouponTv);
        invisible(mGameImageIcon);
        invisible(mImgFound);
        invisible(mImgPay);
        invisible(mImgArrival);
        show(mImgClose);
    }

    public void showCloseTipImgInAnim() {
        // Only starts the animation; the state change happens in its end listener, so calling
        // showCloseTipImg directly skips the slide.
        mOpLayout.startAnimation(mOpLayoutOutAnim);
    }

    /**
     * Does not restore the badges; onCloseClicked does that separately.
     */
    public void showMainTipImgs() {
        show(mImgFound);
        show(mImgPay);
        show(mImgArrival);
        invisible(mImgClose);
    }

    public void showMainTipImgsInAnim() {
        // Swaps at once and then slides in, whereas the close path waits for the close button's
        // out animation to end.
        showMainTipImgs();
        mOpLayout.startAnimation(mOpLayoutInAnim);
    }

    public void showOpHomeTips() {
        mOpLayout.startAnimation(mOpLayoutInAnim);
        
        show(mImgOp);
        show(mImgHome);
        
        invisible(mFoundCouponTv);
    }

    public void enableMainTips() {
        // Goes through the setters so that the flags and the containers change together.
        setFoundEnable(true);
        setPayEnable(true);
        setArrivalEnable(true);
        setCloseEnable(true);
    }

    public void disableMainTips() {
        setFoundEnable(false);
        setPayEnable(false);
        setArrivalEnable(false);
        setCloseEnable(false);
    }
    
    public void enableOpHomeTips() {
        setOpEnable(true);
        setHomeEnable(true);
    }
    
    
    /**
     * Returning true consumes the close click before the bar reacts to it.
     */
    public static interface FooterInterceptListener {
        
        boolean onFooterCloseIntercepted();
        
    }

    public static interface FooterListener {
        
        void onFooterPayClicked();
        void onFooterArrivalClicked();
        void onFooterCloseClicked();
        void onFooterFoundClicked();
        
        void onFooterOpClicked();
        void onFooterHomeClicked();
    }
    
    /**
     * Empty base class so the listeners in init override only onAnimationEnd.
     */
    private static abstract class BaseAnimAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
        
    }

    /**
     * 发现未读游戏显示
     */
    public void checkFoundCouponView() {
        // Two preference sets drive the badge: the new-found set when getIsNewFound is true,
        // otherwise the game set. Each case hides the badge it does not use, and an unknown type
        // leaves both badges as they were.
        if(Preferences.getInstance().getIsNewFound()){
            int type = Preferences.getInstance().getBizFootBarShowType();
            final String image = Preferences.getInstance().getBizGameIcon();
            String tips = Preferences.getInstance().getBizFootBarShowTips();
            switch (type) {
            case 0:
                hide(mGameImageIcon);
                // With empty tips the text badge keeps its previous state and content, while the
                // icon is still hidden.
                if(!TextUtils.isEmpty(tips)){
                    show(mFoundCouponTv);
                    mFoundCouponTv.setBackgroundResource(R.drawable.arrival_remind_bj);
                    // setPadding takes pixels, so this padding is not scaled by screen density.
                    mFoundCouponTv.setPadding(6, 12, 6, 12);
                    mFoundCouponTv.setText(tips);
                    mFoundCouponTv.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case 1:
                hide(mFoundCouponTv);
                show(mGameImageIcon);
                // The icon is shown before the bitmap arrives and keeps its previous image until
                // onSuccess sets the new one.
                ImageFetcher.fetch(image, new ImageFetcher.ImageloadCallback() {

                            @Override
                            public void onSuccess(final Bitmap bitmap) {
                                mGameImageIcon.setImageBitmap(bitmap);
                            }
                        });
                break;
            default:
                break;
            }
        }else{
            final int type = Preferences.getInstance().getGameFootBarShowType();
            final String image = Preferences.getInstance().getGameIcon();
            final String tips = Preferences.getInstance().getGameFootBarShowTips();
            switch (type) {
            case 2:
                hide(mFoundCouponTv);
                show(mGameImageIcon);
                ImageFetcher.fetch(image, new ImageFetcher.ImageloadCallback() {

                            @Override
                            public void onSuccess(final Bitmap bitmap) {
                                mGameImageIcon.setImageBitmap(bitmap);
                            }
                        });
                break;
            // Differs from type 0 only in background drawable and text colour.
            case 1:
                hide(mGameImageIcon);
                if(!TextUtils.isEmpty(tips)){
                    show(mFoundCouponTv);
                    mFoundCouponTv.setBackgroundResource(R.drawable.arrival_remind_bj2);
                    mFoundCouponTv.setPadding(6, 12, 6, 12);
                    mFoundCouponTv.setText(tips);
                    mFoundCouponTv.setTextColor(getResources().getColor(R.color.red_txt));
                }
                break;
            case 0:
                hide(mGameImageIcon);
                if(!TextUtils.isEmpty(tips)){
                    show(mFoundCouponTv);
                    mFoundCouponTv.setBackgroundResource(R.drawable.arrival_remind_bj);
                    mFoundCouponTv.setPadding(6, 12, 6, 12);
                    mFoundCouponTv.setText(tips);
                    mFoundCouponTv.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            default:
                break;
            }
        }

    }
    
    /**
     * Picks the found button's icon, and sets the label only for the game variant, logging which
     * variant was shown. The new-found branch always refreshes the badge; the other branch does so
     * only when the game bar preference is on.
     */
    public void checkImgFound() {
        LogUtil.d("------------game show bar" + Preferences.getInstance().isGameShow4FootBar());
        TraceDebugLog.debugLog("-------checkimgfound---showgame:"+Preferences.getInstance().isGameShow4FootBar());
        if(Preferences.getInstance().getIsNewFound()){
            if (Preferences.getInstance().getBizShow4FootBar()) {
                mImgFound_icon.setImageDrawable(getResources().getDrawable(R.drawable.wait_for_arrival_footer_bar_ic_playgame_selector));
                mImgFound_text.setText(getResources().getString(R.string.playgame));
                TraceLog.addLogByCustom("pexwfp02_sw", "[menu_type=1]" + "[pager_id=4]" + "[channel_id=302]" + "[show_id=2]");
            }else{
                TraceLog.addLogByCustom("pexwfp02_sw", "[menu_type=0]" + "[pager_id=4]" + "[channel_id=302]" + "[show_id=1]");
                mImgFound_icon.setImageDrawable(getResources().getDrawable(R.drawable.wait_for_arrival_footer_bar_ic_found_selector));
            }
            checkFoundCouponView();
        }else{
            if (Preferences.getInstance().isGameShow4FootBar()) {
                mImgFound_icon.setImageDrawable(getResources().getDrawable(R.drawable.wait_for_arrival_footer_bar_ic_playgame_selector));
                mImgFound_text.setText(getResources().getString(R.string.playgame));
                TraceLog.addLogByCustom("pexwfp02_sw", "[menu_type=1]" + "[pager_id=4]" + "[channel_id=302]" + "[show_id=2]");
            }else{
                TraceLog.addLogByCustom("pexwfp02_sw", "[menu_type=0]" + "[pager_id=4]" + "[channel_id=302]" + "[show_id=1]");
                mImgFound_icon.setImageDrawable(getResources().getDrawable(R.drawable.wait_for_arrival_footer_bar_ic_found_selector));
            }
            if (Preferences.getInstance().isGameShow4FootBar()) {
                checkFoundCouponView();
            }
        }
        
    }
	
	
    /**
     * Layout id handed to BaseLayout; the ViewInject ids above refer to views in this layout.
     */
    @Override
    protected int onInitLayoutResId() {
        return R.layout.taxi_wait_for_arrival_foot_bar;
    }
}
