package wearable;

/**
 * Base for one-shot callbacks. Subclasses override one callback method and pass their result to
 * deliver.
 */
abstract class CallbackHolder extends WearableCallbacksAdapter {
    private results.ResultSink callback;

    public CallbackHolder(results.ResultSink callback) {
        this.callback = callback;
    }

    /** Hands the result to the callback once, then drops the callback. */
    public final void deliver(Object obj) {
        results.ResultSink callback = this.callback;
        if (callback != null) {
            callback.setResult(obj);
            this.callback = null;
        }
    }
}
