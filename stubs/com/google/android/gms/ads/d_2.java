/* Stand-in for Google Mobile Ads (ad service, cannot run here), under the names the app calls: a banner request. */
package com.google.android.gms.ads;

public class d_2 {

    private d_2() {
    }

    /**
     * Builds a request.
     */
    public static class a_2 {

        public d_2 a() {
            return new d_2();
        }
    }
}
