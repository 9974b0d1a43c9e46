/*
 * Rebuilds a Node from a parcel by dispatching each field on its id: 2 id, 3 name, 4 hops, 5
 * nearby. Unknown ids are skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class NodeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int u = parceling.ParcelReader.readObjectHeader(in);
        // Absent strings stay null, hops stays 0 and nearby stays false.
        String id = null;
        int hops = 0;
        boolean nearby = false;
        String name = null;
        while (in.dataPosition() < u) {
            int object = parceling.ParcelReader.readFieldHeader(in);
            switch (parceling.ParcelReader.getFieldId(object)) {
                case 3:
                    name = parceling.ParcelReader.readString(in, object);
                    break;
                case 4:
                    hops = parceling.ParcelReader.readInt(in, object);
                    break;
                case 5:
                    nearby = parceling.ParcelReader.readBoolean(in, object);
                    break;
                case 2:
                    id = parceling.ParcelReader.readString(in, object);
                    break;
                default:
                    parceling.ParcelReader.skipField(in, object);
                    break;
            }
        }
        parceling.ParcelReader.ensureAtEnd(in, u);
        // A parcel with no field 2 yields a Node whose id is null, and that Node's equals and
        // hashCode then throw.
        return new Node(id, name, hops, nearby);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Node[size];
    }
}
