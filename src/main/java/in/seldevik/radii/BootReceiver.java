/*
 * Restarts the periodic battery push after the device boots, if the "BATTERY_PHONE" preference is
 * on. It schedules two repeating sources: an inexact wake-up alarm that starts BatteryLevelService
 * with the "alarm" extra set, and a 15-minute periodic WorkManager request for BatterySyncWorker.
 */
package in.seldevik.radii;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.util.concurrent.TimeUnit;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores any broadcast other than boot completion.
        if (intent == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            return;

        SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        boolean batteryPhone = prefs.getBoolean("BATTERY_PHONE", false);

        if (batteryPhone) {
            Intent alarmIntent = new Intent(context, BatteryLevelService.class);
            alarmIntent.putExtra("alarm", true);

            // Fifteen minutes, used both as the first delay and as the repeat interval.
            long alarmRepeatTime = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

            PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // cancel if there's an alarm already there
            try {
                // Cancelling with a matching PendingIntent (same service, request code 0) removes
                // an earlier alarm before the new one is set.
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The elapsed-realtime wake-up alarm fires even while the device sleeps, and
                // because it is inexact the system may batch or delay deliveries.
                alarmManager.setInexactRepeating(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + alarmRepeatTime,
                        alarmRepeatTime,
                        pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            WorkRequest syncRequest =
                    new PeriodicWorkRequest.Builder(BatterySyncWorker.class, 15, TimeUnit.MINUTES).build();

            WorkManager.getInstance(context).enqueue(syncRequest);
        }
    }
}
