/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the callbacks of a native ad. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
