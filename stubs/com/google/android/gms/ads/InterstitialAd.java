// Stand-in for Google Mobile Ads, an ad service that can't be had here: nothing loads and nothing shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Always false, unlike the real ad, which reports true once it has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
