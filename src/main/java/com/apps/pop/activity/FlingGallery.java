package com.apps.pop.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class FlingGallery extends Gallery {

	public FlingGallery(Context context) {
		this(context, null);
	}

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean isMovingRight(MotionEvent e1, MotionEvent e2)
	{
		return (e2.getX() > e1.getX());
	}

	/**
	 * Each fling becomes one arrow-key step, so a fling moves exactly one item whatever its
	 * velocity. A rightward drag shows the previous item. The KeyEvent passed is null.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode;
		if (isMovingRight(e1, e2))
		{
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}
}
