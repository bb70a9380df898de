package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Mobile Ads banner (see {@link MobileAds}): a plain placeholder that shows
 * "Ad" once an ad is loaded.
 */
public class AdView extends TextView {

    private String mAdUnitId;
    private AdSize mAdSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void loadAd(AdRequest request) {
        // Loads nothing and needs no ad unit ID, unlike the SDK.
        setText("Ad");
        setMinHeight((int) (mAdSize.getHeight() * getResources().getDisplayMetrics().density));
    }
}
