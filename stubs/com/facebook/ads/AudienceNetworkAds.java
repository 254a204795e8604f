/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the SDK's start-up. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Nothing to set up: the stand-in network never serves an ad.
     */
    public static void initialize(Context context) {
    }

    /**
     * No separate ad process runs here, so every process is the app's own.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
