// Stand-in for AdMob's AdSize, in dp. SMART_BANNER is the screen's width by 50 dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
	/**
	 * Height stays 50 dp here, whereas AdMob picks 32, 50 or 90 dp by screen height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);
	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return width < 0 ? metrics.widthPixels : Math.round(width * metrics.density);
	}

	int getHeightInPixels(Context context) {
		return Math.round(height * context.getResources().getDisplayMetrics().density);
	}
}
