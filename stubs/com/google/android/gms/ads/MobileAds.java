package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): there is nothing to
 * initialise; AdView shows a plain placeholder banner.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
