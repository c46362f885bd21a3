/*
 * Wraps one InterstitialAd built on the application; loadInterstitial must run before
 * displayInterstitial can show anything.
 */
package com.teltalio.hdtelescope.binocularscamera;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial ads: one is requested on create and shown, when it has loaded, after a photo or on
 * the way to the gallery.
 */
public class ads {
    private final InterstitialAd interstitialAd;

    public ads(Application application) {
        interstitialAd = new InterstitialAd(application);
    }

    public void loadInterstitial() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the loaded ad, if there is one, and asks for the next. */
    public void displayInterstitial() {
        // When no ad has loaded yet the call does nothing, and no new request is made.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadInterstitial();
        }
    }
}
