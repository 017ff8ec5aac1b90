// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A stand-in status carries no resolution.
     */
    public PendingIntent getResolution() {
        return null;
    }
}
