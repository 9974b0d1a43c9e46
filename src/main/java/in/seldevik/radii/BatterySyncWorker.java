/*
 * WorkManager job that does the same battery push as BatteryLevelService, but without an alarm
 * origin. doWork reads the "BATTERY_PHONE" preference, computes the charge fraction from the
 * sticky battery broadcast and, when enabled, sends it under "/CONFIG" both as a data item and as
 * a message to each node advertising the wear capability. The toggle is held in a field that
 * sendBatteryPercent reads, so doWork must set it first. Both return paths report success, so
 * WorkManager has no failure to retry.
 */
package in.seldevik.radii;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class BatterySyncWorker extends Worker {

    final String prefsName = "PREFS";
    final String batteryKey = "BATTERY_PHONE", percentKey = "PHONE_BATTERY_PERCENT";
    boolean batteryPhone;
    /**
     * Shares the service's log tag, so output from both sources shows under one tag.
     */
    String logTag = "RADII_BatteryLevelService";
    private final String verifyKey = "verify_remote_radii_wear_app";
    NodeClient nodeClient;
    Context context;
    /**
     * Assigned anew in every sendBatteryPercent call, not in the constructor.
     */
    CapabilityClient capabilityClient;

    public BatterySyncWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
        // Kept for the preference, battery and Wearable calls made from doWork and from the
        // listener.
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {

        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        batteryPhone = prefs.getBoolean(batteryKey, false);

        // A disabled toggle is a normal outcome, not a failure.
        if(!batteryPhone) return ListenableWorker.Result.success();

        // A null receiver registers nothing and just returns the latest sticky battery intent.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 80 with scale 100 gives 0.8. The cast keeps this from integer division,
        // which would give 0.
        float batteryPerc = level / (float)scale;

        sendBatteryPercent(batteryPerc);

        // Success is returned as soon as the sends are queued, and their results are not awaited.
        return ListenableWorker.Result.success();
    }

    void sendBatteryPercent(float batteryPerc){
        String dataPath = "/CONFIG";
        String msg = "Sending phone battery percent: " + batteryPerc;
        Log.d(logTag, msg);

        // Create a data map and put data in it
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(dataPath);
        DataMap dataMap = dataMapRequest.getDataMap();

        dataMap.putBoolean(batteryKey, batteryPhone);
        // Unlike the service, no "alarm" entry is added, so receivers see only the toggle and the
        // fraction.
        dataMap.putFloat(percentKey, batteryPerc);
        PutDataRequest request = dataMapRequest.asPutDataRequest();

        Wearable.getDataClient(context).putDataItem(request);

        capabilityClient = Wearable.getCapabilityClient(context);
        nodeClient = Wearable.getNodeClient(context);

        // Find the nodes that have the wear app capability
        // and send the data map to each one
        Task<CapabilityInfo> verifyNodeTask = capabilityClient.getCapability(verifyKey, CapabilityClient.FILTER_ALL);
        // Runs after doWork may already have returned. A failed lookup sends nothing, and
        // FILTER_ALL also includes nodes that are not currently connected.
        verifyNodeTask.addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
            @Override
            public void onSuccess(CapabilityInfo capabilityInfo) {
                Set<Node> nodes = capabilityInfo.getNodes();

                // One message goes to each node, each with its own serialized copy of the map.
                for(Node node : nodes){
                    Wearable.getMessageClient(context)
                            .sendMessage(node.getId(), dataPath, dataMap.toByteArray());
                }
            }
        });
    }
}
