/*
 * Receives incoming transactions for the IWearableListener descriptor and turns each known
 * transaction code into a call on a WearableListener method. Each case reads its argument from the
 * incoming parcel, calls q0_2.b on that parcel and then invokes the matching method. Codes 10 to
 * 12 and any other unlisted code are not handled. Code 14 is consumed without a listener call.
 */
package wearable;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;

public abstract class WearableListenerStub extends com.google.android.gms.internal.wearable.y_2 implements WearableListener {
    public WearableListenerStub() {
        super("com.google.android.gms.wearable.internal.IWearableListener");
    }

    @Override
    protected final boolean a(int code, Parcel parcel, Parcel data, int flags) {
        switch (code) {
            case 1: {
                DataHolder holder = (DataHolder) com.google.android.gms.internal.wearable.q0_2.a(parcel, DataHolder.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onDataChanged(holder);
                break;
            }
            case 2: {
                MessageData message = (MessageData) com.google.android.gms.internal.wearable.q0_2.a(parcel, MessageData.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onMessageReceived(message);
                break;
            }
            // Codes 3 and 4 read the same Node payload; only the code decides between onNodeJoined
            // and onNodeLeft.
            case 3: {
                Node node = (Node) com.google.android.gms.internal.wearable.q0_2.a(parcel, Node.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onNodeJoined(node);
                break;
            }
            case 4: {
                Node node = (Node) com.google.android.gms.internal.wearable.q0_2.a(parcel, Node.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onNodeLeft(node);
                break;
            }
            case 5: {
                // Unlike the other cases, the list is read directly with Android's
                // createTypedArrayList using Node's creator.
                ArrayList nodes = parcel.createTypedArrayList(Node.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onConnectedNodes(nodes);
                break;
            }
            case 6: {
                NotificationData notification = (NotificationData) com.google.android.gms.internal.wearable.q0_2.a(parcel, NotificationData.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onNotificationReceived(notification);
                break;
            }
            case 7: {
                ChannelEventData channelEvent = (ChannelEventData) com.google.android.gms.internal.wearable.q0_2.a(parcel, ChannelEventData.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onChannelEvent(channelEvent);
                break;
            }
            case 8: {
                CapabilityData capability = (CapabilityData) com.google.android.gms.internal.wearable.q0_2.a(parcel, CapabilityData.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onCapabilityChanged(capability);
                break;
            }
            case 9: {
                EntityUpdateData entityUpdate = (EntityUpdateData) com.google.android.gms.internal.wearable.q0_2.a(parcel, EntityUpdateData.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onEntityUpdate(entityUpdate);
                break;
            }
            case 13: {
                // The request payload is read first and the callback binder second, so this read
                // order must match the order in which the sender writes them.
                MessageData request = (MessageData) com.google.android.gms.internal.wearable.q0_2.a(parcel, MessageData.CREATOR);
                RpcResponseCallback callback = null;
                IBinder binder = parcel.readStrongBinder();
                // A null binder leaves the callback null, and onRequestReceived is then called
                // with no callback.
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.wearable.internal.IRpcResponseCallback");
                    // queryLocalInterface returns the object itself when it lives in this process
                    // and implements RpcResponseCallback; otherwise the raw binder is wrapped in a
                    // new RpcResponseCallback.
                    if (localInterface instanceof RpcResponseCallback) {
                        callback = (RpcResponseCallback)localInterface;
                    } else {
                        callback = new RpcResponseCallback(binder);
                    }
                }
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                onRequestReceived(request, callback);
                break;
            }
            case 14: {
                // Read and discarded; no listener method handles this code.
                FlagsValue value = (FlagsValue) com.google.android.gms.internal.wearable.q0_2.a(parcel, FlagsValue.CREATOR);
                com.google.android.gms.internal.wearable.q0_2.b(parcel);
                break;
            }
            // Unknown codes return false before the shared return true below.
            default:
                return false;
        }
        return true;
    }
}
