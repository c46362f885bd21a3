// Stand-in for the mobile-ads SDK (an ad service, not served here): only the members the app uses.
// With no ad server here, no ad ever loads.
package com.google.android.gms.ads;

/** One request for an ad. */
public class AdRequest {
    public static class Builder {
        /**
         * Builds an empty request, since this builder takes no settings.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
