/* Stand-in for Google Mobile Ads (ad service, cannot run here), under the names the app calls: the callbacks of a banner. */
package com.google.android.gms.ads;

public abstract class b_2 {

    /**
     * The banner loaded; never called here, as no ad ever loads.
     */
    public void a() {
    }
}
