/*
 * A layout with no layout resource that owns five operators (price, wait, remark, car model, car
 * pool), each created in onInit and pointed back at this area. On each onLayout it places the
 * enabled TriggerPinView children in a centred row. It then asks every operator in Operator's
 * static list to lay out its content pins in the same bounds. activate and deactivate register or
 * unregister the listeners of all five operators, and clear and reset walk the children, which
 * must all be PinBaseView.
 */
package com.didi.frame.controlpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.didi.common.base.BaseLayout;
import com.didi.common.util.LogUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.carmodel.CarModelOperator;
import com.didi.frame.carpool.CarPoolOperator;
import com.didi.frame.controlpanel.pin.PinBaseView;
import com.didi.frame.controlpanel.pin.TriggerPinView;
import com.didi.frame.price.PriceOperator;
import com.didi.frame.remark.RemarkOperator;
import com.didi.frame.wait.WaitOperator;

import java.util.ArrayList;

public class OperationArea extends BaseLayout {
	private PriceOperator priceOperator;
	private WaitOperator waitOperator;
	private RemarkOperator remarkOperator;
	private CarModelOperator carModelOperator;
	private CarPoolOperator carPoolOperator;
	/**
	 * -1 means no layout pass has happened yet; doLayout returns early until onLayout records real
	 * bounds.
	 */
	private int left = -1, top = -1, right = -1, bottom = -1;
	private boolean changed;

	public OperationArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OperationArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OperationArea(Context context) {
		super(context);
	}

	public void activate() {
		priceOperator.registerListeners();
		waitOperator.registerListeners();
		remarkOperator.registerListeners();
		carModelOperator.registerListeners();
		carPoolOperator.registerListeners();
	}

	@Override
	public void clear() {
		// Each child is cast to PinBaseView. Enabled triggers are shown and every other pin is
		// made invisible. Every pin is then reset, so enabled triggers are reset twice.
		PinBaseView pin;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			pin = (PinBaseView) getChildAt(i);
			if ((pin instanceof TriggerPinView) && pin.isEnabled()) {
				pin.show();
				pin.reset();
			} else {
				pin.invisible();
			}
			pin.reset();
		}
	}

	public void deactivate() {
		priceOperator.unregisterListeners();
		waitOperator.unregisterListeners();
		remarkOperator.unregisterListeners();
		carModelOperator.unregisterListeners();
		carPoolOperator.unregisterListeners();
	}

	public void doLayout() {
		// The bounds count as recorded as soon as left, top or bottom is not -1; right is not
		// checked.
		if (left == -1 && top == -1 && bottom == -1) {
			return;
		}
		int left = this.left, top = this.top, right = this.right, bottom = this.bottom;
		// Operation area
		int childCount = getChildCount();
		PinBaseView temp;
		View view;
		ArrayList<TriggerPinView> pins = new ArrayList<TriggerPinView>();
		// Only enabled triggers get a slot. Animations are cleared on every child so leftover
		// transforms do not shift the new positions.
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if ((view instanceof TriggerPinView) && view.isEnabled()) {
				pins.add((TriggerPinView) view);
			}
			view.clearAnimation();
		}
		int childWidth = 0;
		int splitWidth = 0;
		int triggerSize = pins.size();

		LogUtil.d("OperationArea", "onLayout list count : " + triggerSize);

		splitWidth = ControlPanelHelper.getSplitWidth(triggerSize);
		int screenWidth = WindowUtil.getWindowWidth();

		int index = 0;
		int offset = 0;
		// The left margin centres the row. Example: screen 1080, pin size 200, 3 triggers and gap
		// 60 give a row of 600 + 120 = 720 and a margin of 180; the offsets are 180, 440 and 700.
		childWidth = (screenWidth - (PinBaseView.getSize() * triggerSize + splitWidth
				* (triggerSize - 1))) / 2;
		for (int i = 0; i < triggerSize; i++) {
			index = i;
			offset = childWidth + (PinBaseView.getSize() + splitWidth) * index;
			temp = pins.get(i);
			// Offsets step by PinBaseView.getSize(), but each pin keeps its own current width and
			// spans the area's top to bottom.
			temp.layout(offset, top, offset + temp.getWidth(), bottom);
		}

		// Content area
		ArrayList<Operator> operators = Operator.getOperators();
		int size = operators.size();
		Operator operator;
		for (int i = 0; i < size; i++) {
			operator = operators.get(i);
			operator.layout(changed, left, top, right, bottom);
		}
	}

	public CarModelOperator getCarModelOperator() {
		return carModelOperator;
	}

	public CarPoolOperator getCarPoolOperator() {
		return carPoolOperator;
	}

	public PriceOperator getPriceOperator() {
		return priceOperator;
	}

	public RemarkOperator getRemarkOperator() {
		return remarkOperator;
	}

	public WaitOperator getWaitOperator() {
		return waitOperator;
	}

	@Override
	protected void onInit() {
		super.onInit();
		// Construction order sets the order in the static list, which differs from the init order
		// below. The area is assigned before any init runs, so init can already reach it.
		priceOperator = new PriceOperator();
		waitOperator = new WaitOperator();
		remarkOperator = new RemarkOperator();
		carModelOperator = new CarModelOperator();
		carPoolOperator = new CarPoolOperator();

		priceOperator.setOperationArea(this);
		waitOperator.setOperationArea(this);
		remarkOperator.setOperationArea(this);
		carModelOperator.setOperationArea(this);
		carPoolOperator.setOperationArea(this);

		carPoolOperator.init();
		priceOperator.init();
		waitOperator.init();
		carModelOperator.init();
		remarkOperator.init();
	}

	@Override
	protected int onInitLayoutResId() {
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The latest bounds are stored so that doLayout, which is public, can reposition pins
		// later without a new layout pass.
		this.changed = changed;
		left = l;
		top = t;
		right = r;
		bottom = b;
		doLayout();

		LogUtil.d("OperationArea", "onLayout");
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	@Override
	public void reset() {
		// Like clear, but disabled triggers use hide() where clear uses invisible(), and enabled
		// triggers are reset only once.
		PinBaseView pin;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			pin = (PinBaseView) getChildAt(i);
			if ((pin instanceof TriggerPinView) && pin.isEnabled()) {
				pin.show();
			} else {
				if (pin instanceof TriggerPinView) {
					pin.hide();
				} else {
					pin.invisible();
				}
			}
			pin.reset();
		}
	}
}
