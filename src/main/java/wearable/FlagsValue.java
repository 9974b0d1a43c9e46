/*
 * Immutable set of one version number and four flags. It writes itself to a parcel as a single
 * object: version as field 1, then enabled, nearby, connected and paired as fields 2 to 5 in that
 * order.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class FlagsValue extends parceling.ParcelableBase {
    public static final Parcelable.Creator<FlagsValue> CREATOR = new FlagsValueCreator();
    public final int version;
    public final boolean enabled;
    public final boolean nearby;
    public final boolean connected;
    public final boolean paired;

    public FlagsValue(int version, boolean enabled, boolean nearby, boolean connected, boolean paired) {
        this.version = version;
        this.enabled = enabled;
        this.nearby = nearby;
        this.connected = connected;
        this.paired = paired;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The position returned by beginObject is handed to finishObject, so every field write
        // sits between these two calls.
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 1, this.version);
        parceling.ParcelWriter.writeBoolean(out, 2, this.enabled);
        parceling.ParcelWriter.writeBoolean(out, 3, this.nearby);
        parceling.ParcelWriter.writeBoolean(out, 4, this.connected);
        parceling.ParcelWriter.writeBoolean(out, 5, this.paired);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
