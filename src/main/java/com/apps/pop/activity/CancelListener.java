package com.apps.pop.activity;

import android.content.DialogInterface;

/**
 * Covers cancel by the back key too, so POP_SHOW is cleared however the dialog is cancelled.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	final PopActivity activity;

	CancelListener(final PopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.closeAD();
	}
}
