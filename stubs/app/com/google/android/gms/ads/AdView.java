/*
 * Stand-in for Google Mobile Ads' banner AdView (an ad service, not rebuilt here): an empty view
 * that takes a request and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "banner requested; no ads are served here");
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
