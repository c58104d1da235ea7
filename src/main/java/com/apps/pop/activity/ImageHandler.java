package com.apps.pop.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Receives the strip bitmap from PointsThread. It runs on the looper of the thread that created
 * it, which must have one.
 */
class ImageHandler extends Handler {
      ImageHandler(final PopActivity activity, final ImageView imageView) {
      		this.activity = activity;
      		this.imageView = imageView;
      }
      final PopActivity activity;

      @Override
      public void handleMessage(final Message msg) {
          imageView.setImageBitmap((Bitmap) msg.obj);
      }

      private final ImageView imageView;
  }
