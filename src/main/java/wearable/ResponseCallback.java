/*
 * Turns a capability-data callback into a single CapabilityResult delivered to the wrapped
 * ResultSink.
 */
package wearable;

final class ResponseCallback extends CallbackHolder {
    public ResponseCallback(results.ResultSink callback) {
        super(callback);
    }

    @Override
    public final void onCapabilityData(CapabilityDataResponse response) {
        CapabilityData resp = null;
        // The status code goes through StatusUtil.toStatus; data is wrapped only when non-null,
        // otherwise the result carries null.
        deliver(new CapabilityResult(StatusUtil.toStatus(response.statusCode), (resp = response.data) != null ? new CapabilityWrapper(resp) : null));
    }
}
