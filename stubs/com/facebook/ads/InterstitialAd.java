/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): a full-screen ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never loads: a load ends in onError with no fill.
 */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always false here, whereas the real SDK returns true once a load has succeeded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Answers later on the main looper, as a real network does, with no fill.
     */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing is loaded, so nothing shows.
     */
    public boolean show() {
        return false;
    }

    /**
     * Drops the listener, so an answer still on its way is not reported.
     */
    @Override
    public void destroy() {
        listener = null;
    }
}
