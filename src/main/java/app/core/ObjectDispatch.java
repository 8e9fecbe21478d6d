package app.core;

/**
 * Hands a result to a callback; posted to the event queue.
 */
class ObjectDispatch implements Runnable {
    private final ResultCallback callback;
    private final Object result;

    ObjectDispatch(ResultCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    public void run() {
        callback.onResult(result);
    }
}
