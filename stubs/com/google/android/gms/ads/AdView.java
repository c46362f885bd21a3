// Stand-in for the mobile-ads SDK (an ad service, not served here): only the members the app uses.
// With no ad server here, no ad ever loads.
package com.google.android.gms.ads;

/** A banner; the app keeps a field of this type and shows none. */
public class AdView {
}
