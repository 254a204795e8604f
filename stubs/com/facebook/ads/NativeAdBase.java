/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): what native ads share. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad that never loads: a load ends in onError with no fill, so its texts stay empty.
 */
public abstract class NativeAdBase implements Ad {

    private NativeAdListener listener;

    public NativeAdBase(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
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
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Drops the listener, so an answer still on its way is not reported.
     */
    @Override
    public void destroy() {
        listener = null;
    }

    /**
     * No view was ever registered, as no ad ever loads.
     */
    public void unregisterView() {
    }

    /**
     * These getters all give null here, and hasCallToAction gives false, where the real SDK
     * returns the loaded ad's texts.
     */
    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }
}
