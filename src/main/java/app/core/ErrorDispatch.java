package app.core;

/**
 * Hands an error to a callback; posted to the event queue.
 */
class ErrorDispatch implements Runnable {
    private final ResultCallback callback;
    private final Throwable error;

    ErrorDispatch(ResultCallback callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    public void run() {
        callback.onError(error);
    }
}
