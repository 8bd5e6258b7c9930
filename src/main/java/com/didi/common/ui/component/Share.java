/*
 * Singleton that shares text with an image through ShareSDK. getInstance returns one shared object
 * but stores the context passed on each call, so the next share uses the most recent context. When
 * the caller gives no image, the image methods fall back to a bundled picture. That picture is
 * chosen by comparing the current order's business name with Taxi, Car and Flier.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OneKeyShareModel;
import cn.sharesdk.onekeyshare.ShareUtil;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.didi.common.helper.XmlAttibuteHelper;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

public class Share {

	public static final int SHARE_FROM_PAY_EVA = 1;
	public static final int SHARE_FROM_WAIT_DRIVER = 2;
	public static final int SHARE_FROM_INVITE_FRIENDS = 3;
	
	private static final int CANCEL_REDIRECT_DELAY = 3000;
	/**
	 * Static and overwritten by every getInstance call, so ShareUtil.show uses whatever context
	 * was stored last.
	 */
	private static Context mContext;
	private static Share share = null;

	public static int mShareActivty;

	private static final String DES_SINA_WEIBO = "sina_weibo";
	private static final String DES_TENCENT_WEIBO = "tencent_weibo";

	public interface ShareFriends {
		void getSinaFriends();
		void getTencentFriends();
		void shareSina();
		void shareTencent();
		void unBindSinaSucc();
		void unBindTencentSucc();
		void bindTencentFailed();
		void bindSinaFailed();
		void unBindSinaFailed();
		void unBindTencentFailed();
	};

	private Share() {
	}

	public static Share getInstance(Context context) {
		mContext = context;
		if (share == null) {
			share = new Share();
		}
		return share;
	}

	public void shareSinaFriendView(String content, Bitmap bp,
			int shareActivty) {
		// Fallback image: Taxi uses share_image, while Car and Flier use car_share_image. Any
		// other business leaves bp null when the share is shown.
		if (bp == null) {
			BitmapDrawable bmpDraw = null;
			if (Business.Taxi.toString().equals(
					OrderHelper.getBusiness().name())) {
				bmpDraw = (BitmapDrawable) XmlAttibuteHelper
						.getDrawable(R.raw.share_image);
			}else if(Business.Car.toString().equals(OrderHelper.getBusiness().name())){
				bmpDraw = (BitmapDrawable) XmlAttibuteHelper
						.getDrawable(R.raw.car_share_image);
				
			}else if(Business.Flier.toString().equals(OrderHelper.getBusiness().name())){
				bmpDraw = (BitmapDrawable) XmlAttibuteHelper
						.getDrawable(R.raw.car_share_image);
			}
			if (bmpDraw != null) {
				bp = bmpDraw.getBitmap();
			}

		}

		// Targets the WechatMoments platform with an empty title and url, carrying only the text
		// and the bitmap.
		OneKeyShareModel oks = new OneKeyShareModel(ShareSDK.getPlatform(WechatMoments.NAME));
		oks.title = "";
		oks.content = content;
		oks.url = "";
		oks.bitmap = bp;
		ShareUtil.show(mContext, oks, null);
	};

	public void shareWeXinImage(int shareActivty, Drawable mDrawable, int width,
			int height) {
		// With no drawable given, the fallback follows the same business rules as
		// shareSinaFriendView.
		if (mDrawable == null) {
			Drawable bmpDrawProb = null;
			if (Business.Taxi.toString().equals(
					OrderHelper.getBusiness().name())) {
				bmpDrawProb = XmlAttibuteHelper.getDrawable(R.raw.share_image);
			}else if (Business.Car.toString().equals(OrderHelper.getBusiness().name()) || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
				bmpDrawProb = XmlAttibuteHelper.getDrawable(R.raw.car_share_image);

			}
			if (Business.Car.toString().equals(OrderHelper.getBusiness().name())) {
				bmpDrawProb = XmlAttibuteHelper.getDrawable(R.raw.car_share_image);
			}
			BitmapDrawable bmpDraw = (BitmapDrawable) bmpDrawProb;
			Bitmap bmp = bmpDraw != null ? bmpDraw.getBitmap() : null;
		} else {
			// A supplied drawable must be a BitmapDrawable, otherwise this cast throws
			// ClassCastException.
			BitmapDrawable bmpDraw = (BitmapDrawable) mDrawable;
			Bitmap bmp = bmpDraw.getBitmap();

			// A BitmapDrawable holding no bitmap is treated like a missing drawable and gets the
			// business fallback.
			if (bmp == null) {
				Drawable bmpDrawProb = null;
				if (Business.Taxi.toString().equals(
						OrderHelper.getBusiness().name())) {
					bmpDrawProb = XmlAttibuteHelper
							.getDrawable(R.raw.share_image);
				}else if (Business.Car.toString().equals(OrderHelper.getBusiness().name()) || Business.Flier.toString().equals(OrderHelper.getBusiness().name())) {
					bmpDrawProb = XmlAttibuteHelper.getDrawable(R.raw.car_share_image);
				}
				if (Business.Car.toString().equals(OrderHelper.getBusiness().name())) {
					bmpDrawProb = XmlAttibuteHelper.getDrawable(R.raw.car_share_image);
				}
				// In this branch the business must be Taxi, Car or Flier. Otherwise bmpDrawProb
				// stays null and getBitmap throws NullPointerException.
				BitmapDrawable bmpDrawBmp = (BitmapDrawable) bmpDrawProb;
				bmp = bmpDrawBmp.getBitmap();

				return;
			}

		}

	

	};

}
