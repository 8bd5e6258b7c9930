/*
 * Receives WeChat share and login callbacks and turns them into tracking logs, toasts and events.
 * onCreate picks an IWXAPI and app id from the current order's business, then hands the launching
 * intent to the SDK, which calls back onReq or onResp. onReq stores the share scene in fromScene,
 * which onWXReqSuccess later reads together with the static from to choose which tracking events
 * to log. onResp posts login codes as an event, handles share results only while certain fragments
 * are showing, then saves the debug log and finishes.
 */
package com.garvidor.didi.psnger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.didi.beatles.model.event.BtsWeixinGetCodeEvent;
import com.didi.car.helper.CarDynamicLogHelper;
import com.didi.car.ui.fragment.CarWaitForArrivalFragment;
import com.didi.common.helper.ToastHelper;
import com.didi.common.net.CommonRequest;
import com.didi.common.ui.component.Share;
import com.didi.common.ui.fragment.ShareFragment;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.taxi.ui.fragment.TaxiWaitForArrivalFragment;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

	/**
	 * Public and static, so its value outlives any one instance of this activity; here it is only
	 * read, and the values 10 and 11 select extra tracking events.
	 */
	public static int from = 0;
	private IWXAPI api;
	/**
	 * Scene of the last SendMessageToWX.Req seen in onReq; it stays 0 when no request arrives,
	 * which the logging treats the same as scene 0.
	 */
	private int fromScene;
	/**
	 * App id the api was created with; the DDrive branch leaves it unset, so neither block in
	 * onWXReqSuccess matches it.
	 */
	private String appId;

	/**
	 * The checks are independent ifs, so one success can log several events, e.g. taxi app id with
	 * fromScene 1 and from 10 logs three.
	 */
	private void onWXReqSuccess()
	{
		if (Constant.WEIXIN_TAXI_APP_ID.equals(appId))
		{
			if (fromScene == 0)
			{
				TraceLog.addLog("my_trip_friend_successed");
				TraceLog.addLog("taxi_my_trip_friend_circ_successed");
			}

			if (from == 10)
			{
				TraceLog.addLog("activity_friend_circ_successed");
			}

			if (fromScene == 1)
			{
				TraceLog.addLog("my_trip_friend_circ_successed");
				TraceLog.addLog("taxi_my_trip_friend_successed");
			}

			if (from == 11)
			{
				TraceLog.addLog("activity_friend_successed");
			}
		}
		if (Constant.WEIXIN_CAR_APP_ID.equals(appId))
		{
			if (fromScene == 0)
			{
				TraceLog.addLog("udache_my_trip_friend_successed");
			}

			if (from == 11)
			{
				// Channel "2" goes with from 11 and channel "1" with from 10.
				CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(), "pay_share_suc_channel_ck", "2");
			}

			if (fromScene == 1)
			{
				TraceLog.addLog("wanliu_my_trip_friend_successed");

			}

			if (from == 10)
			{
				CarDynamicLogHelper.createShareLog(OrderHelper.getBusiness(), "pay_share_suc_channel_ck", "1");
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// Business names are compared as strings, and the first matching branch wins.
		if (Business.Taxi.toString().equals(OrderHelper.getBusiness().name()))
		{
			api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_TAXI_APP_ID);
			appId = Constant.WEIXIN_TAXI_APP_ID;
		}
		else if (Business.Car.toString().equals(OrderHelper.getBusiness().name()) || Business.Flier.toString().equals(OrderHelper.getBusiness().name()))
		{
			api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_CAR_APP_ID);
			appId = Constant.WEIXIN_CAR_APP_ID;
		}
		else if (Business.Beatles.toString().equals(OrderHelper.getBusiness().name()))
		{
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			appId = "YOUR_WEIXIN_APP_ID";
		}
		else if (Business.DDrive.toString().equals(OrderHelper.getBusiness().name()))
		{
			api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}

		// Any business not matched above falls back to the taxi app id, so api is set before
		// handleIntent.
		if(api == null){
		    api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_TAXI_APP_ID);
		    appId = Constant.WEIXIN_TAXI_APP_ID;
		}

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just delivered.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		if (req instanceof SendMessageToWX.Req)
		{
			fromScene = ((SendMessageToWX.Req)req).scene;
		}
	}

	@Override
	public void onResp(BaseResp resp)
	{
		LogUtil.d("WxMessage=" + resp.getType());
		LogUtil.d("WxMessage=" + resp.errCode + "," + resp.errStr);
		TraceDebugLog.debugLog("WxMessage: type=" + resp.getType() + " errcode:" + resp.errCode + " msg:" + resp.errStr
				+ " openid=" + resp.openId);
		// This check runs for every response type when the app id is "YOUR_WEIXIN_APP_ID": it
		// posts a failed-code event and returns early, skipping the type handling and
		// saveDebugLog.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK && "YOUR_WEIXIN_APP_ID".equals(appId))
		{
			TraceDebugLog.debugLog("weixin auth failed.");
			Utils.postBtsEvent(new BtsWeixinGetCodeEvent(false, null), "BTS_WEIXIN_GET_CODE");
			this.finish();
			return;
		}
		// type 2: response to a message sent to WeChat
		if (resp.getType() == 2)
		{
			try
			{
				// A null current fragment makes getClass throw inside the try, and the catch
				// swallows it.
				SlideFragment currentFragment = FragmentMgr.getInstance().getCurrentFragment();
				HashSet set = new HashSet();
				set.add(ShareFragment.class);
				set.add(TaxiWaitForArrivalFragment.class);
				set.add(CarWaitForArrivalFragment.class);

				// Results are only acted on while a share or waiting-for-arrival screen is
				// current; otherwise they are dropped.
				if (CollectionUtil.inCollection(currentFragment.getClass(), set))
				{
					if (resp.errCode == BaseResp.ErrCode.ERR_OK)
					{
						onWXReqSuccess();
						CommonRequest.uploadShareRe(1, Share.mShareActivty, null);
						ToastHelper.showShortInfo(getApplicationContext().getString(R.string.pay_share_wx_send));
					}
					else if (!TextUtil.isEmpty(resp.errStr))
					{
						ToastHelper.showShortError(resp.errStr);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// type 1: authorization response
		else if (resp.getType() == 1)
		{
			LogUtil.d("WxMessage=" + resp.errCode);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			{
				TraceDebugLog.debugLog("try to GetWeishiTokenTask");
				// The cast relies on type 1 responses being SendAuth.Resp; the code goes out as
				// the event payload.
				Utils.postBtsEvent(new BtsWeixinGetCodeEvent(true, ((SendAuth.Resp)resp).code), "BTS_WEIXIN_GET_CODE");
			}
			else
			{
				TraceDebugLog.debugLog("weixin auth failed.");
				Utils.postBtsEvent(new BtsWeixinGetCodeEvent(false, null), "BTS_WEIXIN_GET_CODE");
			}
		}

		TraceDebugLog.saveDebugLog();
		// Each response finishes the activity, so it never stays on screen.
		this.finish();
	}
}
