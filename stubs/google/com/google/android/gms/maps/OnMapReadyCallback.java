// Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
