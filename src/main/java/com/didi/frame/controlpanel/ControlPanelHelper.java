/*
 * Static front for the current ControlPanel. set() swaps the current panel, activating the new
 * panel's operators and deactivating the old one's. The flip methods animate the switcher's
 * content height between the full panel height and the height without the confirm button, and act
 * only when the current panel is the switcher's default. The fliping flag keeps delayed flips from
 * stacking. The layout methods choose which operator triggers are enabled and visible, and
 * showConfirm decides whether confirm is clickable. Every method assumes set() has already run,
 * because controlPanel starts null.
 */
package com.didi.frame.controlpanel;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.didi.car.model.CarModel;
import com.didi.car.ui.fragment.CarResendFragment;
import com.didi.car.ui.fragment.CarWaitForResponseFragment;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.util.AnimationUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.WindowUtil;
import com.didi.flier.ui.fragment.FlierResendFragment;
import com.didi.flier.ui.fragment.FlierWaitForResponseFragment;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.carmodel.CarModelOperator;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.switcher.SwitcherHelper;
import com.didi.frame.wait.WaitOperator;
import com.garvidor.didi.psnger.R;

import java.util.List;

public class ControlPanelHelper {
	private static ControlPanel controlPanel;
	/**
	 * Milliseconds before a height change runs; the no-argument delayed flips wait this long too.
	 */
	private static final int ANIMATION_DURATION = 50;
	/**
	 * True while a flip is scheduled, so repeated delayed requests queue no extra runnables. The
	 * height-animation runnables clear it, as does a flip down skipped for a non-default panel.
	 */
	private static boolean fliping;
	/**
	 * Gaps between trigger pins for two, three and four pins, scaled to screen width once when the
	 * class loads.
	 */
	private static final int splitWidth2 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_pin_split_width_2);
	private static final int splitWidth3 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_pin_split_width_3);
	private static final int splitWidth4 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_pin_split_width_4);

	private static final int subPinSplitWidth2 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_sub_pin_split_width_2);
	private static final int subPinSplitWidth3 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_sub_pin_split_width_3);
	private static final int subPinSplitWidth4 = (int) WindowUtil
			.computeScaledDimenByHorizontalRatio(R.dimen.price_reamrk_sub_pin_split_width_4);

	public static void clear() {
		controlPanel.clear();
	}

	/**
	 * 收起确认区
	 */
	public static void flipConfirmDown() {
		// A non-default panel clears the flag, so a later flip on the default panel is not
		// blocked.
		if (!isDefault()) {
			fliping = false;
			return;
		}
		// Two independent steps. After 50 ms the content shrinks to the height without confirm and
		// the flag clears; after 1000 ms confirm is relabelled with the modify text. The relabel
		// does not check the flag, so it still runs if a flip up happens in between.
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SwitcherHelper.setPanelContentHeightAnimated(controlPanel
						.getHeightWithoutConfirm());
				fliping = false;
			}
		}, ANIMATION_DURATION);
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setConfirmText(R.string.wait_for_response_confirm_modify);
			}
		}, 1000);
	}

	/**
	 * 延迟收起确认区
	 */
	public static void flipConfirmDownDelayed() {
		if (!isDefault()) {
			return;
		}
		// Only the first request is scheduled; calls made while one is pending are dropped, so the
		// earlier timing wins. The height changes about 100 ms after this call, 50 ms here plus 50
		// ms in flipConfirmDown.
		if (!fliping) {
			fliping = true;
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flipConfirmDown();
				}
			}, ANIMATION_DURATION);
		}
	}

	/**
	 * 延迟收起确认区
	 */
	public static void flipConfirmDownDelayed(int delay) {
		if (!isDefault()) {
			return;
		}
		// Example: with delay 300, the height changes at about 350 ms and the text at about 1300
		// ms.
		if (!fliping) {
			fliping = true;
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flipConfirmDown();
				}
			}, delay);
		}
	}

	/**
	 * 状态恢复，恢复确认区
	 */
	public static void flipConfirmUp() {
		if (!isDefault()) {
			return;
		}
		// Showing confirm first recomputes its enabled state, so the button is ready before the
		// content grows back to the full panel height.
		showConfirm();
		UiThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SwitcherHelper.setPanelContentHeightAnimated(controlPanel
						.getHeight());
				fliping = false;
			}
		}, ANIMATION_DURATION);
	}

	/**
	 * 状态恢复，延迟恢复确认区
	 */
	public static void flipConfirmUpDelayed() {
		if(isDefault()){
			// Logs the flag before this call sets it.
			LogUtil.d("ConfirmFliping="+ControlPanelHelper.isFliping());
			if(!fliping){
				fliping = true;
				UiThreadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flipConfirmUp();
					}
				}, ANIMATION_DURATION);
			}
		}
		
	}

	public static ControlPanel get() {
		return controlPanel;
	}
	/**
	 * 确认区的文字
	 */
	public static TextView getConfirmText() {
		return controlPanel.getConfirmText();
	}

	public static OperationArea getOperationArea() {
		return controlPanel.getOperationArea();
	}

	/**
	 * 获取两个pin之间的间隔距离
	 * 
	 * @param pinCount
	 *            pin的个数
	 */
	public static int getSplitWidth(int pinCount) {
		// Example: 3 pins give splitWidth3; 1 or 5 pins give 0, so a single trigger is centred
		// with no gap.
		int splitWidth = 0;
		switch (pinCount) {
		case 2:

			splitWidth = splitWidth2;
			break;

		case 3:

			splitWidth = splitWidth3;
			break;

		case 4:

			splitWidth = splitWidth4;
			break;

		default:
			break;
		}

		return splitWidth;
	}

	public static int getSubPinSplitWidth(int pinCount) {
		// Same mapping as getSplitWidth, using the sub-pin gap dimensions; other counts give 0.
		int splitWidth = 0;
		switch (pinCount) {
		case 2:

			splitWidth = subPinSplitWidth2;
			break;

		case 3:

			splitWidth = subPinSplitWidth3;
			break;

		case 4:

			splitWidth = subPinSplitWidth4;
			break;

		default:
			break;
		}

		return splitWidth;
	}

	public static void hide() {
		controlPanel.invisible();
	}

	/**
	 * 隐藏确认按钮
	 */
	public static void hideConfirm() {
		controlPanel.hideConfirm();
	}

	public static void hideDefaultContent() {
		// Skips the slide-out when the panel is not VISIBLE, so an already hidden panel does not
		// animate again.
		if (!isShown()) {
			return;
		}

		slideOut();
	}

	public static boolean isDefault() {
		// Identity comparison: true only when the current panel is the exact instance the switcher
		// panel holds.
		return controlPanel == SwitcherHelper.getSwitcherPanel()
				.getControlPanel();
	}

	public static boolean isFliping() {
		return fliping;
	}

	public static boolean isShown() {
		return controlPanel.getVisibility() == View.VISIBLE;
	}

	public static void reset() {
		controlPanel.reset();
	}

	public static void set(ControlPanel controlPanel) {
		// The new panel is activated before the old one is deactivated. Passing the current panel
		// again calls activate again and skips deactivate.
		controlPanel.activate();

		if (ControlPanelHelper.controlPanel != null
				&& ControlPanelHelper.controlPanel != controlPanel) {
			ControlPanelHelper.controlPanel.deactivate();
		}

		ControlPanelHelper.controlPanel = controlPanel;
	}

	/**
	 * 确认区的文字
	 */
	public static void setConfirmText(int resId) {
		controlPanel.setConfirmText(resId);
	}

	public static void setDefaultPanel() {

		set(SwitcherHelper.getSwitcherPanel().getControlPanel());
	}

	public static void setOnConfirmClickListener(View.OnClickListener ocl) {
		controlPanel.setOnConfirmClickListener(ocl);
	}

	public static void show() {
		// Uses View.isShown, which also requires every ancestor to be visible; the helper's
		// isShown checks only the panel's own visibility.
		if (controlPanel.isShown()) {
			return;
		}

		controlPanel.show();
	}

	public static void showCarModelLayout() {

		// Car-model mode: only the car-model trigger is enabled and shown, and its availability
		// follows whether the city has car service.
		PriceOperator.getInstance().getTrigger().setEnabled(false);
		PriceOperator.getInstance().getTrigger().hide();

		RemarkOperator.getInstance().getTrigger().setEnabled(false);
		RemarkOperator.getInstance().getTrigger().hide();

		CarModelOperator.getInstance().getTrigger().setEnabled(true);
		CarModelOperator.getInstance().getTrigger().show();

		CarPoolOperator.getInstance().getTrigger().setEnabled(false);
		CarPoolOperator.getInstance().getTrigger().hide();
		CarModelOperator.getInstance().setTriggerAvailable(
				CityListHelper.isCarAvailable());
	}

	public static void showCarPriceLayout() {
		// Price mode: price and remark triggers are enabled and shown; car-model and car-pool
		// triggers are disabled and hidden.
		PriceOperator.getInstance().getTrigger().setEnabled(true);
		PriceOperator.getInstance().getTrigger().show();
		RemarkOperator.getInstance().getTrigger().setEnabled(true);
		RemarkOperator.getInstance().getTrigger().show();
		CarModelOperator.getInstance().getTrigger().setEnabled(false);
		CarModelOperator.getInstance().getTrigger().hide();
		CarPoolOperator.getInstance().getTrigger().setEnabled(false);
		CarPoolOperator.getInstance().getTrigger().hide();
	}

	/**
	 * 判断不可用城市不可发单
	 */
	public static void showConfirm() {
		// Confirm starts enabled and visible, and the checks below may disable it. For Car
		// business without car service, or Flier business without flier ability, confirm stays
		// enabled only on that business's wait-for-response or resend fragment. Even there, it is
		// enabled only if the order's area passes CityListHelper.getOpenCarByCityId. Other
		// businesses keep it enabled.
		controlPanel.enableConfirm(true);
		controlPanel.showConfirm();
		if (OrderHelper.getBusiness() == Business.Car
				&& !CityListHelper.isCarAvailable()) {
			// 仅在等待应答页、重发单页按订单城市是否开通决定发单按钮是否可点击，其他页面不可点击
			if ((FragmentMgr.getInstance().getCurrentFragment() instanceof CarWaitForResponseFragment) || ((FragmentMgr.getInstance().getCurrentFragment() instanceof CarResendFragment))) {
				// A missing sendable, a missing common attribute or an empty area disables
				// confirm, and the method returns before the city lookup.
				if (OrderHelper.getSendable() == null || OrderHelper.getSendable().getCommonAttri() == null || TextUtils.isEmpty(OrderHelper.getSendable().getCommonAttri().area)) {
					controlPanel.enableConfirm(false);
					return;
				}
				controlPanel.enableConfirm(CityListHelper.getOpenCarByCityId(OrderHelper.getSendable().getCommonAttri().area));
			} else {
				controlPanel.enableConfirm(false);
			}
		} else if (OrderHelper.getBusiness() == Business.Flier
				&& !Preferences.getInstance().isFlierAbility()) {
			// 仅在等待应答页、重发单页按订单城市是否开通决定发单按钮是否可点击，其他页面不可点击
			if ((FragmentMgr.getInstance().getCurrentFragment() instanceof FlierWaitForResponseFragment) || ((FragmentMgr.getInstance().getCurrentFragment() instanceof FlierResendFragment))) {
				// The Flier branch checks the area with the same getOpenCarByCityId lookup as the
				// Car branch.
				if (OrderHelper.getSendable() == null || OrderHelper.getSendable().getCommonAttri() == null || TextUtils.isEmpty(OrderHelper.getSendable().getCommonAttri().area)) {
					controlPanel.enableConfirm(false);
					return;
				}
				controlPanel.enableConfirm(CityListHelper.getOpenCarByCityId(OrderHelper.getSendable().getCommonAttri().area));
			} else {
				controlPanel.enableConfirm(false);
			}
		}
	}

	public static void showDefaultContent() {
		// 显示价格和预约时间标注
		PriceOperator.getInstance().checkPriceList();
		WaitOperator.getInstance().checkTimeList();
		showRemarkLayout();
		RemarkOperator.getInstance().checkRemark();
		
		CarModelOperator.getInstance().checkCarModel();
		CarPoolOperator.getInstance().checkCarPool();

		if (isShown()) {
			return;
		}

		slideIn();
	}

	public static void showOnlyRemarkLayout() {
		// Only the remark trigger stays enabled and visible; all other triggers are disabled and
		// hidden.
		PriceOperator.getInstance().getTrigger().setEnabled(false);
		PriceOperator.getInstance().getTrigger().hide();
		
		RemarkOperator.getInstance().getTrigger().setEnabled(true);
		RemarkOperator.getInstance().getTrigger().show();

		CarModelOperator.getInstance().getTrigger().setEnabled(false);
		CarModelOperator.getInstance().getTrigger().hide();
		CarPoolOperator.getInstance().getTrigger().setEnabled(false);
		CarPoolOperator.getInstance().getTrigger().hide();
	}

	public static void showRemarkLayout() {

		RemarkOperator.getInstance().getTrigger().setEnabled(true);
		RemarkOperator.getInstance().getTrigger().show();
	}

	public static void slideIn() {
		// Shows the panel first so the 500 ms slide-up runs on a visible view.
		controlPanel.show();
		AnimationUtil.slideUpAnim(controlPanel, 500);
	}

	public static void slideOut() {
		// The translation lasts 800 ms, and the invisible call is posted at the same 800 ms so the
		// panel vanishes as the animation ends. The runnable reads controlPanel when it runs, so a
		// panel made current within that time is the one hidden.
		AnimationUtil.translateDownAnim(controlPanel, 800);
		UiThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				controlPanel.invisible();
			}
		}, 800);
	}

	public static void updateCarModelView(List<CarModel> list) {
		// Pins are rebuilt from the list first, then their selection is synced, then they are
		// shown.
		CarModelOperator.getInstance().updateContentPin(list);
		CarModelOperator.getInstance().updateCarModelPinViewSelect();
		CarModelOperator.getInstance().showContentPins();
	}
}
