package com.apps.pop.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.apps.pop.AppConfig;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdServiceLauncher;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final PopActivity activity;

	ItemClickListener(final PopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Gallery positions are unbounded, so they are folded by the pool's length, as the adapter
		// does.
		final int pos = position % activity.shownAds.items.length;
		AdDatabaseHelper helper = AdDatabaseHelper.create(AppConfig.context);
		// The click is recorded before the ad service is started for the same item.
		helper.recordClick(activity.shownAds.items[pos].id, "1");
		AdServiceLauncher.startAdService(activity.shownAds.items[pos], 1);
		Toast.makeText(AppConfig.context, "正在为您下载，请稍后", Toast.LENGTH_SHORT).show();
	}
}
