/*
 * Implements all six CommonDialog.CommonDialogListener callbacks as empty methods, so a subclass
 * overrides only the ones it needs.
 */
package com.didi.ddrive.ui.component;

import com.didi.common.ui.component.CommonDialog;

public class DialogListener implements CommonDialog.CommonDialogListener {

	public DialogListener() {
		super();
	}

	@Override
	public void cancel() {
	}

	@Override
	public void firstClick() {
	}

	@Override
	public void secondClick() {
	}

	@Override
	public void thirdClick() {
	}

	@Override
	public void submit() {
	}

	@Override
	public void submitOnly() {

	}

}
