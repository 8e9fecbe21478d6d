/*
 * Callbacks for a fetch starting, completing, or failing with an error.
 */
package app.core;

public interface FetchListener {
    void onStart(PieceTracker tracker);
    void onComplete(CacheSource source);
    void onFailure(CacheSource source, Throwable t);
}
