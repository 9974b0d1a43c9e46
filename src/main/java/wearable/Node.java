/*
 * Immutable description of a peer node: id, display name, hop count and nearby flag, exposed
 * through api.NodeInfo. It travels in parcels as fields 2 to 5, which NodeCreator reads back by
 * the same ids.
 */
package wearable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds identifying information about a remote Node.
 */
public final class Node extends parceling.ParcelableBase implements api.NodeInfo {
    public static final Parcelable.Creator<Node> CREATOR = new NodeCreator();
    private final String id;
    private final String name;
    private final int hops;
    private final boolean nearby;

    public Node(String id, String name, int hops, boolean nearby) {
        this.id = id;
        this.name = name;
        this.hops = hops;
        this.nearby = nearby;
    }

    /**
     * Equality looks only at id, so nodes that differ only in name, hops or nearby compare equal
     * and collapse in hash sets; a null id in the other node makes this throw
     * NullPointerException.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Node)) {
            return false;
        }
        return ((Node)obj).id.equals(this.id);
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final int hashCode() {
        // Kept consistent with equals by hashing id alone; a null id throws here.
        return this.id.hashCode();
    }

    @Override
    public final String toString() {
        String name = this.name;
        String id = this.id;
        int hops = this.hops;
        boolean nearby = this.nearby;
        // Name comes first, e.g. Node{Watch, id=abc, hops=1, isNearby=true}.
        return "Node{" + name + ", id=" + id + ", hops=" + hops + ", isNearby=" + nearby + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int a = parceling.ParcelWriter.beginObject(dest);
        parceling.ParcelWriter.writeString(dest, 2, this.id, false);
        parceling.ParcelWriter.writeString(dest, 3, this.name, false);
        parceling.ParcelWriter.writeInt(dest, 4, this.hops);
        parceling.ParcelWriter.writeBoolean(dest, 5, this.nearby);
        parceling.ParcelWriter.finishObject(dest, a);
    }
}
