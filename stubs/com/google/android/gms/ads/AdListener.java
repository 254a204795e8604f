/* Stand-in for Google Mobile Ads (ad service, cannot run here): the callbacks of a banner or a full-screen ad. */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * An ad loaded; never called here, as no ad ever loads.
     */
    public void onAdLoaded() {
    }

    /**
     * The ad was closed.
     */
    public void onAdClosed() {
    }
}
