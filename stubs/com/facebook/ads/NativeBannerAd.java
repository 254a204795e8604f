/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): a small native ad laid out by the app. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Nothing to register: no ad ever loads, so its views are never clicked through.
     */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
    }
}
