package com.apps.pop.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apps.pop.AppConfig;
import com.apps.pop.ad.ImageLoader;
import com.apps.pop.ad.TaskQueue;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdPool;
import com.apps.pop.util.Util;

/**
 * Built directly with a context, never by the framework; the constructor stores it in
 * AppConfig.context, which every view, preference and dialog below is created with.
 */
public class PopActivity extends Activity {
	public PopActivity(Context context) {
		AppConfig.context = context;
	}

	/**
	 * adList holds every ad read from the database; shownAds holds the subset shown in the gallery
	 * and indexed by the listeners.
	 */
	protected AdPool shownAds;
	protected AdPool adList;
	protected Dialog dialog;
	protected FlingGallery gallery;

	/**
	 * Draws count dots side by side into one bitmap, using the selected image at selectedIndex.
	 * Each slot is the selected image's width plus 10 px, and the first dot starts one image width
	 * in. Example: a 20 px image and count 5 give a 180 x 30 bitmap with dots at x 20, 50, 80, 110
	 * and 140.
	 */
	final Bitmap buildStrip(final int count, final int selectedIndex, final Context context,
			final String normalImg, final String selectedImg, final int spaceSize) {
		final Canvas canvas = new Canvas();
		final Bitmap imgNormal = Util.loadScaledBitmap(context, normalImg);
		final Bitmap imgSelected = Util.loadScaledBitmap(context, selectedImg);
		// Both dot images are taken to share this width; it sets the bitmap height and the slot
		// width.
		final int dimensionSize = imgSelected.getWidth();
		Bitmap target = Bitmap.createBitmap((count + 1) * (dimensionSize  + 10), dimensionSize  + 10, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(target);
		int xOffset = dimensionSize;
		for (int i = 0; i < count; i++) {
			if (i == selectedIndex) {
				canvas.drawBitmap(imgSelected, xOffset, 0, null);
			} else {
				canvas.drawBitmap(imgNormal, xOffset, 0, null);
			}
			xOffset += dimensionSize + 10;
		}
		return target;
	}

	public Handler handler = new PopHandler(this);

	/**
	 * The strip is built on a new thread. ImageHandler is created here, so it sets the bitmap on
	 * this thread's looper.
	 */
	final void showPointsAsync(final int count, final int selectedIndex,
			final Context context,
			final ImageView container) {
		new PointsThread(this, count, selectedIndex, context, new ImageHandler(this, container)).start();
	}

    DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

    @SuppressLint("NewApi")
    DialogInterface.OnShowListener showListener = new ShowListener(this);

    ImageView previewImage;

    private Button closeButton;

    @SuppressLint("NewApi")
	final void showAD() {
		SharedPreferences sp = AppConfig.getPreferences();
		sp.edit().putBoolean("POP_SHOW", true).commit();
		Display wmDisplay = ((WindowManager)AppConfig.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = AppConfig.context.getResources().getConfiguration().orientation;
		int boxWidth ;
		int boxHeight ;
		// The box is square: 80% of the display height in landscape, otherwise 80% of the width.
		// Example: a 720 px wide portrait screen gives 576.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏显示
			boxWidth = (int)(wmDisplay.getHeight() * 0.8);
			boxHeight = (int)(wmDisplay.getHeight()* 0.8);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏显示
			boxWidth = (int)(wmDisplay.getWidth() * 0.8);
			boxHeight = (int)(wmDisplay.getWidth()* 0.8);
		} else {
			// 未选择横竖屏
			boxWidth = (int)(wmDisplay.getWidth() * 0.8);
			boxHeight = (int)(wmDisplay.getWidth()* 0.8);
		}
		final RelativeLayout rl = new RelativeLayout(AppConfig.context);
		rl.setBackgroundColor(0xffffffff);
		// The gallery is 30 px smaller than the box on each axis.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(boxWidth- 30, boxHeight - 30);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		FlingGallery gallery = new FlingGallery(AppConfig.context);
		gallery.setPadding(0,15, 0,10);
		gallery.setLayoutParams(rlp);
		gallery.setBackgroundColor(0xffeeeeee);
		gallery.setFadingEdgeLength(0);
		gallery.setSpacing(30);
		gallery.setUnselectedAlpha(1f);
		this.gallery = gallery;
		gallery.setAdapter(new ImageAdapter(this.shownAds));
		gallery.setOnItemSelectedListener(new ItemSelectedListener(this));
		gallery.setOnItemClickListener(itemClickListener);
        rl.addView(gallery);

		// The close button is a square, 10% of the same display dimension the box is based on.
		int buttonWidth =  (int) (wmDisplay.getWidth() *0.1);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏显示
			buttonWidth =  (int) (wmDisplay.getHeight() *0.1);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏显示
			buttonWidth =  (int) (wmDisplay.getWidth() *0.1);
		} else {
			// 未选择横竖屏
			buttonWidth =  (int) (wmDisplay.getWidth() *0.1);
		}



		RelativeLayout.LayoutParams rlpClose = new RelativeLayout.LayoutParams(buttonWidth, buttonWidth);
		rlpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlpClose.setMargins(0, 0, 0, 10);
		closeButton = new Button(AppConfig.context);
		closeButton.setText("关闭");
		closeButton.setTextColor(0xffffffff);
		closeButton.setBackgroundDrawable(Util.loadBitmapDrawable(AppConfig.context, "close.png"));
		closeButton.setOnClickListener(this.closeClickListener);
		rl.addView(closeButton, rlpClose);

		RelativeLayout.LayoutParams rlpPreview = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				30);
		rlpPreview.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlpPreview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlpPreview.topMargin = 0;
		previewImage = new ImageView(AppConfig.context);
		rl.addView(previewImage, rlpPreview);

