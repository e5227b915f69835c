// Stand-in for the ads SDK (not served here): an ad error with a message.
package com.google.android.gms.ads;

public class AdError {
    /** Error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String message;

    /**
     * This stub takes only a message, while the SDK's AdError is built from a code, a message and
     * a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
