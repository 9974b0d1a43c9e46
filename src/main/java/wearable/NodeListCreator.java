/*
 * Rebuilds a NodeList from a parcel. Field 1 is the version, field 2 the typed list and field 3
 * the HeaderData; other ids are skipped.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class NodeListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int u = parceling.ParcelReader.readObjectHeader(in);
        int version = 0;
        // Both objects stay null when their fields are absent, so NodeList can hold a null list or
        // header.
        ArrayList nodes = null;
        HeaderData header = null;
        while (in.dataPosition() < u) {
            int object = parceling.ParcelReader.readFieldHeader(in);
            int fieldId = parceling.ParcelReader.getFieldId(object);
            // These nested checks work like a switch on the field id, with the innermost else
            // handling id 3.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        parceling.ParcelReader.skipField(in, object);
                    } else {
                        header = (HeaderData) parceling.ParcelReader.readParcelable(in, object, HeaderData.CREATOR);
                    }
                } else {
                    // Elements are built with Detail.CREATOR, so the list holds Detail objects.
                    nodes = parceling.ParcelReader.readTypedList(in, object, Detail.CREATOR);
                }
            } else {
                version = parceling.ParcelReader.readInt(in, object);
            }
        }
        parceling.ParcelReader.ensureAtEnd(in, u);
        return new NodeList(version, nodes, header);
    }

    @Override
    public final Object[] newArray(int size) {
        return new NodeList[size];
    }
}
