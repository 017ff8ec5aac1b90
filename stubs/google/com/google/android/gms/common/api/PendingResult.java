// Stand-in for Google Play services (com.google.android.gms), which needs the Google Play services app Robolectric lacks: only the members this app calls.
package com.google.android.gms.common.api;

/**
 * A result that is ready at once: the callback gets it when it is set.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
