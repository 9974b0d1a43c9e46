/*
 * Reads the phone's battery charge when the service is started with an intent and, only if the
 * "BATTERY_PHONE" preference is on, pushes it to paired Wear OS devices. onHandleIntent loads that
 * flag and the "alarm" extra into fields, computes the charge fraction from the sticky battery
 * broadcast, then calls sendBatteryPercent, which reads those same fields. The value goes out
 * twice under the "/CONFIG" path: once as a data item and once as a direct message to every node
 * advertising the wear capability.
 */
package in.seldevik.radii;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Set;

public class BatteryLevelService extends IntentService {

    /**
     * BootReceiver and BatterySyncWorker read the same literal file and key, so renaming either
     * here splits the toggle.
     */
    final String prefsName = "PREFS";
    final String batteryKey = "BATTERY_PHONE", percentKey = "PHONE_BATTERY_PERCENT";
    /**
     * Set for each intent in onHandleIntent and read later by sendBatteryPercent, so that method
     * must only run after onHandleIntent has filled them.
     */
    boolean batteryPhone, fromAlarm;
    String logTag = "RADII_BatteryLevelService";
    /**
     * Capability name looked up to find the devices that receive the message.
     */
    private final String verifyKey = "verify_remote_radii_wear_app";

    public BatteryLevelService() {
        super("BatteryLevelService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(logTag, "start");
        Log.d(logTag, "intent exists: " + (intent != null));

        if (intent == null) {
            return;
        }

        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        batteryPhone = prefs.getBoolean(batteryKey, false);

        fromAlarm = intent.getBooleanExtra("alarm", false);
        Log.d(logTag, "called from alarm: " + fromAlarm);

        // The alarm flag is read and logged before this check, so a disabled run still records
        // where it came from.
        if(!batteryPhone) return;

        // Passing a null receiver registers nothing; the call just returns the last sticky battery
        // broadcast.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // This is a fraction, not a percent: level 45 with scale 100 gives 0.45. The float cast
        // stops integer division, which would give 0.
        float batteryPerc = level / (float)scale;

        Log.d(logTag, "Battery Intent:    " + batteryPerc);
        sendBatteryPercent(batteryPerc);
    }

    void sendBatteryPercent(float batteryPerc){
        String dataPath = "/CONFIG";
        String msg = "Sending phone battery percent: " + batteryPerc;
        if(fromAlarm) msg += " from alarm";
        Log.d(logTag, msg);

        // Create a data map and put data in it
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(dataPath);
        DataMap dataMap = dataMapRequest.getDataMap();

        // Receivers get the toggle, the origin and the fraction in one map, and the message
        // payload below carries the same keys.
        dataMap.putBoolean(batteryKey, batteryPhone);
        dataMap.putBoolean("alarm", fromAlarm);
        dataMap.putFloat(percentKey, batteryPerc);
        PutDataRequest request = dataMapRequest.asPutDataRequest();

        // The returned task is ignored, so delivery and failure are left to the Wearable data
        // layer.
        Wearable.getDataClient(getApplicationContext()).putDataItem(request);

        final CapabilityClient capabilityClient = Wearable.getCapabilityClient(getApplicationContext());
        Wearable.getNodeClient(getApplicationContext());

        // Find the nodes that have the wear app capability
        // and send the data map to each one
        Task<CapabilityInfo> verifyNodeTask = capabilityClient.getCapability(verifyKey, CapabilityClient.FILTER_ALL);
        // FILTER_ALL also returns nodes that are not currently connected. The listener runs later
        // and only on success, so a failed lookup sends nothing.
        verifyNodeTask.addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
            @Override
            public void onSuccess(CapabilityInfo capabilityInfo) {
                Set<Node> nodes = capabilityInfo.getNodes();

                // Each node gets its own serialized copy of the map, and an empty set sends no
                // message.
                for(Node node : nodes){
                    Wearable.getMessageClient(getApplicationContext())
                            .sendMessage(node.getId(), dataPath, dataMap.toByteArray());
                }
            }
        });
    }

}
