/* Stand-in for Google Mobile Ads (ad service, cannot run here): a banner's size. */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * The banner size the app asks for: the screen's width.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
