// Stand-in for the ad SDK's AdRequest and its Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load reports: no ad is ever served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
