/*
 * Shows the complaint text already recorded on the current taxi order. It reuses the car complaint
 * screen and only changes where the text comes from: the sendable order that OrderHelper holds for
 * the taxi business.
 */
package com.didi.taxi.ui.activity;

import com.didi.car.ui.activity.CarComplaintedActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.complaint.ComplaintedViewHelper;
import com.didi.taxi.model.TaxiOrder;

/**
 * 已投诉：显示订单上记下的投诉内容
 */
public class TaxiComplaintedActivity extends CarComplaintedActivity {

	@Override
	protected void setComplaintedContent() {
		TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
		ComplaintedViewHelper.setComplaintedContent(order.getComplaintContent());
	}
}
