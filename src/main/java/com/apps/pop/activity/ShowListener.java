package com.apps.pop.activity;

import android.content.DialogInterface;

/**
 * Registered in showAD as the dialog's show listener. onShow changes no state.
 */
class ShowListener implements DialogInterface.OnShowListener {
	final PopActivity activity;

	ShowListener(final PopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		if (activity.shownAds!=null && activity.shownAds.items != null && activity.shownAds.items.length < 1) {
		}
	}
}
