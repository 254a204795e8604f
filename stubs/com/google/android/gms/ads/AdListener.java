/* Stand-in for Google Mobile Ads (ad service, cannot run here), under the names the app calls: the callbacks of a full-screen ad. */
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * The ad was closed.
     */
    public void c() {
    }
}
