/*
 * Robolectric tests of how the phone app reacts to messages from a connected watch node: starting
 * and stopping the battery sync, opening the settings, and storing the watch shape. setUp gives
 * the sending node through Watch.connect. Each test sends empty payloads by path and checks
 * WorkManager, the started services and activities, or PREFS.
 */
package in.seldevik.radii;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.wearable.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Watch;

import static in.seldevik.radii.BatteryScheduleTest.syncWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLayerListenerServiceTest {
    Application app;
    SharedPreferences prefs;
    Node watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        watch = Watch.connect("Watch", "verify_remote_radii_wear_app");
    }

    @Test
    public void watchMessagesStartTheBatterySyncTheBatteryStopAndTheSettings() throws Exception {
        // A start message enqueues exactly one sync work entry.
        Watch.send(watch, "/radiiPhoneBattery", new byte[0]);
        assertEquals(1, syncWork().size());

        Watch.send(watch, "/radiiPhoneBatteryStop", new byte[0]);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryLevelService.class.getName(), service.getComponent().getClassName());
        // A stop message starts BatteryLevelService with BATTERY_INFO_RUN set to false; the
        // default here is true, so a missing extra fails the check.
        assertFalse(service.getBooleanExtra("BATTERY_INFO_RUN", true));

        Watch.send(watch, "/openRadii", new byte[0]);
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), activity.getComponent().getClassName());
    }

    @Test
    public void eachShapeMessageStoresItsShape() throws Exception {
        // Alternating the shapes checks that each message overwrites WATCH_SHAPE_CIRCLE rather
        // than setting it only once.
        Watch.send(watch, "/roundShape", new byte[0]);
        assertTrue(prefs.getBoolean("WATCH_SHAPE_CIRCLE", false));
        Watch.send(watch, "/squareShape", new byte[0]);
        assertFalse(prefs.getBoolean("WATCH_SHAPE_CIRCLE", true));
        Watch.send(watch, "/roundShape", new byte[0]);
        assertTrue(prefs.getBoolean("WATCH_SHAPE_CIRCLE", false));
    }
}
