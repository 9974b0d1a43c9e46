// Stand-in for the watch and for Google Play services' wearable service, both absent from the
// host (test class path only).
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.MessageOptions;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A Robolectric shadow of {@link Wearable} (registered in robolectric.properties), so the app's
 * Wearable.get*Client calls get clients of this stand-in. It keeps the data items and messages
 * the app sends, answers getConnectedNodes and getCapability from the nodes it is set up with
 * ({@link #connect}), tells capability listeners when those change, hands the app's
 * MESSAGE_RECEIVED service the messages a watch sends ({@link #send}), and, as the companion app
 * does, takes RemoteActivityHelper's requests to open an activity on a watch. Each new
 * application (each test, each start) meets a watch with no nodes and nothing received; what an
 * earlier one's leftover background work sends reaches no watch.
 */
@Implements(Wearable.class)
public class Watch {

    /** A message sent to a node. */
    public record Message(String nodeId, String path, byte[] data) {
        public DataMap dataMap() {
            return DataMap.fromByteArray(data);
        }
    }

    private static volatile Application phone;
    private static final List<WatchNode> nodes = new CopyOnWriteArrayList<>();
    private static final List<PutDataRequest> dataItems = new CopyOnWriteArrayList<>();
    private static final List<Message> messages = new CopyOnWriteArrayList<>();
    private static final List<Intent> remoteActivities = new CopyOnWriteArrayList<>();
    private static final Map<CapabilityClient.OnCapabilityChangedListener, String> listeners = new LinkedHashMap<>();

    /** Clears what an earlier application left, once per application. */
    private static synchronized void serve() {
        Application app = RuntimeEnvironment.getApplication();
        // State is kept per Robolectric application rather than per device and is wiped when a new
        // application first calls in; the real service keeps data items across app restarts.
        if (app == phone) return;
        phone = app;
        nodes.clear();
        dataItems.clear();
        messages.clear();
        remoteActivities.clear();
        listeners.clear();
        // The companion app's part of RemoteActivityHelper: open the intent on the node, answer OK.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                remoteActivities.add(intent.getParcelableExtra("com.google.android.wearable.intent.extra.INTENT"));
                ResultReceiver result = intent.getParcelableExtra("com.google.android.wearable.intent.extra.RESULT_RECEIVER");
                // Robolectric's ResultReceiver shadow would answer this parcelled copy itself; the
                // real send reaches the sender's receiver through its binder.
                reflector(RealResultReceiver.class, result).send(RemoteActivityHelper.RESULT_OK, null);
            }
        }, new IntentFilter(RemoteActivityHelper.ACTION_REMOTE_INTENT), Context.RECEIVER_EXPORTED);
    }

    @ForType(ResultReceiver.class)
    interface RealResultReceiver {
        @Direct
        void send(int resultCode, Bundle resultData);
    }

    /** Connects a watch node that has the given capabilities (the watch app's, if installed). */
    public static Node connect(String name, String... capabilities) {
        serve();
        WatchNode node = new WatchNode(name, Set.of(capabilities));
        nodes.add(node);
        // Only listeners for a capability the new node has are called. Nodes are never removed
        // here, so no listener ever hears that a capability was lost, which the real service does
        // report.
        changed(node);
        return node;
    }

    /** What the app stored as data items, in order. */
    public static List<PutDataRequest> dataItems() {
        serve();
        return new ArrayList<>(dataItems);
    }

    /** The messages the app sent to connected nodes, in order. */
    public static List<Message> messages() {
        serve();
        return new ArrayList<>(messages);
    }

    /** The intents the app asked a watch to open (RemoteActivityHelper). */
    public static List<Intent> remoteActivities() {
        serve();
        return new ArrayList<>(remoteActivities);
    }

    /** A readable list of what the watch received. */
    public static String received() {
        StringBuilder text = new StringBuilder();
        for (PutDataRequest item : dataItems()) {
            text.append("data item ").append(item.getUri().getPath()).append(' ')
                    .append(DataMap.fromByteArray(item.getData())).append('\n');
        }
        for (Message message : messages()) {
            text.append("message ").append(message.path()).append(" to ").append(message.nodeId())
                    .append(' ').append(message.dataMap()).append('\n');
        }
        for (Intent intent : remoteActivities()) {
            text.append("opened ").append(intent.getData()).append('\n');
        }
        return text.toString();
    }

    /**
     * A message from the node, delivered as the wearable service does: to the app's service that
     * declares MESSAGE_RECEIVED for wear://node/path, created for it and destroyed after.
     */
    public static void send(Node from, String path, byte[] data) throws Exception {
        serve();
        Intent intent = new Intent(MessageClient.ACTION_MESSAGE_RECEIVED,
                new Uri.Builder().scheme("wear").authority(from.getId()).path(path).build())
                .setPackage(phone.getPackageName());
        List<ResolveInfo> services = phone.getPackageManager().queryIntentServices(intent, 0);
        MessageEvent event = new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return from.getId(); }
        };
        for (ResolveInfo info : services) {
            ServiceController<? extends Service> controller = Robolectric.buildService(
                    Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
            ((WearableListenerService) controller.get()).onMessageReceived(event);
            controller.destroy();
        }
    }

    private static void changed(WatchNode node) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (Watch.class) {
            for (Map.Entry<CapabilityClient.OnCapabilityChangedListener, String> entry : listeners.entrySet()) {
                if (node.capabilities.contains(entry.getValue())) {
                    CapabilityInfo info = capability(entry.getValue());
                    calls.add(() -> entry.getKey().onCapabilityChanged(info));
                }
            }
        }
        // The service calls listeners on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        calls.forEach(main::post);
    }

    private static CapabilityInfo capability(String name) {
        Set<Node> having = new LinkedHashSet<>();
        for (WatchNode node : nodes) {
            if (node.capabilities.contains(name)) having.add(node);
        }
        return new CapabilityInfo() {
            public String getName() { return name; }
            public Set<Node> getNodes() { return having; }
        };
    }

    private static WatchNode node(String id) {
        for (WatchNode node : nodes) {
            if (node.id.equals(id)) return node;
        }
        return null;
    }

    // The Wearable entry points the app and its libraries call.

    @Implementation
    protected static DataClient getDataClient(Context context) {
        serve();
        return new Data(context);
    }

    @Implementation
    protected static DataClient getDataClient(Activity activity) {
        return getDataClient((Context) activity);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        serve();
        return new Messages(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Activity activity) {
        return getMessageClient((Context) activity);
    }

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        serve();
        return new Nodes(context);
    }

    @Implementation
    protected static NodeClient getNodeClient(Activity activity) {
        return getNodeClient((Context) activity);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Context context) {
        serve();
        return new Capabilities(context);
    }

    @Implementation
    protected static CapabilityClient getCapabilityClient(Activity activity) {
        return getCapabilityClient((Context) activity);
    }

    static final class WatchNode implements Node {
        final String id, name;
        final Set<String> capabilities;

        WatchNode(String name, Set<String> capabilities) {
            // Ids are the hex form of the name's hashCode rather than ids the service assigns, so
            // two nodes connected under one name share an id, and node() finds the first of them.
            this.id = Integer.toHexString(name.hashCode());
            this.name = name;
            this.capabilities = capabilities;
        }

        public String getId() { return id; }
        public String getDisplayName() { return name; }
        /**
         * Every node reports itself as nearby.
         */
        public boolean isNearby() { return true; }
    }

    static final class Data extends DataClient {
        Data(Context context) {
            super(context.getApplicationContext(), GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            // A put from an earlier application's leftover work still succeeds but is not
            // recorded.
            if (getApplicationContext() == phone) dataItems.add(request);
            Uri uri = request.getUri();
            byte[] data = request.getData();
            return Tasks.forResult(new DataItem() {
                public Uri getUri() { return uri; }
                public byte[] getData() { return data; }
                // Unlike a real item, setData throws here and getAssets is always empty, so any
                // assets in the request are dropped.
                public DataItem setData(byte[] bytes) { throw new UnsupportedOperationException(); }
                public Map<String, DataItemAsset> getAssets() { return Map.of(); }
                public DataItem freeze() { return this; }
                public boolean isDataValid() { return true; }
            });
        }

        /**
         * These and the other remaining client calls below throw UnsupportedOperationException,
         * where the real clients serve them.
         */
        public Task<DataItem> getDataItem(Uri uri) { throw new UnsupportedOperationException(); }
        public Task<DataItemBuffer> getDataItems() { throw new UnsupportedOperationException(); }
        public Task<DataItemBuffer> getDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Integer> deleteDataItems(Uri uri) { throw new UnsupportedOperationException(); }
        public Task<Integer> deleteDataItems(Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { throw new UnsupportedOperationException(); }
        public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnDataChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeListener(OnDataChangedListener listener) { throw new UnsupportedOperationException(); }
    }

    static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context.getApplicationContext(), GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            if (node(nodeId) == null) {
                // The service's TARGET_NODE_NOT_CONNECTED.
                return Tasks.forException(new ApiException(new Status(4000)));
            }
            if (getApplicationContext() == phone) messages.add(new Message(nodeId, path, data));
            // The task's value is the running count of recorded messages, not a request id issued
            // by the service; a send from an earlier application to a known node still succeeds
            // without being recorded.
            return Tasks.forResult(messages.size());
        }

        public Task<Integer> sendMessage(String nodeId, String path, byte[] data, MessageOptions options) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnMessageReceivedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeListener(OnMessageReceivedListener listener) { throw new UnsupportedOperationException(); }
    }

    static final class Nodes extends NodeClient {
        Nodes(Context context) {
            super(context.getApplicationContext(), GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            return Tasks.forResult(new ArrayList<>(nodes));
        }

        /** Empty for a node that is not connected; null lets RemoteActivityHelper take its default. */
        @Override
        public Task<String> getCompanionPackageForNode(String nodeId) {
            return Tasks.forResult(node(nodeId) == null ? "" : null);
        }

        public Task<Node> getLocalNode() { throw new UnsupportedOperationException(); }
    }

    static final class Capabilities extends CapabilityClient {
        Capabilities(Context context) {
            super(context.getApplicationContext(), GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<CapabilityInfo> getCapability(String name, int filter) {
            // The filter is ignored: every connected node with the capability is returned, whether
            // the caller asked for reachable nodes or for all of them.
            return Tasks.forResult(capability(name));
        }

        @Override
        public Task<Void> addListener(OnCapabilityChangedListener listener, String name) {
            synchronized (Watch.class) {
                // The map holds one name per listener, so adding the same listener under a second
                // name replaces the first.
                listeners.put(listener, name);
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener, String name) {
            synchronized (Watch.class) {
                // Removal succeeds only when the listener is stored under exactly this name.
                return Tasks.forResult(listeners.remove(listener, name));
            }
        }

        public Task<Map<String, CapabilityInfo>> getAllCapabilities(int filter) { throw new UnsupportedOperationException(); }
        public Task<Void> addLocalCapability(String name) { throw new UnsupportedOperationException(); }
        public Task<Void> removeLocalCapability(String name) { throw new UnsupportedOperationException(); }
        public Task<Void> addListener(OnCapabilityChangedListener listener, Uri uri, int filter) { throw new UnsupportedOperationException(); }
        public Task<Boolean> removeListener(OnCapabilityChangedListener listener) { throw new UnsupportedOperationException(); }
    }
}
