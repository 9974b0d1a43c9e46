/*
 * Immutable single int, written to a parcel as field 2 and read back by IntValueCreator.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntValue extends parceling.ParcelableBase {
    public static final Parcelable.Creator<IntValue> CREATOR = new IntValueCreator();
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 2, value);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
