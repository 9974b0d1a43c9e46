/*
 * Robolectric tests of the phone-battery feature. BatteryLevelService and BatterySyncWorker read
 * the sticky battery broadcast and send a config map to the watch, both as a /CONFIG data item and
 * as one message to the node that has the watch app. setUp connects two nodes, so the message has
 * to pick the right one. phoneBattery, handle and runWorker are helpers shared with other tests,
 * and nothing may be sent while BATTERY_PHONE is off.
 */
package in.seldevik.radii;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBatteryTest {
    Application app;
    Node watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The system's sticky battery broadcast: 45 of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        watch = Watch.connect("Watch", "verify_remote_radii_wear_app");
        Watch.connect("Watch without the app");
    }

    static void phoneBattery(boolean on) {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putBoolean("BATTERY_PHONE", on).commit();
    }

    /**
     * Calls onHandleIntent directly on a created service, then idles the main looper so that
     * posted sends finish before the asserts.
     */
    static void handle(Intent intent) {
        Robolectric.buildService(BatteryLevelService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs BatterySyncWorker as WorkManager does and waits for it to finish. */
    static WorkInfo runWorker(Application app) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BatterySyncWorker.class).build();
        WorkManager work = WorkManager.getInstance(app);
        work.enqueue(request);
        WorkInfo info;
        // Polls the work state every 10 ms for at most 20 s, idling the main looper each round so
        // anything the worker posts there can run. A run that times out returns its unfinished
        // state.
        long end = System.currentTimeMillis() + 20_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            info = work.getWorkInfoById(request.getId()).get();
        } while (!info.getState().isFinished() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    /** The one data item and the one message (to the node with the watch app) hold the same map. */
    DataMap sentToWatch() {
        List<PutDataRequest> items = Watch.dataItems();
        assertEquals(1, items.size());
        assertEquals("/CONFIG", items.get(0).getUri().getPath());
        DataMap item = DataMap.fromByteArray(items.get(0).getData());
        List<Watch.Message> messages = Watch.messages();
        assertEquals(1, messages.size());
        // Only the node with the watch app gets the message, and the second node gets nothing.
        assertEquals(watch.getId(), messages.get(0).nodeId());
        assertEquals("/CONFIG", messages.get(0).path());
        assertEquals(item, messages.get(0).dataMap());
        return item;
    }

    @Test
    public void serviceSendsTheBatteryFractionAndWhetherAnAlarmAsked() {
        phoneBattery(true);
        handle(new Intent(app, BatteryLevelService.class).putExtra("alarm", true));
        DataMap sent = sentToWatch();
        assertTrue(sent.getBoolean("BATTERY_PHONE"));
        // A level of 45 on a scale of 100 is sent as the fraction 0.45, compared with no
        // tolerance.
        assertEquals(0.45f, sent.getFloat("PHONE_BATTERY_PERCENT"), 0f);
        // alarm mirrors the intent extra that an alarm start sets.
        assertTrue(sent.getBoolean("alarm", false));
    }

    @Test
    public void workerSendsTheBatteryFraction() throws Exception {
        phoneBattery(true);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(app).getState());
        DataMap sent = sentToWatch();
        assertTrue(sent.getBoolean("BATTERY_PHONE"));
        assertEquals(0.45f, sent.getFloat("PHONE_BATTERY_PERCENT"), 0f);
        // The worker is not started by an alarm, so no alarm key is sent.
        assertFalse(sent.containsKey("alarm"));
    }

    @Test
    public void nothingIsSentUnlessPhoneBatteryIsOn() throws Exception {
        // BATTERY_PHONE is unset during the service run, and the worker then runs with it
        // explicitly false; neither may send anything.
        handle(new Intent(app, BatteryLevelService.class).putExtra("alarm", true));
        phoneBattery(false);
        assertEquals(WorkInfo.State.SUCCEEDED, runWorker(app).getState());
        assertTrue(Watch.dataItems().isEmpty());
        assertTrue(Watch.messages().isEmpty());
    }
}
