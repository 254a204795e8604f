/* Stand-in for the Facebook Audience Network SDK (ad service, cannot run here): the reason a load failed. */
package com.facebook.ads;

public class AdError {

    /**
     * The answer of a network with no ad to give.
     */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
