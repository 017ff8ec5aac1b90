// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * The Places service is not served at all; the app only adds its API to a client.
 */
public class Places {

    public static final Api GEO_DATA_API = new Api();
}
