/*
 * Receives WeChat payment callbacks and passes the result on. onCreate picks the IWXAPI: a
 * CommonPayHelper set through setCommonPayHelper supplies its own api, otherwise the current
 * fragment or order business picks the app id. onResp handles only type 5 responses and sends them
 * either to that helper or to the current waiting or pay fragment and business handlers. Since the
 * helper is static, once set it applies to every later launch until replaced.
 */
package com.garvidor.didi.psnger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.didi.beatles.helper.BtsPayHelper;
import com.didi.car.ui.fragment.CarPayWxAgentFragment;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.ddrive.eventbus.EventManager;
import com.didi.ddrive.eventbus.event.KDPayResultEvent;
import com.didi.ddrive.ui.fragment.DDriveWaitForArrivalFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.pay.common.bean.CommonPayResp;
import com.didi.pay.helper.CommonPayHelper;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	/**
	 * When non-null, this helper takes over both api selection and result handling.
	 */
	private static CommonPayHelper commonPayHelper;

	private void notifyWeiXinPaymentResult(boolean isSuccess)
	{
		KDPayResultEvent event = new KDPayResultEvent();
		event.success = isSuccess;
		// msg is the pay-failed text even when success is true, so receivers must check success.
		event.msg = ResourcesHelper.getString(R.string.pay_failed);
		// pay channel 2: WeChat
		event.type = 2;
		// Posting on EventManager hands the result to subscribers of KDPayResultEvent.
		LogUtil.d("PaymentManager", "pay channel : " + event.type + ", pay result : " + event.success);
		EventManager.getDefault().post(event);
	}

	public static void setCommonPayHelper(CommonPayHelper commonPayHelper)
    {
        WXPayEntryActivity.commonPayHelper = commonPayHelper;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		LogUtil.d("OrderHelper.getBusiness().name()=" + OrderHelper.getBusiness().name());
		if (null == commonPayHelper)
        {
            SlideFragment currentFragment = FragmentMgr.getInstance().getCurrentFragment();
            // This fragment check comes before the business checks, so it uses the car app id
            // whatever the business.
            if (null != currentFragment && currentFragment instanceof CarPayWxAgentFragment){
                api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_CAR_APP_ID);
            }else{
                if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name()))
                {
                    api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_TAXI_APP_ID);
                }
                else if (Business.Car.toString().equals(OrderHelper.getBusiness().name()) || Business.Flier.toString().equals(OrderHelper.getBusiness().name()))
                {
                    api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_CAR_APP_ID);
                }
                else if (Business.Beatles.toString().equals(OrderHelper.getBusiness().name()))
                {
                    api = WXAPIFactory.createWXAPI(this, BtsPayHelper.mAppid);
                }
                else if (Business.DDrive.toString().equals(OrderHelper.getBusiness().name()))
                {
                    api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
                    api.registerApp("YOUR_WEIXIN_APP_ID");
                }
            }
        }
        else
        {
            // Reuses the helper's api, so no app id is chosen here.
            api = commonPayHelper.getmApi();
        }


		LogUtil.d("PaymentManager", "onCreate");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		LogUtil.d("PaymentManager", "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req)
	{
		LogUtil.d("PaymentManager", "onReq");
	}

    @Override
	public void onResp(BaseResp resp)
	{
		LogUtil.d("PaymentManager", "onResp");
		// type 5: payment response
		if (resp.getType() == 5)
		{
			try
			{

				if (null == commonPayHelper)
                {
                    SlideFragment currentFragment = FragmentMgr.getInstance().getCurrentFragment();
                    // These are independent ifs, and the Beatles check tests the business rather
                    // than the fragment, so it can run together with one of the fragment handlers.
                    if (currentFragment instanceof TaxiWaitForArrivalFragment)
                    {
                        ((TaxiWaitForArrivalFragment)currentFragment).onWXPay(resp);
                    }
                    if (currentFragment instanceof CarWaitForArrivalFragment)
                    {
						// The car waiting fragment gets errCode and errStr copied into a
						// CommonPayResp, while the taxi and agent fragments get the raw resp.
						CommonPayResp<BaseResp> message = new CommonPayResp<BaseResp>();

						message.setErrno(resp.errCode);
						message.setErrmsg(resp.errStr);

                        ((CarWaitForArrivalFragment)currentFragment).onPay(message);
                    }
                    if (currentFragment instanceof CarPayWxAgentFragment){
                        ((CarPayWxAgentFragment)currentFragment).onPay(resp);
                    }
                    if (Business.Beatles.toString().equals(OrderHelper.getBusiness().name()))
                    {
                        BtsPayHelper.onPayResponse(resp);
                    }
                    if (currentFragment instanceof DDriveWaitForArrivalFragment)
                    {
                        LogUtil.d("PaymentManager", "" + resp.errCode);
                        // ERR_OK posts success, a user cancel posts nothing, and any other code
                        // posts failure.
                        if (resp.errCode == BaseResp.ErrCode.ERR_OK)
                        {
                            notifyWeiXinPaymentResult(true);
                        }
                        else if(resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL)
                        {
                            notifyWeiXinPaymentResult(false);
                        }
                    }
                }
                else
                {
                    // With a helper set, the fragment routing above is skipped entirely.
                    CommonPayResp<BaseResp> payResp = new CommonPayResp<BaseResp>(resp);
					commonPayHelper.onWXPayResponse(payResp);
				}
			}
			catch (Exception e)
			{
				// Exceptions are printed and swallowed, so the activity still finishes.
				e.printStackTrace();
			}
		}

		// Every response finishes the activity, including non-payment types that were ignored
		// above.
		this.finish();
	}
}
