/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): a native ad drawn by NativeAdView. */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
