/*
 * Immutable version number, raw list of nodes and HeaderData. It is written to a parcel as fields
 * 1, 2 and 3, and NodeListCreator reads it back.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class NodeList extends parceling.ParcelableBase {
    public static final Parcelable.Creator<NodeList> CREATOR = new NodeListCreator();
    public final int version;
    /**
     * Raw List with no element type; writeToParcel sends it with writeTypedList.
     */
    public final List nodes;
    public final HeaderData header;

    public NodeList(int version, List nodes, HeaderData header) {
        this.version = version;
        this.nodes = nodes;
        this.header = header;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int a = parceling.ParcelWriter.beginObject(out);
        parceling.ParcelWriter.writeInt(out, 1, this.version);
        parceling.ParcelWriter.writeTypedList(out, 2, this.nodes, false);
        parceling.ParcelWriter.writeParcelable(out, 3, this.header, flags, false);
        parceling.ParcelWriter.finishObject(out, a);
    }
}
