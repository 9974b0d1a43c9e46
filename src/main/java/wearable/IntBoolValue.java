/*
 * Immutable count and flag pair, written to a parcel as fields 2 and 3; no field 1 is written.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBoolValue extends parceling.ParcelableBase {
    public static final Parcelable.Creator<IntBoolValue> CREATOR = new IntBoolValueCreator();
    public final int count;
    public final boolean enabled;

    public IntBoolValue(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The ids 2 and 3 are what a reader of this object must match.
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 2, count);
        parceling.ParcelWriter.writeBoolean(out, 3, enabled);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
