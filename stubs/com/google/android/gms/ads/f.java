/* Stand-in for Google Mobile Ads (ad service, cannot run here), under the names the app calls: a banner view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An empty banner: a load finds no ad and reports nothing, so b_2.a() is never called.
 */
public class f extends LinearLayout {

    public f(Context context) {
        super(context);
    }

    public void setAdSize(e_2 adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(b_2 listener) {
    }

    /**
     * Loads: no ad to give, nothing is reported.
     */
    public void a(d_2 request) {
    }
}
