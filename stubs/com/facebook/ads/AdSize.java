/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): a banner's size. */
package com.facebook.ads;

public class AdSize {

    /**
     * A banner of the screen's width, 50dp high.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
