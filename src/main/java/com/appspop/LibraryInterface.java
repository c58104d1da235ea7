/*
 * The three calls a host app makes: initialise with its app id and secret, show a pop, and close
 * it.
 */
package com.appspop;

import android.content.Context;

/**
 * What a host app calls. LibraryProvider implements it.
 */
public interface LibraryInterface {

	void initSDK(Context c, String appid, String appsecret);

	void showPop(Context c);

	void closePop(Context c);
}
