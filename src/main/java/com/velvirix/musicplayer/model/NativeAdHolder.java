/*
 * A mutable pair of an ad and its load flag, which are set separately.
 */
package com.velvirix.musicplayer.model;

import com.facebook.ads.NativeBannerAd;

/**
 * One native ad slot of the songs list: the ad once it has loaded.
 */
public class NativeAdHolder {

    private NativeBannerAd ad;
    /**
     * Starts false, and setting the ad does not change it.
     */
    private boolean loaded;

    public NativeBannerAd getAd() {
        return ad;
    }

    public void setAd(NativeBannerAd ad) {
        this.ad = ad;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
