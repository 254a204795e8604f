/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the advertiser's icon in a native ad. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stays blank: no ad ever loads, so there is no icon to show.
 */
public class AdIconView extends View {

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
