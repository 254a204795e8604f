/* Stand-in for Google Mobile Ads (ad service, cannot run here): a full-screen ad. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads, so isLoaded() stays false and show() shows nothing.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Whether an ad is loaded: never.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Never called back: nothing is shown, so nothing is closed.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Nothing is loaded, so nothing shows.
     */
    public void show() {
    }

    /**
     * No ad to give: nothing is loaded and nothing is reported.
     */
    public void loadAd(AdRequest request) {
    }
}
