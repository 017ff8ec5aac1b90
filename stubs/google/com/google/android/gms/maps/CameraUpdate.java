// Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A move of the camera onto a target, at a new zoom or at the zoom it has.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, zoom != null ? zoom : current.zoom);
    }
}
