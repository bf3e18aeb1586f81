/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt here): the base of the
 * app's ad listeners. No ad is shown here, so no event is ever sent to it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
