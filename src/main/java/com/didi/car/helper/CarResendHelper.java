/*
 * Resends the current car order under its existing order id. On success, it resets the local order
 * to a freshly sent state and opens the waiting page. A loading dialog is shown before the request
 * and removed in onFinish. On error or failure, the code only shows the server message when there
 * is one, and the order is left unchanged.
 */
package com.didi.car.helper;

import com.didi.car.model.CarOrder;
import com.didi.car.net.CarRequest;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.CommonAttributes;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

/**
 * 司机取消（协商取消）后，用原订单号重新派单，不新建订单，回到等待应答页
 */
public class CarResendHelper {

	public static void reSendOrderWithoutCreate() {
		final CarOrder carOrder = (CarOrder) OrderHelper.getSendableByBusiness(Business.Car);
		// Needs a car order with a non-empty id; otherwise neither the dialog nor the request
		// happens.
		if (carOrder == null || TextUtil.isEmpty(carOrder.getOid())) {
			return;
		}
		DialogHelper.loadingDialog(MainActivity.getActivity(),
				ResourcesHelper.getString(R.string.resending_order), false, null);
		CarRequest.resendOrder(carOrder, new ResponseListener<CarOrder>() {

			@Override
			public void onFinish(CarOrder obj) {
				DialogHelper.removeLoadingDialog();
			}

			@Override
			public void onSuccess(CarOrder newOrder) {
				LogUtil.d("CarResendHelper resend success oid:" + carOrder.getOid());
				// The local order object is updated in place. Status is reset to 0, and only the
				// countdown fields are copied from the reply. Both steps happen only when both
				// orders carry common attributes.
				carOrder.setSent();
				// 司机信息清空，重新等待应答
				carOrder.carDriver = null;
				CommonAttributes attri = carOrder.getCommonAttri();
				if (attri != null && newOrder.getCommonAttri() != null) {
					attri.status = 0;
					attri.countDown = newOrder.getCommonAttri().countDown;
					attri.countDownMsg = newOrder.getCommonAttri().countDownMsg;
					attri.countDownTime = newOrder.getCommonAttri().countDownTime;
				}
				// This runs even when the common attributes were missing, in which case the old
				// countdown values stay on the order.
				FragmentMgr.getInstance().showCarWaitForResponseFragment();
			}

			@Override
			public void onError(CarOrder obj) {
				if (!TextUtil.isEmpty(obj.getErrorMsg())) {
					ToastHelper.showLongError(obj.getErrorMsg());
				}
			}

			@Override
			public void onFail(CarOrder obj) {
				if (!TextUtil.isEmpty(obj.getErrorMsg())) {
					ToastHelper.showLongError(obj.getErrorMsg());
				}
			}
		});
	}
}
