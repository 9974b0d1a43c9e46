/*
 * Reacts to messages from the paired watch according to their path. It starts or stops
 * phone-battery reporting, records whether the watch is round or square in the shared "PREFS"
 * preferences, or opens the settings screen. Paths it does not recognise are ignored.
 */
package in.seldevik.radii;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DataLayerListenerService extends WearableListenerService {
    final String prefsName = "PREFS";
    final String shapeKey = "WATCH_SHAPE_CIRCLE";
    String batteryInfoKey = "BATTERY_INFO_RUN";
    String logTag = "RADII_LOG";
    RadiiApplication radiiApp;

    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        Log.d(logTag, "Service message received");

        radiiApp = (RadiiApplication)getApplication();

        // A one-time WorkManager job runs BatterySyncWorker, so the sync is scheduled rather than
        // done inside this callback.
        if (messageEvent.getPath().equals("/radiiPhoneBattery")) {
            WorkRequest getBatteryWorkRequest = new OneTimeWorkRequest.Builder(BatterySyncWorker.class)
                            .build();

            WorkManager.getInstance(this)
                    .enqueue(getBatteryWorkRequest);
        }
        else if (messageEvent.getPath().equals("/radiiPhoneBatteryStop")) {
            Intent batteryIntent = new Intent(this, BatteryLevelService.class);
            batteryIntent.putExtra(this.batteryInfoKey, false);
            startService(batteryIntent);
        }
        else if (messageEvent.getPath().equals("/roundShape")) {
            // contains() is checked because getBoolean's default of false would look the same as a
            // stored square. The write is skipped only when round is already stored.
            if (prefs.contains(shapeKey) && prefs.getBoolean(shapeKey, false))
                return;

            prefsEditor.putBoolean(shapeKey, true);
            prefsEditor.apply();
            Log.d(logTag, "Watch Shape Round");
        }
        else if (messageEvent.getPath().equals("/squareShape")) {
            // With no stored value, square is written so the key exists afterwards. The write is
            // skipped only when false is already stored.
            if (prefs.contains(shapeKey) && !prefs.getBoolean(shapeKey, false))
                return;

            prefsEditor.putBoolean(shapeKey, false);
            prefsEditor.apply();
            Log.d(logTag, "Watch Shape Square");
        }
        else if (messageEvent.getPath().equals("/openRadii")) {
            Log.d(logTag, "Open App");
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            startActivity(new Intent(this, ConfigActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
