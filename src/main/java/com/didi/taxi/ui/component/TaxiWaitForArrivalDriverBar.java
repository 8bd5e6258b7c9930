/*
 * Shows the assigned driver while the passenger waits for pickup: name, company or car type,
 * plate, order count, a star rating that can show a half star, and a rounded avatar loaded off the
 * UI path. The layout's views are bound by annotation, and the avatar, phone and IM buttons route
 * to redirect, call and im by name. setDriver(TaxiDriver) also records the current taxi order and
 * decides whether the phone button dials the real number or an unexpired virtual one.
 * setFromHistory must be called before setDriver(TaxiDriver), because setDriver reads that flag to
 * gray out the phone button for history orders older than 24 hours.
 */
package com.didi.taxi.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.didi.car.model.CarDriver;
import com.didi.car.ui.activity.CarDriverInfoActivity;
import com.didi.common.base.BaseLayout;
import com.didi.common.base.DidiApp;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ImageFetcher;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.MainActivity;
import com.didi.frame.Sendable;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.model.TaxiDriver;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.didi.taxi.ui.activity.TaxiDriverInfoActivity;
import com.garvidor.didi.psnger.R;

import net.tsz.afinal.annotation.view.ViewInject;

import thread.Job;
import thread.pool.ImageThreadPool;

import x.ImageView;

public class TaxiWaitForArrivalDriverBar extends BaseLayout {
	@ViewInject(id = R.id.driver_profile_star1)
	private ImageView mImgStar1;
	@ViewInject(id = R.id.driver_profile_star2)
	private ImageView mImgStar2;
	@ViewInject(id = R.id.driver_profile_star3)
	private ImageView mImgStar3;
	@ViewInject(id = R.id.driver_profile_star4)
	private ImageView mImgStar4;
	@ViewInject(id = R.id.driver_profile_star5)
	private ImageView mImgStar5;

   
    /**
     * The click attribute names the handler method in this class, so renaming redirect, call or im
     * breaks the binding.
     */
    @ViewInject(click = "redirect", id = R.id.driver_profile_avatar)
	private ImageView mImgAvatar;
    @ViewInject(id = R.id.driver_profile_name)
	private TextView mTxtName;
	@ViewInject(id = R.id.driver_profile_company)
	private TextView mTxtCompany;
	@ViewInject(id = R.id.driver_profile_plateboard)
	private TextView mTxtPlateboard;
	@ViewInject(id = R.id.driver_profile_order_count)
	private TextView mTxtOrderCount;	
	
	@ViewInject(click = "call", id = R.id.driver_profile_phone)
    private ImageView mImgBtnPhone;
    
    
    
    @ViewInject(click = "im", id = R.id.driver_profile_im)
	private ImageView mImgBtnIM;
    
    /**
     * Short badge for counts 1 to 9; the long badge below takes counts of 10 and above.
     */
    @ViewInject(id = R.id.driver_profile_im_txt_unread)
   	private TextView mTxtUnRead;
    
    @ViewInject(id = R.id.driver_profile_im_txt_unread_long)
   	private TextView mTxtUnReadLong;
    private Context context;
    /** 保存star view的数组，方便设置star等级 */
	private ImageView[] mStars;
	private String url;
	private String mDid;
	private String mPhone;
	/**
	 * Set only when virtual numbers are supported and the driver's virtual number has not expired.
	 */
	private String virtualPhone;
	private boolean isFromHistory = false;
	/**
	 * Starts true so call() dials mPhone until setDriver(TaxiDriver) finds a valid virtual number.
	 */
	private boolean isVirtualMobileExpired = true;
	private DriverBarListener mListener;
	private TaxiOrder taxiOrder;
	
	private CallListener callListener;
	public interface CallListener {
	    void callBack(String toastMessage);
	}
	
	
	public interface DriverBarListener {
		void onDriverBarIMClicked();
	}
	
