/*
 * A demo activity that builds a vertical layout with one button, initialises the SDK through a
 * LibraryProvider, and makes the button request the pop. It registers a MessageReceiver for
 * "com.apps.pop.MESSAGE" in onCreate and unregisters it in onDestroy, keeping the two calls
 * paired.
 */
package com.apps.pop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

public class ShowActivity extends Activity {

	 LibraryProvider provider;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 LinearLayout ll = new LinearLayout(this);
		 ll.setOrientation(LinearLayout.VERTICAL);
		 this.setContentView(ll);
		  Button showButton = new Button(this);
		   showButton.setText("启动应用内插屏_间隔2分钟");
		   
		   // The provider is created before the listener is attached, because ShowClickListener
		   // reads this field on every click.
		   provider = new LibraryProvider();
		   provider.initSDK(this, "YOUR_APP_ID",
					"YOUR_APP_SECRET");
		  
		   showButton.setOnClickListener(new ShowClickListener(this));
		   ll.addView(showButton);
		   registerReceiver(messageReceiver, new IntentFilter("com.apps.pop.MESSAGE"));
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	private final BroadcastReceiver messageReceiver = new MessageReceiver(this);
		
}
