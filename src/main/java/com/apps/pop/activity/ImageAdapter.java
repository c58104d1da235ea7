package com.apps.pop.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.apps.pop.AppConfig;
import com.apps.pop.util.AdPool;
import com.apps.pop.util.Util;

/**
 * An endless adapter. It reports Integer.MAX_VALUE items and wraps positions over ads.items, so
 * the gallery loops. ads.items must not be empty, or the modulo throws ArithmeticException.
 */
public class ImageAdapter extends BaseAdapter
{
    @Override
	public int getCount()
    {
        return Integer.MAX_VALUE;
    }
 
    public Object getItem(int position)
    {
		return ads.items[position % ads.items.length];
    }
 
    public long getItemId(int position)
    {
        return position;
    }
 
	private AdPool ads;

	public ImageAdapter(AdPool ads) {
		this.ads = ads;
	}

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View v;
        // New views get FIT_XY scaling and the default background until fillImage loads the ad.
        // Recycled views are refilled.
        if (convertView == null) 
        {  
            ImageView imageView = new ImageView(AppConfig.context);
            v = imageView;
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 
                    ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Util.setBackground(AppConfig.context, v, Util.defaultBgName);
         } 
        else
        {
        	v = convertView;
        } 
		Util util = new Util();
		util.fillImage(ads.items[position % ads.items.length].imageUrl, v);        
		return v;
    }

	/**
	 * Also the dot count, the modulus ItemSelectedListener uses and the size PopActivity.loadAds
	 * resizes the pool to.
	 */
	public static int POINT_COUNT = 5; // number of points to display
}
