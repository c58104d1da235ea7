/*
 * Handles the broadcast that ShowActivity registers it for. It shows the "message2" string extra
 * upper-cased in a long toast, then launches the pop with the receiving context.
 */
package com.apps.pop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.apps.pop.net.PopLauncher;

class MessageReceiver extends BroadcastReceiver {
   final ShowActivity activity; 
   MessageReceiver(ShowActivity activity) {
	    super();
	    this.activity = activity;
	  }
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message2");
		Toast.makeText(context, message.toUpperCase(), Toast.LENGTH_LONG).show();
		PopLauncher.launchPop(context); 
	}
 }
