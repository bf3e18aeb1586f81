/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not rebuilt here): no ad is ever
 * served, so isLoaded() answers false and the app goes on without one.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "interstitial " + adUnitId + " requested; no ads are served here");
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
