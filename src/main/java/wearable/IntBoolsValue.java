/*
 * Immutable count with two flags. It writes them to a parcel as fields 2, 3 and 4, and
 * IntBoolsCreator reads them back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBoolsValue extends parceling.ParcelableBase {
    public static final Parcelable.Creator<IntBoolsValue> CREATOR = new IntBoolsCreator();
    public final int count;
    public final boolean enabled;
    public final boolean flag;

    public IntBoolsValue(int count, boolean enabled, boolean flag) {
        this.count = count;
        this.enabled = enabled;
        this.flag = flag;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Field ids start at 2 here, and the same ids are read back in IntBoolsCreator's switch.
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 2, this.count);
        parceling.ParcelWriter.writeBoolean(out, 3, this.enabled);
        parceling.ParcelWriter.writeBoolean(out, 4, this.flag);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
