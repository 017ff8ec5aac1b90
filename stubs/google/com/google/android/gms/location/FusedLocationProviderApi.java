// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashSet;
import java.util.Set;

/**
 * Fixes come from the platform LocationManager, as the fused provider's do.
 */
public class FusedLocationProviderApi {

    private final Set<LocationListener> listeners = new HashSet<>();

    FusedLocationProviderApi() {
    }

    /**
     * The last GPS fix, else the last network fix, else null. A client that is not connected yet
     * is refused, as the services refuse it.
     */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listeners.add(listener);
    }
}
