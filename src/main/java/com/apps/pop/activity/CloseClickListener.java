package com.apps.pop.activity;

import android.view.View;

/**
 * The close button handler. closeAD cancels the dialog and clears POP_SHOW.
 */
class CloseClickListener implements View.OnClickListener {
	final PopActivity activity;

	CloseClickListener(final PopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.closeAD();
	}
}
