/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not rebuilt here): the request the app
 * builds; no ad is ever served, so the test devices it names are not kept.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
