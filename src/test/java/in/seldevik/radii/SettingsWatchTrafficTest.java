package in.seldevik.radii;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Watch;

import static in.seldevik.radii.ConfigActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsWatchTrafficTest {
    /**
     * The capability a node must advertise to count as having the watch app; connect() takes it as
     * one of its capability names.
     */
    static final String WATCH_APP = "verify_remote_radii_wear_app";

    @Test
    public void settingsAreSentAsDataAndToWatchesWithTheApp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .edit().putBoolean("radii_pro", true).commit();
        Node watch = Watch.connect("watch", WATCH_APP);
        ConfigFragment settings = ConfigActivityTest.open().settingsFragment;
        settings.hours24Switch.performClick();
        settings.orangeButton.performClick();
        settle();

        List<PutDataRequest> items = Watch.dataItems();
        // The last two data items follow the order of the clicks: first the 24-hour switch's item,
        // then the full config written by the orange tap.
        DataMap hour24 = DataMap.fromByteArray(items.get(items.size() - 2).getData());
        assertTrue(hour24.getBoolean("HOUR_24"));
        DataMap config = DataMap.fromByteArray(items.get(items.size() - 1).getData());
        // 0xFFFF5534 is #ff5534 at full alpha, the face colour the orange button stores.
        assertEquals(0xFFFF5534, config.getInt("BACKGROUND_COLOR"));
        // The last message holds both the HOUR_24 flag and the orange background, so /CONFIG
        // carries the whole settings state rather than only the latest change.
        Watch.Message last = Watch.messages().get(Watch.messages().size() - 1);
        assertEquals("/CONFIG", last.path());
        assertEquals(watch.getId(), last.nodeId());
        assertEquals(0xFFFF5534, last.dataMap().getInt("BACKGROUND_COLOR"));
        assertTrue(last.dataMap().getBoolean("HOUR_24"));
    }

    @Test
    public void installButtonShowsWhileAWatchLacksTheAppAndOpensItsStorePageThere() throws Exception {
        Watch.connect("with", WATCH_APP);
        assertEquals(View.GONE, ConfigActivityTest.open().settingsFragment.installButton.getVisibility());

        // The node that has the app stays connected within this application, so a watch is added
        // here that lacks the app, and the next screen opened must show the button.
        Watch.connect("without");
        ConfigFragment settings = ConfigActivityTest.open().settingsFragment;
        assertEquals(View.VISIBLE, settings.installButton.getVisibility());
        settings.installButton.performClick();
        assertEquals("Continue on Watch", ShadowToast.getTextOfLatestToast());
        // The remote start finishes asynchronously, so the loop waits at most 100 × 20 ms = 2 s.
        // On each pass it idles the main looper so that posted callbacks run.
        for (int i = 0; i < 100 && Watch.remoteActivities().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, Watch.remoteActivities().size());
        assertEquals("market://details?id=in.seldevik.radii", Watch.remoteActivities().get(0).getDataString());
    }
}
