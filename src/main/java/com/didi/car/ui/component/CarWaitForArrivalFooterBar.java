/*
 * Runs the bottom bar shown while a passenger waits for the car. It holds food and game entries,
 * arrival and close tips, operation and share-coupon buttons, a question button, a home button and
 * a bottom tip line, and forwards each tap to one FooterListener. Fields carry ViewInject
 * annotations that name their view ids and click-handler methods. init chains the slide
 * animations: sliding the op layout out swaps in the close tip and slides it in, and sliding the
 * close tip out restores the main tips and slides the layout back. Food and game entries are
 * filled from Preferences, and a tip badge stays hidden once the tip it shows has been tapped.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didi.common.base.BaseLayout;
import com.didi.common.config.Preferences;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TraceLog;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import com.didi.common.util.TextUtil;

import x.ImageButton;

/**
 * 等待到达底部Bar
 */
public class CarWaitForArrivalFooterBar extends BaseLayout {

	/**
	 * May be null; every click handler checks it before forwarding, so taps made before
	 * setListener only change visuals.
	 */
	public FooterListener mListener;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_op_layout)
	private View mOpLayout;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_op)
	private ImageButton mIconOp;

	/**
	 * The click routes to onOpShareCouponClicked, which reports the same callback as the plain op
	 * button.
	 */
	@ViewInject(click = "onOpShareCouponClicked", id = R.id.wait_for_arrival_foot_bar_share_coupon_op)
	private View mImgShareTicketOp;
	@ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_share_coupon_op)
	private ImageButton mPinkIconOp;
	@ViewInject(id = R.id.wait_for_arrival_foot_bar_share_coupon_op_txt)
	private TextView mPinkTxtOp;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_text_food)
	private TextView foodText;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_img_food)
	private View foodClick;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_found)
	private ImageView gameIcon;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_icon_food)
	private ImageView foodIcon;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_text_found)
	private TextView gameText;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_img_found_hint)
	private TextView gameTip;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_img_food_hint)
	private TextView foodTip;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_op_txt)
	private TextView mTxtOp;

	@ViewInject(click = "onArrivalClicked", id = R.id.wait_for_arrival_foot_bar_img_arrival)
	private View mImgArrival;

	@ViewInject(click = "onCloseClicked", id = R.id.wait_for_arrival_foot_bar_img_close)
	private View mImgClose;

	@ViewInject(click = "onOpClicked", id = R.id.wait_for_arrival_foot_bar_img_op)
	private View mImgOp;

	@ViewInject(click = "onHomeClicked", id = R.id.wait_for_arrival_foot_bar_img_home)
	private View mImgHome;

	@ViewInject(id = R.id.wait_for_arrival_foot_bar_op_newtxt_layout)
	private LinearLayout mBottomTipLayout;

	@ViewInject(id = R.id.txt_wait_for_arrival_tip)
	private TextView mBottomTipTxt;

    @ViewInject(id = R.id.img_wait_for_arrival_tip)
    private x.ImageView mBottomTipImg;

	@ViewInject(click = "onFoodClick", id = R.id.wait_for_arrival_foot_bar_food_area)
	private View foodArea;

	@ViewInject(click = "onGameClick", id = R.id.wait_for_arrival_foot_bar_found_area)
	private View gameArea;

	@ViewInject(click = "onQuestionClicked", id = R.id.wait_for_arrival_foot_bar_img_question)
	private View mImgQuestion;

	/**
	 * mCloseEnable gates showCloseTipImg; the other flags record the last value passed to their
	 * setters.
	 */
	boolean mPayEnable = true;
	boolean mFoundEnable = true;
	boolean mArrivalEnable = true;
	boolean mCloseEnable = true;
	boolean mOpEnable = false;
	boolean mOpShareCouponEnable = false;
	boolean mHomeEnable = false;
    boolean mBottomTipLayoutEnable = false;

	/**
	 * init calls setFoodGame, which reads injected views, so the base constructor must have set
	 * them before init runs.
	 */
	public CarWaitForArrivalFooterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CarWaitForArrivalFooterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CarWaitForArrivalFooterBar(Context context) {
		super(context);
		init();
	}

	/**
	 * One slide-in animation is shared by the op layout and the close tip; its end listener clears
	 * it from whichever view was running it.
	 */
	private Animation mOpLayoutInAnim;
	private Animation mOpLayoutOutAnim;
	private Animation mCloseOutAnim;

	private void init() {

		// With fill-after, the end state stays applied until the animation is cleared.
		Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_in);
		in.setFillAfter(true);
		in.setAnimationListener(new BaseAnimAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Slid in, the view rests where it lies: the finished animation goes, not kept applied.
				if (mOpLayout.getAnimation() == animation) {
					mOpLayout.clearAnimation();
				}
				if (mImgClose.getAnimation() == animation) {
					mImgClose.clearAnimation();
				}
			}
		});
		mOpLayoutInAnim = in;

		// When the op layout has slid out, the close tip is shown (if enabled) and slid in with
		// the same shared in-animation.
		Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_out);
		out.setFillAfter(true);
		out.setAnimationListener(new BaseAnimAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				showCloseTipImg();
				mImgClose.startAnimation(mOpLayoutInAnim);
			}
		});
		mOpLayoutOutAnim = out;
		
		Animation in1 = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_in);
		in1.setFillAfter(true);

		// A separate slide-out instance is used for the close tip, because its end handler differs
		// from the op layout's.
		out = AnimationUtils.loadAnimation(getContext(), R.anim.wait_for_arrival_footer_slide_out);
		out.setFillAfter(true);
		out.setAnimationListener(new BaseAnimAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The close tip's fill-after state is dropped before the main tips come back and
				// the op layout slides in.
				mImgClose.clearAnimation();
				showMainTipImgs();
				mOpLayout.startAnimation(mOpLayoutInAnim);
			}
		});
		mCloseOutAnim = out;
		mOpLayoutOutAnim = mOpLayoutOutAnim;

		// Food and game entries are filled from stored preferences as soon as the bar is created.
		setFoodGame();

	}

	/**
	 * Shows or hides the view's parent rather than the view itself, so the whole container is
	 * toggled, for example an icon together with its label.
	 */
	private void setEnable(View view, boolean enable) {
		View parent = (View) view.getParent();
		if (!enable) {
			hide(parent);
		} else {
			show(parent);
		}
	}

	/**
	 * 隐藏Food
	 */
	public void hideFoodArea() {
		hide(foodArea);
	}

	/**
	 * 隐藏Game
	 */
	public void hideGameArea() {
		hide(gameArea);
	}

    /**
     * Type 1 sets the pink share icon and text, and type 2 sets the coupon share icon and text.
     * Any other value still enables the buttons but leaves the previous icon and text.
     */
    public void enableOpShareCouponHomeTips(int type) {
        setOpShareCouponEnable(true);
        setHomeEnable(true);
        if(1 == type) {
            mPinkIconOp.setImageResource(R.drawable.wait_for_arrival_footer_bar_ic_share_pink_selector);
            mPinkTxtOp.setText(R.string.footer_car_pink_share_text);
        } else if(2 == type) {
            mPinkIconOp.setImageResource(R.drawable.wait_for_arrival_footer_bar_ic_share_coupon_selector);
            mPinkTxtOp.setText(R.string.footer_car_coupon_share_text);
        }

    }

    /**
     * 禁用到达和关闭按钮
     */
	public void disableMainTips() {
		setArrivalEnable(false);
		setCloseEnable(false);
	}

    /**
     * 启用到达和关闭按钮
     */
    public void enableMainTips() {
        setArrivalEnable(true);
        setCloseEnable(true);
    }


    /**
     * 启用操作按钮和首页按钮
     */
    public void enableOpHomeTips() {
        setOpEnable(true);
        setHomeEnable(true);
    }


    /**
     * Enables the same share and home buttons as enableOpShareCouponHomeTips, but with the red
     * icon and label.
     */
    public void enableOpDDriveShareCouponHomeTips() {
        LogUtil.d("morning", "enableOpDDriveShareCouponHomeTips()");
        setOpShareCouponEnable(true);
        setHomeEnable(true);
        mPinkIconOp.setImageResource(R.drawable.wait_for_arrival_footer_bar_ic_red_selector);
        mPinkTxtOp.setText(R.string.red);
    }

    public void hideOpQuestion() {
		setEnable(mImgQuestion, false);
	}

	/**
	 * 到达接机点
	 * 
	 * @param view
	 */
	public void onArrivalClicked(View view) {
		LogUtil.d("onArrivalClicked onClick");
		// The listener is notified at once, while the close tip appears only after the slide-out
		// animation ends.
		showCloseTipImgInAnim();
		if (mListener != null) {
			mListener.onFooterArrivalClicked();
		}
	}

	/**
	 * 关闭Tip
	 * 
	 * @param view
	 */
	public void onCloseClicked(View view) {
		LogUtil.d("onCloseClicked onClick");
		// The slide-out's end listener brings back the arrival tip and game area and slides the op
		// layout back in.
		mImgClose.startAnimation(mCloseOutAnim);
		if (mListener != null) {
			mListener.onFooterCloseClicked();
		}
	}

	/**
	 * Food onClick
	 * @param v
	 */
	public void onFoodClick(View v){
		foodTip.setVisibility(View.GONE);
		Preferences prefs = Preferences.getInstance();
		// Saves the tip just dismissed. setFoodGame shows the badge only when the configured tip
		// differs from it, so the same tip stays hidden until a new one is configured.
		prefs.setFootbarOldFoodTip(foodTip.getText().toString());
		if(mListener != null){
			// A food tap is reported as onFooterPayClicked, and a game tap as
			// onFooterFoundClicked.
			mListener.onFooterPayClicked();
		}
	}

	/**
	 * Game onClick
	 * @param v
	 */
	public void onGameClick(View v){
		gameTip.setVisibility(View.GONE);
		Preferences.getInstance().setFootbarOldGameTip(gameTip.getText().toString());
		if(mListener != null){
			mListener.onFooterFoundClicked();
		}
	}

	/**
	 * 回到首页
	 *
	 * @param view
	 */
	public void onHomeClicked(View view) {
		if (mListener != null) {
			mListener.onFooterHomeClicked();
		}
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.car_wait_for_arrival_foot_bar;
	}

	/**
	 * 操作按钮点击
	 * 
	 * @param view
	 */
	public void onOpClicked(View view) {
		if (mListener != null) {
			mListener.onFooterOpClicked();
		}
	}

	/**
	 * 分享优惠券点击
	 *
	 * @param view
	 */
	public void onOpShareCouponClicked(View view) {
		if (mListener != null) {
			mListener.onFooterOpClicked();
		}
	}

	/**
	 * 疑问帮助按钮点击
	 * 
	 * @param view
	 */
	public void onQuestionClicked(View view) {

		if (mListener != null) {
			mListener.onFooterQuestionClicked();
		}

	}

	/**
	 * 设置到达Enable，默认true
	 * 
	 * @param enabled
	 */
	public void setArrivalEnable(boolean enabled) {
		// The flag is stored first; visibility changes on the arrival view's parent.
		mArrivalEnable = enabled;
		setEnable(mImgArrival, enabled);
	}

    /**
     *设置底部提示文字展示区域
     * @param enabled
     */
    public void setBottomTipEnable(boolean enabled) {
        mBottomTipLayoutEnable = enabled;
        // Toggles the parent of the tip text, not mBottomTipLayout directly.
        setEnable(mBottomTipTxt, enabled);
    }
	/**
	 * 设置关闭Enable，默认true
	 * 
	 * @param enabled
	 */
	public void setCloseEnable(boolean enabled) {
		mCloseEnable = enabled;
		setEnable(mImgClose, enabled);
	}

	/**
	 * Both areas are shown first, each restarting the op layout's slide-in. Each area is then kept
	 * only if its show flag is set and both its title and URL are non-empty; otherwise it is
	 * hidden.
	 */
	public void setFoodGame(){
        showFoodArea();
        showGameArea();

		Preferences prefs = Preferences.getInstance();
		String foodIconStr = prefs.getFootbarFoodIcon();
		String foodTipStr = prefs.getFootbarFoodTip();
		String oldFoodTipStr = prefs.getFootbarOldFoodTip();
		String foodTittle = prefs.getFootbarFoodTitle();
		String foodUrlStr = prefs.getFootbarFoodUrl();
		if(prefs.getShowFootBarFood() && !TextUtils.isEmpty(foodTittle) && !TextUtils.isEmpty(foodUrlStr)){
			showFoodArea();
			foodText.setText(foodTittle);
			ImageFetcher.fetch(foodIconStr,foodIcon);
			// The badge is visible only for a non-empty tip that differs from the stored old tip.
			// For example, a stored "new" and a current "new" leave it INVISIBLE.
			if(!TextUtils.isEmpty(foodTipStr) &&
					!oldFoodTipStr.equals(foodTipStr)){
				foodTip.setVisibility(View.VISIBLE);
				foodTip.setText(foodTipStr);
			}else{
				// INVISIBLE rather than GONE, so the badge keeps its place in the layout.
				foodTip.setVisibility(View.INVISIBLE);
			}
			// A show event is logged each time the food area is populated.
			TraceLog.addLogByCustom("carwait_food_show",
					"[pager_id=5][channel_id=301][show_id=1]");
		}else{
			hideFoodArea();
		}

		String gameIconUrl = prefs.getFootbarGameIcon();
		String tipStr = prefs.getFootbarGameTip();
		String oldTipStr = prefs.getFootbarOldGameTip();
		String gameTitleStr = prefs.getFootbarGameTitle();
		String gameUrlStr = prefs.getFootbarGameUrl();
		if(prefs.getShowFootBarGame() && !TextUtils.isEmpty(gameTitleStr) && !TextUtils.isEmpty(gameUrlStr)){
			showGameArea();
			gameText.setText(gameTitleStr);
			ImageFetcher.fetch(gameIconUrl,gameIcon);
			if(!TextUtils.isEmpty(tipStr) && !oldTipStr.equals(tipStr)){
				gameTip.setText(tipStr);
				gameTip.setVisibility(View.VISIBLE);
			}else{
				gameTip.setVisibility(View.INVISIBLE);
			}
			TraceLog.addLogByCustom("carwait_game_show",
					"[pager_id=5][channel_id=301][show_id=2]");
		}else{
			hideGameArea();
		}
	}

	/**
	 * 设置回到首页Enable，默认false
	 * 
	 * @param enabled
	 */
	public void setHomeEnable(boolean enabled) {
		mHomeEnable = enabled;
		setEnable(mImgHome, enabled);
	}

	/**
	 * 设置接口
	 * 
	 * @param listener
	 */
	public void setListener(FooterListener listener) {
		mListener = listener;
	}

	/**
	 * 设置操作按钮Enable，默认false
	 * 
	 * @param enabled
	 */
	public void setOpEnable(boolean enabled) {
		// Enabling also reveals the question button, but disabling leaves the question button as
		// it was.
		mOpEnable = enabled;
		setEnable(mImgOp, enabled);
		if (enabled) {
			setEnable(mImgQuestion, enabled);
		}
	}

    public void setOpShareCouponEnable(boolean enabled) {
        mOpShareCouponEnable = enabled;
        setEnable(mImgShareTicketOp, enabled);
        if(enabled) {
            setEnable(mImgQuestion, enabled);
        }
    }

	/**
	 * 设置操作按钮文字
	 * 
	 * @param res
	 * @param iconRes
	 */
	public void setOpText(final int res, final int iconRes) {
		// res is a string resource id and iconRes is a drawable id.
		mTxtOp.setText(res);
		mIconOp.setImageResource(iconRes);
	}

	/**
	 * 显示关闭Tip
	 */
	public void showCloseTipImg() {
		// With close disabled, returns without changing any visibility.
		if (!mCloseEnable) {
			return;
		}
		// The game area and arrival tip are hidden so the close tip takes their place; the food
		// area is untouched.
		invisible(gameArea);

		invisible(mImgArrival);
		show(mImgClose);
	}

	public void showCloseTipImgInAnim() {
		mOpLayout.startAnimation(mOpLayoutOutAnim);
	}

	/**
	 * Each show method restarts the op layout's slide-in before revealing its view.
	 */
	public void showFoodArea(){
		mOpLayout.startAnimation(mOpLayoutInAnim);
		show(foodArea);
	}

	public void showGameArea(){
		mOpLayout.startAnimation(mOpLayoutInAnim);
		show(gameArea);
	}

	public void showHomeTip() {
		mOpLayout.startAnimation(mOpLayoutInAnim);
		show(mImgHome);
	}

	/**
	 * 显示图片Tip
	 */
	public void showMainTipImgs() {
		// Reverses showCloseTipImg without checking the enable flags.
		show(gameArea);

		show(mImgArrival);
		invisible(mImgClose);
	}

	public void showMainTipImgsInAnim() {
		showMainTipImgs();
		mOpLayout.startAnimation(mOpLayoutInAnim);
	}

	/**
	 * 显示操作按钮
	 */
	public void showOpHomeTips() {
		mOpLayout.startAnimation(mOpLayoutInAnim);
		show(mImgOp);
		show(mImgQuestion);
		show(mImgHome);
	}


	/**
	 * 显示分享优惠券按钮
	 */
	public void showOpShareCouponHomeTips() {
		// The exposure log is prefixed with the current business string.
		TraceLog.addLog(OrderHelper.getBusinessFlierStr() + "wanliu_share_voucher_op_show");
		mOpLayout.startAnimation(mOpLayoutInAnim);
		show(mImgShareTicketOp);
		show(mImgQuestion);
		show(mImgHome);
	}

	/**
	 * Has one callback per button; food maps to the pay callback and game to the found callback.
	 */
	public static interface FooterListener {

		public void onFooterArrivalClicked();

		public void onFooterCloseClicked();

		public void onFooterPayClicked();

		public void onFooterFoundClicked();

		public void onFooterOpClicked();

		public void onFooterQuestionClicked();

		public void onFooterHomeClicked();

	}

    /**
     * The text is set at once. The icon is fetched only for a non-empty URL, so an empty URL keeps
     * the previous image.
     */
    public void updateBottomEventsTip(String iconUrl, String tipText) {
        if (!TextUtil.isEmpty(iconUrl)) {
            ImageFetcher.fetch(iconUrl, new ImageFetcher.ImageloadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Bitmap eventsBitmap;
                    // A null bitmap or one with zero height falls back to the bundled default
                    // icon.
                    if (bitmap != null && bitmap.getHeight() > 0) {
                        eventsBitmap = bitmap;
                    } else {
                        int defaultIcon = R.drawable.public_good_icon;
                        eventsBitmap = BitmapFactory.decodeResource(getResources(), defaultIcon);
                    }
                    mBottomTipImg.setImageBitmap(eventsBitmap);
                }
            });
        }
        mBottomTipTxt.setText(tipText);
    }

	/**
	 * Gives empty defaults, so each listener in init overrides only onAnimationEnd.
	 */
	private static abstract class BaseAnimAnimationListener implements AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

}
