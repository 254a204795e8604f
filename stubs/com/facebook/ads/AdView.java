/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): a banner view. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * An empty banner: a load always ends in onError with no fill, so nothing ever shows in it.
 */
public class AdView extends LinearLayout implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Answers later on the main looper, as a real network does, with no fill.
     */
    @Override
    public void loadAd() {
        // The real SDK fetches from the network and can call onAdLoaded; this posts only a no-fill
        // error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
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
}
