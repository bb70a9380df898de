package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads AdRequest (see {@link MobileAds}).
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
