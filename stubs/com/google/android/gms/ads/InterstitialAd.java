// Stand-in for the mobile-ads SDK (an ad service, not served here): only the members the app uses.
// With no ad server here, no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad, shown once it has loaded. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Asks the ad server for an ad: there is none to ask, so nothing loads. */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here, while the SDK returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
