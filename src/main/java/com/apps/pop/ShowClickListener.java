/*
 * Forwards each click to the owning activity's provider as a showPop request, passing the activity
 * as context.
 */
package com.apps.pop;

import android.view.View;

class ShowClickListener implements View.OnClickListener {	
final ShowActivity activity;
	
	ShowClickListener(ShowActivity activity) {
	    super();
	    this.activity = activity;
	  }

	@Override
	public void onClick(View view) {
		activity.provider.showPop(activity);
	}
}
