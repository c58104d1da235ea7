/*
 * Implements the library entry points. initSDK stores the application context and the credentials
 * in both AppConfig and preferences, then asks AdRequests for the config and, if its data is not
 * fresh, for the "ad" list. showPop first recovers missing credentials from preferences, then from
 * manifest meta-data, and then launches the pop through PopLauncher. closePop closes the
 * registered pop activity, if there is one.
 */
package com.apps.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.apps.pop.net.AdRequests;
import com.apps.pop.net.PopLauncher;
import com.appspop.LibraryInterface;

public class LibraryProvider implements LibraryInterface {

	@Override
	public void initSDK(Context c, String appid, String appsecret) {
		try {
			// Forces AsyncTask's class to load and initialise on the calling thread; if the class
			// is not found, this is only logged.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Keeping the application context rather than c means the static field does not hold on to
		// the caller's activity.
		AppConfig.context = c.getApplicationContext();
		// getPreferences depends on context being set just above; if called earlier it returns
		// null, and edit() would throw.
		SharedPreferences preferences = AppConfig.getPreferences();
		preferences.edit().putString(AppConfig.appIdPrefKey, appid).commit();
		preferences.edit()
				.putString(AppConfig.appSecretPrefKey, appsecret)
				.commit();
		AppConfig.appId = appid;
		AppConfig.appSecret = appsecret;
		AdRequests.fetchConfig();
		if (!AdRequests.isDataFresh())
			AdRequests.fetchAdList("ad");

	}

	@Override
	public void showPop(Context c) {
		if(c==null)
			return;
		// This is refreshed on every call, so PopLauncher gets a non-null context even if initSDK
		// never ran.
		AppConfig.context = c.getApplicationContext();
		// Fall back to the stored preferences, then to the manifest meta-data
		if (AppConfig.appId.equals("0") || AppConfig.appSecret.length() == 0) {			
			SharedPreferences preferences = AppConfig.getPreferences();
			AppConfig.appId = preferences.getString(
					AppConfig.appIdPrefKey, "0");
			AppConfig.appSecret = preferences.getString(
					AppConfig.appSecretPrefKey, "");
			// Preferences held no credentials either, so the manifest meta-data is tried next.
			if (AppConfig.appId.equals("0") || AppConfig.appSecret.length() == 0) {
				try {
					ApplicationInfo info = c.getPackageManager()
							.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
						Bundle bundle = info.metaData;				
					if (bundle != null) {
						AppConfig.appId = bundle.getString(AppConfig.appIdMetaKey, "0");
						AppConfig.appSecret = bundle
								.getString(AppConfig.appSecretMetaKey, "");
						// Stores the meta-data values, markers included, before the check below
						// tests them.
						preferences.edit().putString(AppConfig.appIdPrefKey,
								AppConfig.appId).commit();
						preferences.edit()
								.putString(AppConfig.appSecretPrefKey,
										AppConfig.appSecret).commit();
					}
					// An absent key reads as the "0" and empty markers, so a later call still finds
					// them. On failure the pop is not launched.
					if (AppConfig.appId == null || AppConfig.appSecret == null
							|| AppConfig.appId.equals("0")
							|| AppConfig.appSecret.length() == 0) {
						Toast.makeText(c, "sdk init error", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} catch (PackageManager.NameNotFoundException e) {
					// If the package lookup fails, the error is only logged and execution falls
					// through to launching the pop with whatever credentials are set.
					e.printStackTrace();
				}
			}
		}		
		PopLauncher.launchPop(AppConfig.context);
	}

	@Override
	public void closePop(Context c) {
		// c is not used; nothing happens when no pop activity is registered.
		if (AppConfig.popActivity != null)
			AppConfig.popActivity.closeAD();
	}
}
