/*
 * Turns a value-response callback into one ValueResult delivered to the wrapped ResultSink.
 */
package wearable;

final class StatusCallback extends CallbackHolder {
    public StatusCallback(results.ResultSink callback) {
        super(callback);
    }

    @Override
    public final void onValueResponse(ValueResponse response) {
        deliver(new ValueResult(StatusUtil.toStatus(response.statusCode), response.value));
    }
}
