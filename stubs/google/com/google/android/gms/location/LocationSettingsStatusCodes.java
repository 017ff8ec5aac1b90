// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int SUCCESS = 0;

    public static final int RESOLUTION_REQUIRED = 6;
}
