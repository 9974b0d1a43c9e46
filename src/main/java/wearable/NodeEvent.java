/*
 * Immutable pairing of an int code with a NodeEventData payload, written to a parcel as fields 2
 * and 3.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class NodeEvent extends parceling.ParcelableBase {
    public static final Parcelable.Creator<NodeEvent> CREATOR = new NodeEventCreator();
    public final int code;
    public final NodeEventData event;

    public NodeEvent(int code, NodeEventData event) {
        this.code = code;
        this.event = event;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 2, this.code);
        // The payload is written as a nested parcelable under id 3, and flags is passed through to
        // it.
        parceling.ParcelWriter.writeParcelable(out, 3, this.event, flags, false);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
