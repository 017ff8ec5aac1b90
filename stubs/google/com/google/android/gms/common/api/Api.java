// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient is built with; the stand-in needs nothing from it.
 */
public final class Api {
}
