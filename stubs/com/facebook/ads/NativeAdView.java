/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the SDK's own layout of a native ad. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An empty view: no ad ever loads, so there is nothing to draw.
 */
public class NativeAdView extends LinearLayout {

    public enum Type {
        HEIGHT_300
    }

    private NativeAdView(Context context) {
        super(context);
    }

    /**
     * Ignores ad and type, unlike the real render.
     */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new NativeAdView(context);
    }
}
