/* Stand-in for the Fabric SDK behind Crashlytics (crash-reporting service, cannot run here): the SDK's start-up. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Starts nothing: the kits are not run and nothing is reported anywhere.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
