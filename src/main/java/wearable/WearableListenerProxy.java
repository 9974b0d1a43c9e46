/*
 * Passes an IBinder and the IWearableListener interface descriptor to its superclass, and adds no
 * members of its own.
 */
package wearable;

import android.os.IBinder;

public final class WearableListenerProxy extends com.google.android.gms.internal.wearable.a_2 implements WearableListener {
    WearableListenerProxy(IBinder delegate) {
        super(delegate, "com.google.android.gms.wearable.internal.IWearableListener");
    }
}
