/*
 * Base for the panel operators, each owning a trigger pin and content pins. Every constructor
 * appends the instance to a static list that this class never prunes, and OperationArea.doLayout
 * lays out every listed operator. The owning area is attached after construction through
 * setOperationArea.
 */
package com.didi.frame.controlpanel;

import com.didi.frame.controlpanel.pin.PinBaseView;
import com.didi.frame.controlpanel.pin.TriggerPinView;

import java.util.ArrayList;

public abstract class Operator {
	private static ArrayList<Operator> operators = new ArrayList<Operator>();
	private OperationArea operationArea;

	protected Operator() {
		// Registration happens before subclass fields are initialised, so the list can briefly
		// hold partly built operators.
		operators.add(this);
	}

	public static ArrayList<Operator> getOperators() {
		return operators;
	}

	public abstract PinBaseView[] getContentPins();

	public OperationArea getOperationArea() {
		return operationArea;
	}

	public abstract TriggerPinView getTrigger();

	public abstract void hideContentPins();

	public abstract void layout(boolean changed, int l, int t, int r, int b);

	public void onDestroy() {
	}

	public void setOperationArea(OperationArea operationArea) {
		this.operationArea = operationArea;
	}

	public abstract void showContentPins();
}
