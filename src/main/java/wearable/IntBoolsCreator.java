/*
 * Rebuilds an IntBoolsValue from a parcel using the ids that IntBoolsValue.writeToParcel writes: 2
 * for count, 3 for enabled and 4 for flag.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class IntBoolsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int u = parceling.ParcelReader.readObjectHeader(in);
        // Defaults of 0 and false stand in for absent fields.
        int count = 0;
        boolean enabled = false;
        boolean flag = false;
        while (in.dataPosition() < u) {
            int object = parceling.ParcelReader.readFieldHeader(in);
            // Cases are matched by id, so their order here need not follow the write order.
            switch (parceling.ParcelReader.getFieldId(object)) {
                case 4:
                    flag = parceling.ParcelReader.readBoolean(in, object);
                    break;
                case 3:
                    enabled = parceling.ParcelReader.readBoolean(in, object);
                    break;
                case 2:
                    count = parceling.ParcelReader.readInt(in, object);
                    break;
                // Unknown ids go to skipField so the read position still moves on toward u.
                default:
                    parceling.ParcelReader.skipField(in, object);
                    break;
            }
        }
        parceling.ParcelReader.ensureAtEnd(in, u);
        return new IntBoolsValue(count, enabled, flag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntBoolsValue[size];
    }
}
