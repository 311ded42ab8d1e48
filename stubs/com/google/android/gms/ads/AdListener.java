// Stand-in for Google Mobile Ads, an ad service that can't be had here: no ad ever loads, so it is never called.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
