/*
 * Rebuilds a Detail from a parcel. The object header gives the offset where this object's fields
 * end. Each field header carries an id that picks which of the seven constructor arguments it
 * fills. Ids outside 1 to 7 are skipped, so extra fields do not stop the read.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

public final class DetailCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int u = parceling.ParcelReader.readObjectHeader(in);
        // Every field starts null, so any id missing from the parcel reaches the Detail
        // constructor as null.
        String commandName = null;
        String callId = null;
        HeaderData error = null;
        String canonicalPath = null;
        String encoding = null;
        Float number = null;
        ExtraData header = null;
        // The loop compares against u, not the parcel's end, so only this object's fields are
        // consumed; if an id repeats, the later value wins.
        while (in.dataPosition() < u) {
            int object = parceling.ParcelReader.readFieldHeader(in);
            switch (parceling.ParcelReader.getFieldId(object)) {
                case 1:
                    commandName = parceling.ParcelReader.readString(in, object);
                    break;
                case 2:
                    callId = parceling.ParcelReader.readString(in, object);
                    break;
                case 3:
                    error = (HeaderData) parceling.ParcelReader.readParcelable(in, object, HeaderData.CREATOR);
                    break;
                case 4:
                    canonicalPath = parceling.ParcelReader.readString(in, object);
                    break;
                case 5:
                    encoding = parceling.ParcelReader.readString(in, object);
                    break;
                case 6:
                    number = parceling.ParcelReader.readFloatObject(in, object);
                    break;
                case 7:
                    header = (ExtraData) parceling.ParcelReader.readParcelable(in, object, ExtraData.CREATOR);
                    break;
                default:
                    parceling.ParcelReader.skipField(in, object);
                    break;
            }
        }
        parceling.ParcelReader.ensureAtEnd(in, u);
        return new Detail(commandName, callId, error, canonicalPath, encoding, number, header);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Detail[size];
    }
}
