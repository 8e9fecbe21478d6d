/*
 * Callback pair that receives either a produced value or the failure in its place.
 */
package app.core;

public interface ResultCallback {

    void onResult(Object value);

    void onError(Throwable throwable);
}
