/* Stand-in for Google Mobile Ads (ad service, cannot run here): the SDK's start-up. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Nothing to set up: the stand-in network never serves an ad.
     */
    public static void initialize(Context context, String appId) {
    }
}
