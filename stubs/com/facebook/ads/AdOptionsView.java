/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the AdChoices button of a native ad. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An empty view: no ad ever loads, so there are no ad choices to offer.
 */
public class AdOptionsView extends LinearLayout {

    /**
     * Ignores ad and layout, unlike the real view.
     */
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }
}
