/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): an ad request. */
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