		dialog = new Dialog(AppConfig.context,  android.R.style.Theme_Dialog);
		// A system alert window does not need an activity window token, which matters because the
		// dialog is built on AppConfig.context. Android requires the overlay permission for this
		// type.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// Must come before setContentView, or the window throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rl);
		dialog.setOnShowListener(showListener);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Gravity and size are applied after show(), so setAttributes updates the window that is
		// already visible.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp= window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(0xff0000));
		lp.gravity = Gravity.CENTER;
		lp.height = boxHeight;
		lp.width = boxWidth;
        window.setAttributes(lp);
		// The gallery then advances by itself while the pop shows
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, FLING_DELAY);
	}

	/**
	 * Milliseconds between two automatic flings.
	 */
	static final long FLING_DELAY = 3000;

    View.OnClickListener closeClickListener = new CloseClickListener(this);


    AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	private void sendShowMessage() {
		// Loading and showing run when handler processes message 1, on the thread that created
		// this activity.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Returns false when the database has no ads or anything throws. Otherwise it asks selectItems
	 * for 10, shuffles them and resizes to ImageAdapter.POINT_COUNT, which the listeners index by.
	 */
	protected boolean loadAds() {
		try {
			AdDatabaseHelper helper = AdDatabaseHelper.create(AppConfig.context);
			adList = helper.loadAds();
			if (adList.items == null || adList.items.length < 1) {
				return false;
			}
			shownAds = adList.selectItems(10, AppConfig.context);
			shownAds.shuffle();
			shownAds.resize(ImageAdapter.POINT_COUNT);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Works with no dialog. cancel() fires CancelListener, which calls closeAD again; Dialog sends
	 * its cancel message only once, so it stops there.
	 */
	public void closeAD() {
		if (dialog!=null){
			dialog.cancel();
		}
        SharedPreferences sp = AppConfig.getPreferences();
        sp.edit().putBoolean("POP_SHOW", false).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The image cache lives from here until onDestroy nulls it.
		AppConfig.cacheManager = new ImageLoader(AppConfig.context);
	}

	@Override
	public void onDestroy() {
		if (AppConfig.cacheManager != null) {
			AppConfig.cacheManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pause and resume both close any popup, so it never outlasts a lifecycle change of this
		// activity.
		closeAD();
		super.onPause();
	}

	@Override
	protected void onResume() {
		closeAD();
		super.onResume();
	}

	@Override
	public void onStart() {
		// A new TaskQueue on every start; onStop stops it.
		AppConfig.taskQueue  = new TaskQueue();
	}

	@Override
	public void onStop() {
		closeAD();
		if (AppConfig.taskQueue != null) {
			AppConfig.taskQueue.stop();
		}
		onDestroy();
		super.onStop();
	}

	public void startAD() {
		// The popup is only queued when Util reports a network. Errors while posting are only
		// logged.
		if (Util.isNetworkAvailable(AppConfig.context)) {
			try {
				sendShowMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
