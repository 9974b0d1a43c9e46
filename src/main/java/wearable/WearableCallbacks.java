/*
 * Callback interface extending IInterface, with one method per kind of response. The two
 * adapter-based classes here each override a single method: ResponseCallback overrides
 * onCapabilityData and StatusCallback overrides onValueResponse. Each of those turns the response
 * into a result for a ResultSink.
 */
package wearable;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface WearableCallbacks extends IInterface {
    /**
     * onValue and onIntValue take the same IntValue type, so only the method called tells them
     * apart.
     */
    void onValue(IntValue response);

    void onStatus(Status status);

    void onCapabilityData(CapabilityDataResponse response);

    void onIntBool(IntBoolValue response);

    /**
     * onFlags takes FlagsValue, while onFlagsValue takes IntBoolsValue.
     */
    void onFlags(FlagsValue response);

    void onDataHolder(DataHolder dataHolder);

    void onService(ServiceResponse response);

    void onFlagsValue(IntBoolsValue response);

    void onData(DataResponse response);

    void onNode(NodeResponse response);

    void onIntValue(IntValue response);

    void onTarget(TargetResponse response);

    void onNodeList(NodeList response);

    void onEntry(EntryResponse response);

    void onMessage(MessageResponse response);

    void onResponse(GenericResponse response);

    void onAck(AckResponse response);

    void onChannel(ChannelResponse response);

    void onCapability(CapabilityResponse response);

    void onSubscribe(SubscribeResponse response);

    void onDelete(DeleteResponse response);

    void onEvent(NodeEvent nodeEvent);

    void onValueResponse(ValueResponse response);

    void onReset(ResetResponse response);

    void onCapabilityUpdate(CapabilityUpdateResponse response);

    void onUpdate(UpdateResponse response);

    void onPeer(PeerResponse response);

    void onRequest(RequestResponse response);

    void onPayload(PayloadResponse response);

    void onAdd(AddResponse response);

    void onConnection(ConnectionResponse response);

    void onChange(ChangeResponse response);

    void onNotify(NotifyResponse response);
}
