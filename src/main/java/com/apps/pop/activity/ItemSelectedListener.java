package com.apps.pop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.apps.pop.AppConfig;
import com.apps.pop.util.AdDatabaseHelper;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final PopActivity activity;

	ItemSelectedListener(final PopActivity activity) {
		this.activity = activity;
		loadedCount = 0;
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The dot strip is redrawn on every selection, with the highlight following the position.
		activity.showPointsAsync(ImageAdapter.POINT_COUNT, position,
				AppConfig.context, activity.previewImage);
		final int pos = position % ImageAdapter.POINT_COUNT;
		// Only positions 0..4 log a stat, at most POINT_COUNT per listener. Reselecting one of
		// them before the cap logs it again.
		if (position < ImageAdapter.POINT_COUNT && loadedCount < ImageAdapter.POINT_COUNT) {
			// Record a stat entry for each of the first items shown.
			AdDatabaseHelper helper = AdDatabaseHelper.create(AppConfig.context);
			try {
				helper.insertStat(activity.shownAds.items[pos], "1");
				loadedCount++;
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
	}

	private int loadedCount;

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
