package com.apps.pop.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Builds the dot strip off the creating thread and hands the bitmap to handler in msg.obj.
 */
class PointsThread extends Thread {

      PointsThread(final PopActivity activity, final int count, final int selectedIndex,
      		final Context context,
      		final Handler handler) {
      	this.activity = activity;
      		this.count = count;
      		this.selectedIndex = selectedIndex;
      		this.context = context;
      		this.handler = handler;
      }

	final PopActivity activity;


      @Override
      public void run() {
            // The gallery position wraps onto the dots: position 12 with count 5 lights dot 2.
            // count must not be 0.
            final Bitmap target = activity.buildStrip(count, selectedIndex % count, context, "point_normal.png", "point_selected.png", 14);
            final Message msg = new Message();
            msg.obj = target;
            handler.sendMessage(msg);
      }

      private final int count;
      private final int selectedIndex;
      private final Context context;
      private final Handler handler;
  }
