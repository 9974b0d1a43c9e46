/*
 * Rebuilds an IntValue from a parcel by reading only field 2 and skipping all other ids.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntValueCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int u = parceling.ParcelReader.readObjectHeader(in);
        int value = 0;
        while (in.dataPosition() < u) {
            int object = parceling.ParcelReader.readFieldHeader(in);
            // If id 2 never appears, the value stays 0; if it appears twice, the later one wins.
            if (parceling.ParcelReader.getFieldId(object) != 2) {
                parceling.ParcelReader.skipField(in, object);
            } else {
                value = parceling.ParcelReader.readInt(in, object);
            }
        }
        parceling.ParcelReader.ensureAtEnd(in, u);
        return new IntValue(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntValue[size];
    }
}
