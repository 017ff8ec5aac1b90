// Stand-in for Google Maps (com.google.android.gms.maps), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A map that draws nothing. It keeps its camera and, as a map does when the camera stops after a
 * move, calls the idle listener on the main thread. Camera moves end at once (no animation).
 */
public final class GoogleMap {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * Removes the markers and shapes drawn on the map; this map holds none.
     */
    public void clear() {
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }
}