	public TaxiWaitForArrivalDriverBar(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public TaxiWaitForArrivalDriverBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public TaxiWaitForArrivalDriverBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	
	private void init() {
		this.setClickable(true);
	}

	/**
	 * Nothing is shown unless num is positive and the IM button is on screen. For 5, the short
	 * badge shows "5"; for 150, the short badge is hidden and the long one shows "99+"; for 0,
	 * both are hidden.
	 */
	public void setIMUnRead(int num) {
		if(num > 0 && mImgBtnIM.isShown()) {
			show(mTxtUnRead);
			mTxtUnRead.setText(num > 99 ? "99+" : String.valueOf(num));
			if(num > 9) {
				invisible(mTxtUnRead);
				show(mTxtUnReadLong);
				mTxtUnReadLong.setText(num > 99 ? "99+" : String.valueOf(num));
			} else {
				invisible(mTxtUnReadLong);
				show(mTxtUnRead);
				mTxtUnRead.setText(String.valueOf(num));
			}
		} else {
			invisible(mTxtUnRead);
			invisible(mTxtUnReadLong);
		} 
	}
	
	public void enableIMView() {
		mImgBtnIM.setBackgroundResource(R.drawable.im_message_icon_selector);
	}
	
	public void invisibleIMView() {
		invisible(mImgBtnIM);
		invisible(mTxtUnRead);
		invisible(mTxtUnReadLong);
	}
	/**
	 * Fills stars by index against the raw grade, then swaps in the half icon for a fraction. For
	 * 3.5, indices 0 to 3 light because each is below 3.5, index 4 stays gray, and wholeNum 3
	 * turns index 3 into a half star. The range check keeps 5.0 or negative grades from indexing
	 * outside mStars.
	 */
	private void showGrade(float grade) {
		for (int i = 0; i < 5; i++) {
			if (i < grade) {
				mStars[i].setImageResource(R.drawable.comment_star_light_icon);
			} else {
				mStars[i].setImageResource(R.drawable.comment_star_gray_icon);
			}
		}

		// 星级可以是半颗星
		int wholeNum = (int) grade;
		if (grade - wholeNum != 0) {
			if (wholeNum < 5 && wholeNum >= 0) {
				mStars[wholeNum]
						.setImageResource(R.drawable.comment_star_light_gray_icon);
			}
		}
	}

	/**
	 * An empty url returns early and leaves the current avatar. run() fetches and rounds the
	 * bitmap; onPostRun only assigns it when mBmp was produced, so a failed or zero-height fetch
	 * also keeps the old image.
	 */
	private void getDriverPhoto(final String url) {
		if (TextUtil.isEmpty(url)) {
			return;
		}

		ImageThreadPool.submit(new Job() {
			Bitmap mBmp;

			@Override
			protected void run() {
				Bitmap bmp = ImageFetcher.fetchBitmap(url);
				if (bmp == null || bmp.getHeight() <= 0) {
					return;
				} else {
					// The width is passed as the rounding size.
					mBmp = ImageUtil.round(bmp, bmp.getWidth(), true);
				}
			}

			@Override
			protected void onPostRun() {
				if (mBmp != null) {
					mImgAvatar.setImageBitmap(mBmp);
				}
			}
		});
	}

	/**
	 * showGrade indexes this array, so it must be filled before any setDriver call; onInit runs
	 * it.
	 */
	private void initStars() {
		// 初始化5颗星View
		mStars = new ImageView[5];
		mStars[0] = mImgStar1;
		mStars[1] = mImgStar2;
		mStars[2] = mImgStar3;
		mStars[3] = mImgStar4;
		mStars[4] = mImgStar5;
	}

	@Override
	protected int onInitLayoutResId() {
		return R.layout.taxi_wait_for_arrival_driver_bar;
	}

	@Override
	protected void onInit() {
		initStars();

	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. The
	 * dialed number is logged with the order id only when a current sendable with common
	 * attributes exists.
	 */
	private void actionCall(String phone){
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        MainActivity.getActivity().startActivity(intent);
        Sendable sendable = OrderHelper.getSendable();
        if(sendable != null && sendable.getCommonAttri() != null){
            TaxiRequest.sendOnlineLog(sendable.getOid(),phone);
        }
	}
	
	/**
	 * Two-button dialog; its submit dials mPhone, which call() has just replaced with the fixed
	 * number.
	 */
	private void expiredDialog() {
        DialogHelper helper = new DialogHelper(this.context);
        helper.setIconType(CommonDialog.IconType.INFO);
        helper.setTitleContent(ResourcesHelper.getString(R.string.expired_phone_title),ResourcesHelper.getString(R.string.expired_phone_content));
        helper.setButtonType(CommonDialog.ButtonType.TWO);
        helper.setSubmitBtnText(ResourcesHelper.getString(R.string.connect_custom_service));
        helper.setCancelBtnText(ResourcesHelper.getString(R.string.close));
        helper.setListener(listener);
        helper.show();
    }
    
    DialogHelper.DialogHelperListener listener = new DialogHelper.DialogHelperListener() {

        public void submit() {
            super.submit();
            actionCall(mPhone);
            
        }
    };
	
	/** 打电话 */
	public void call(View v) {
	    
	    DidiApp.getInstance().playSound(R.raw.sfx_click);
		if (TextUtil.isEmpty(mPhone) && TextUtil.isEmpty(virtualPhone)) {
			return;
		}
		// A history order whose transportTime is at least 86400000 ms (24 hours) in the past does
		// not dial the driver. It swaps mPhone for the fixed number and asks the user to confirm
		// through the dialog instead.
		if(this.isFromHistory && (System.currentTimeMillis() -taxiOrder.getCommonAttri().transportTime >=86400000L)){
		    mPhone = "4000000000";
		    expiredDialog();
		    return;
		}
		LogUtil.d("call action :", " fromhistory:"+isFromHistory+" mphone:"+mPhone+" virtualphone:"+virtualPhone+" isVExpired:"+isVirtualMobileExpired+" transporttime:"+taxiOrder.getCommonAttri().transportTime+" currenttime:"+System.currentTimeMillis());
		// When a virtual number differs from the real one, the listener gets a tip with the real
		// number in braces, e.g. tip + "{13800000000}".
		if(callListener != null && virtualPhone != null && !virtualPhone.equals(mPhone)){
		    callListener.callBack(ResourcesHelper.getString(R.string.real_mobile_tip) +"{" + mPhone + "}");
		}
        // isVirtualMobileExpired chooses between the real number and the virtual number.
        if (isVirtualMobileExpired) {
            actionCall(mPhone);
        } else {
            actionCall(virtualPhone);
        }
	}
	
	public void im(View v) {
		if(mListener != null) mListener.onDriverBarIMClicked();
	}
	
	/**
	 * Passes the driver id and avatar url as extras; url is set only by the TaxiDriver overload.
	 */
	public void redirect(View v) {
	    UiHelper.jumpActivity(MainActivity.getActivity(), TaxiDriverInfoActivity.class, CarDriverInfoActivity.class,
                "did", mDid,"url",url);
	}

	

	/**
	 * Unlike the TaxiDriver overload, this one leaves url, taxiOrder, virtual-number state and the
	 * phone button background unchanged, and fills the company line from carType.
	 */
	public void setDriver(CarDriver driver) {
		this.mDid = driver.did;
		this.mPhone = driver.phone;
		getDriverPhoto(driver.avatarUrl);
		mTxtName.setText(driver.name);
		showGrade(driver.level);
		mTxtOrderCount.setText(getContext().getString(
				R.string.driver_profile_order_count, driver.orderCount + ""));
		mTxtCompany.setText(driver.carType);		
		mTxtPlateboard.setText(driver.card);
	}

	public void setDriver(TaxiDriver driver) {
		this.mDid = driver.did;
		this.mPhone = driver.phone;
		this.url=driver.avatarUrl;
		getDriverPhoto(driver.avatarUrl);
		mTxtName.setText(driver.name);
		showGrade(driver.level);
		mTxtOrderCount.setText(getContext().getString(
				R.string.driver_profile_order_count, driver.orderCount + ""));
		mTxtCompany.setText(driver.company);		
		mTxtPlateboard.setText(driver.card);		
		// Taken from the current sendable for the taxi business; call() and the history check
		// below both read it.
		this.taxiOrder = (TaxiOrder)OrderHelper.getSendableByBusiness(Business.Taxi);
        // The virtual number is used only when the feature is supported and its expiry timestamp
        // is still in the future; otherwise the real phone and normal icon are restored.
        if(Constant.virutalMobile.isSupport() && driver.virtualmobileExpired>System.currentTimeMillis()){            
            this.mImgBtnPhone.setBackgroundResource(R.drawable.phone_btn_protect);
            virtualPhone = driver.virtualMobile;
            isVirtualMobileExpired = false;
            
        }
        else{            
            this.mImgBtnPhone.setBackgroundResource(R.drawable.phone_btn_normal);          
            mPhone = driver.phone;          
            isVirtualMobileExpired = true;
        }
        // Runs after the branch above so the gray icon replaces whichever background was just set.
        if(this.isFromHistory && (System.currentTimeMillis() -taxiOrder.getCommonAttri().transportTime >=86400000L)){
            this.mImgBtnPhone.setBackgroundResource(R.drawable.phone_btn_gray);
        }
        

	}

	public void setListener(DriverBarListener listener) {
		this.mListener = listener;
	}

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }
	
	
    /**
     * Read by setDriver(TaxiDriver) and call(), so set it before the driver is bound.
     */
    public void setFromHistory(boolean isFromHistory){
        LogUtil.d("setFromHistory :"+isFromHistory);
        this.isFromHistory = isFromHistory;
    }
}
