// Stand-in for AdMob's banner: a View sized from its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize size;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The unit id is dropped; AdMob's AdView keeps it for requests.
	 */
	public void setAdUnitId(String unitId) {
	}

	public void setAdSize(AdSize size) {
		this.size = size;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		MobileAds.load(listener, () -> { });
	}

	public void destroy() {
		listener = new AdListener() { };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext()));
	}
}
