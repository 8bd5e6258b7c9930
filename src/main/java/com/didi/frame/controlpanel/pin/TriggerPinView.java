/*
 * Extends the pin view with a list of click listeners that callers can add and remove. The list is
 * created on the first `addListener` call, and both removal methods do nothing while it is still
 * null.
 */
package com.didi.frame.controlpanel.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TriggerPinView extends PinBaseView {

	/**
	 * Stays null until the first `addListener` call. Duplicates are allowed, so one listener can
	 * be added twice.
	 */
	protected ArrayList<View.OnClickListener> listeners;

	public TriggerPinView(Context context) {
		super(context);
	}

	public TriggerPinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TriggerPinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addListener(View.OnClickListener clickListener) {
		if (listeners == null) {
			listeners = new ArrayList<View.OnClickListener>();
		}
		listeners.add(clickListener);
	}

	/**
	 * remove all listener
	 */
	public void removeAllListener() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	public void removeListener(View.OnClickListener clickListener) {
		if (listeners == null) {
			return;
		} else {
			// Removes only the first matching occurrence if the same listener was added more than
			// once.
			listeners.remove(clickListener);
		}
	}

}
