/* Stand-in for Google Mobile Ads (ad service, cannot run here): a banner view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An empty banner: a load finds no ad and reports nothing, so onAdLoaded() is never called.
 */
public class AdView extends LinearLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Ignored; the real AdView keeps and calls this listener.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * No ad to give: nothing is reported.
     */
    public void loadAd(AdRequest request) {
    }
}
