/*
 * Stand-in for Google Mobile Ads' banner view (the ads SDK is not served here): a plain text
 * placeholder that shows "Ad" once a request is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the real AdView, fetches no ad.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
	}
}
