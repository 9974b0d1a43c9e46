/*
 * Background worker for the repeating alarm that wakes BatteryLevelService with an "alarm" extra.
 * Each intent first cancels any existing alarm. Only an intent whose action is
 * in.seldevik.radii.action.SET_ALARM then schedules a new one, so any other action acts as a
 * cancel, and a null intent does nothing.
 */
package in.seldevik.radii;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class SetBatteryAlarmService extends IntentService {
    public SetBatteryAlarmService() {
        super("SetBatteryAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent batteryIntent = new Intent(getApplicationContext(), BatteryLevelService.class);

            batteryIntent.putExtra("alarm", true);

            // Using request code 0 and the same target intent lets cancel() match an alarm set by
            // an earlier call; extras are ignored when PendingIntents are compared.
            PendingIntent alarmPendingIntent = PendingIntent.getService(getApplicationContext(),
                    0,
                    batteryIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager)getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);

            try {
                alarmManager.cancel(alarmPendingIntent);
                Log.d("SetBatteryAlarmService", "RADII BATTERY ALARM CANCELED");
            } catch (Exception e) {
                e.printStackTrace();
            }

            final String ACTION_SET_ALARM = "in.seldevik.radii.action.SET_ALARM";

            if (ACTION_SET_ALARM.equals(intent.getAction())) {
                try {
                    // An inexact wake-up alarm on the elapsed-realtime clock. It fires first about
                    // 15 minutes from now and then roughly every 15 minutes, and the system may
                    // batch the exact times.
                    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + (AlarmManager.INTERVAL_FIFTEEN_MINUTES),
                            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                            alarmPendingIntent);

                    Log.d("SetBatteryAlarmService", "RADII BATTERY ALARM SET");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
