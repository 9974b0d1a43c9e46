/*
 * Robolectric tests of the phone-battery schedule. A full boot broadcast with BATTERY_PHONE on
 * must set one repeating alarm that starts BatteryLevelService and enqueue unfinished
 * BatterySyncWorker work. A locked boot, or the setting off, must schedule nothing.
 * SetBatteryAlarmService sets or cancels the alarm depending on the intent's action.
 * assertBatteryAlarm checks the alarm through ShadowAlarmManager, and syncWork reads WorkManager's
 * entries.
 */
package in.seldevik.radii;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static in.seldevik.radii.PhoneBatteryTest.phoneBattery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryScheduleTest {
    Application app;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * WorkManager tags each request with its worker's class name, so this finds the sync work
     * however it was enqueued; get blocks on the returned future.
     */
    static List<WorkInfo> syncWork() throws Exception {
        return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(BatterySyncWorker.class.getName()).get();
    }

    /** The one alarm set: every fifteen minutes, inexact, starting BatteryLevelService for an alarm. */
    void assertBatteryAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        // An exact match to now plus fifteen minutes holds because Robolectric's clock stands
        // still unless the test advances it.
        assertEquals(SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getTriggerAtMs());
        Intent started = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(BatteryLevelService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("alarm", false));
    }

    @Test
    public void bootSetsTheBatteryAlarmAndThePeriodicSync() throws Exception {
        phoneBattery(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertBatteryAlarm();
        List<WorkInfo> work = syncWork();
        assertEquals(1, work.size());
        // Not finished means the work is still enqueued or running, that is, still scheduled.
        assertFalse(work.get(0).getState().isFinished());
    }

    @Test
    public void onlyBootWithPhoneBatteryOnSchedules() throws Exception {
        phoneBattery(true);
        // Both the locked-boot action with the setting on and the full boot with the setting off
        // must leave nothing scheduled.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        phoneBattery(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(syncWork().isEmpty());
    }

    @Test
    public void setAlarmActionSetsTheAlarmAgainAndAnyOtherCancelsIt() {
        SetBatteryAlarmService service = Robolectric.buildService(SetBatteryAlarmService.class).create().get();
        // Two SET_ALARM calls still leave exactly one alarm, so setting it again replaces the
        // alarm rather than adding a second one.
        service.onHandleIntent(new Intent("in.seldevik.radii.action.SET_ALARM"));
        service.onHandleIntent(new Intent("in.seldevik.radii.action.SET_ALARM"));
        assertBatteryAlarm();
        // An intent with no action counts as any other action, and it cancels the alarm.
        service.onHandleIntent(new Intent(app, SetBatteryAlarmService.class));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
