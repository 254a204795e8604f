/* Stand-in for Google Mobile Ads (ad service, cannot run here), under the names the app calls: a banner's size. */
package com.google.android.gms.ads;

public class e_2 {

    /**
     * The banner size the app asks for.
     */
    public static final e_2 g = new e_2();

    private e_2() {
    }
}
