/*
 * Robolectric tests of the settings page, ConfigFragment, inside a launched ConfigActivity with
 * radii_pro already stored, so the pro controls start unlocked. The tests cover the preview
 * WatchView, preset and custom colours with the recent-colour list, custom colours surviving a new
 * launch, switches and the spinner writing to PREFS, the phone battery source toggling
 * BootReceiver and scheduling work, and promo cards loaded from stub database and storage paths
 * given as system properties. ShadowView's shape drawing is checked on a bitmap of its own.
 */
package in.seldevik.radii;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static in.seldevik.radii.ConfigActivityTest.open;
import static in.seldevik.radii.ConfigActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // This is set before each launch so the fragment starts unlocked; commit makes it visible
        // to the activity at once.
        prefs.edit().putBoolean("radii_pro", true).commit();
    }

    static ConfigFragment settings() throws Exception {
        return open().settingsFragment;
    }

    @Test
    public void previewShowsTheBatteryAndTapTogglesTheShape() throws Exception {
        // A sticky level of 45 on a scale of 100 reaches the preview as batteryPercent 0.45, a
        // fraction rather than a percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ConfigFragment settings = settings();
        assertEquals(0.45f, settings.watchView.batteryPercent, 1e-6f);
        assertTrue(settings.watchView.isRound);
        assertEquals(View.VISIBLE, settings.roundFrame.getVisibility());

        // Each tap flips isRound and swaps the frames; going square leaves roundFrame INVISIBLE
        // rather than GONE and shows squareFrame.
        settings.watchView.performClick();
        assertFalse(settings.watchView.isRound);
        assertEquals(View.INVISIBLE, settings.roundFrame.getVisibility());
        assertEquals(View.VISIBLE, settings.squareFrame.getVisibility());
        settings.watchView.performClick();
        assertTrue(settings.watchView.isRound);
    }

    @Test
    public void shadowFollowsTheShape() {
        ShadowView shadow = new ShadowView(app, null);
        // The pixel at 200 minus 0.9 shadow radii on both axes must be opaque with shape 1 and not
        // with shape 0, so the two shapes cover that point differently.
        int corner = 200 - (int) (shadow.shadowRadius * 0.9f);
        assertEquals(255, Color.alpha(draw(shadow, 1).getPixel(corner, corner)));
        assertTrue(Color.alpha(draw(shadow, 0).getPixel(corner, corner)) < 255);
    }

    private static Bitmap draw(ShadowView shadow, int shape) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The same view is reused for both bitmaps, so the shape is set again before each draw.
        shadow.setShape(shape);
        shadow.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void presetButtonSetsThemePreviewAndPrefs() throws Exception {
        ConfigFragment settings = settings();
        // Orange is preset 2 with face colour #ff5534; one click updates the Theme, the preview
        // paint, the stored THEME and BACKGROUND_COLOR together.
        settings.orangeButton.performClick();
        assertEquals(2, settings.theme.getPreset());
        assertEquals(Color.parseColor("#ff5534"), settings.watchView.facePaint.getColor());
        assertEquals(2, prefs.getInt("THEME", -1));
        assertEquals(Color.parseColor("#ff5534"), prefs.getInt("BACKGROUND_COLOR", 0));
        // Checks in the two groups exclude each other.
        settings.blueButton.performClick();
        assertEquals(3, prefs.getInt("THEME", -1));
        // RadioGroup reports -1 when no button is checked.
        assertEquals(-1, settings.colorGroupOne.getCheckedRadioButtonId());
    }

    @Test
    public void customColourIsAppliedAndKeptInRecentColours() throws Exception {
        ConfigFragment settings = settings();
        settings.backgroundColorSelector.performClick();
        assertTrue(settings.colorDialog.isShowing());
        settings.colorPicker.setColor(Color.RED);
        // The check compares against the picker's own getColor rather than Color.RED, so it holds
        // even if the picker stores the colour in another form.
        int picked = settings.colorPicker.getColor();
        settings.saveButton.performClick();
        assertFalse(settings.colorDialog.isShowing());
        assertEquals(picked, settings.theme.getFaceColor());
        // Any custom colour stores THEME as -1.
        assertEquals(-1, prefs.getInt("THEME", 0));
        assertEquals(picked, prefs.getInt("BACKGROUND_COLOR", 0));

        settings.needleColorSelector.performClick();
        LinearLayout recent = settings.colorDialog.findViewById(R.id.ll_recent_colors);
        // The one colour saved so far shows as one recent swatch; tapping it sets the needle
        // colour, which covers both the second hand and the arc.
        assertEquals(1, recent.getChildCount());
        recent.getChildAt(0).performClick();
        assertEquals(picked, settings.theme.getSecondHandColor());
        assertEquals(picked, settings.theme.getArcColor());
    }

    @Test
    public void recentColoursSkipOnlyARepeatOfTheNewest() throws Exception {
        ConfigFragment settings = settings();
        // Saving BLUE, BLUE, GREEN and then BLUE drops the second BLUE as a repeat of the newest,
        // while the last BLUE follows GREEN and is kept, which gives 3 rows.
        int[] saved = {Color.BLUE, Color.BLUE, Color.GREEN, Color.BLUE};
        for (int color : saved) {
            settings.foregroundColorSelector.performClick();
            settings.colorPicker.setColor(color);
            settings.saveButton.performClick();
        }
        List<colors.RecentColor> recent = settings.colorDao.getAll();
        assertEquals(3, recent.size());
        // Row 0 is the newest because getAll sorts by descending id, and it matches the last
        // colour applied as the hour hand.
        assertEquals(settings.theme.getHourHandColor(), recent.get(0).color);
    }

    @Test
    public void customColoursComeBackUnchangedAfterARestart() throws Exception {
        ConfigFragment settings = settings();
        // Each type gets its own opaque colour, so a mix-up between types shows in the comparison
        // below.
        settings.applyColor(settings.backgroundType, 0xFF102030);
        settings.applyColor(settings.foregroundType, 0xFF405060);
        settings.applyColor(settings.needleType, 0xFF708090);
        Theme theme = settings.theme;
        // Background: face, weekday text and minute text; foreground: the rest but the needle's parts.
        assertEquals(0xFF102030, theme.getWeekdayTextColor());
        assertEquals(0xFF405060, theme.getHourTextColor());
        assertEquals(0xFF405060, theme.getDayCircleColor());
        assertEquals(0xFF708090, theme.getSecondHandColor());

        // A second launch builds its Theme from PREFS, and with preset -1 every colour must come
        // back exactly rather than fall back to a preset.
        Theme restored = settings().theme;
        assertEquals(-1, restored.getPreset());
        int[] before = colours(theme), after = colours(restored);
        // The index in the message names which of the twelve getters differs, in the order that
        // colours lists them.
        for (int i = 0; i < before.length; i++) assertEquals("colour " + i, before[i], after[i]);
    }

    private static int[] colours(Theme t) {
        return new int[]{t.getFaceColor(), t.getDayCircleColor(), t.getWeekdayTextColor(), t.getDateNumberColor(),
                t.getHourHandColor(), t.getMinuteTextColor(), t.getSecondHandColor(), t.getTickColor(),
                t.getHourTextColor(), t.getHandColor(), t.getWeekHandColor(), t.getArcColor()};
    }

    @Test
    public void optionsAreStoredAndApplied() throws Exception {
        ConfigFragment settings = settings();
        PackageManager pm = app.getPackageManager();
        // Each click flips its switch once from its default, so HOUR_24 goes from false to true
        // and PEEK_CARD from true to false.
        settings.hours24Switch.performClick();
        settings.ambientColorSwitch.performClick();
        settings.peekCardSwitch.performClick();
        settings.hideLauncherSwitch.performClick();
        assertTrue(prefs.getBoolean("HOUR_24", false));
        assertTrue(settings.watchView.is24);
        assertTrue(prefs.getBoolean("AMBIENT_COLOR", false));
        assertFalse(prefs.getBoolean("PEEK_CARD", true));
        // Turning peek cards off hides the ambient peek options.
        assertEquals(View.GONE, settings.peekAmbientContainer.getVisibility());
        assertTrue(prefs.getBoolean("LAUNCHER_ICON_HIDDEN", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, LaunchActivity.class)));
        // A later visit shows the icon again; hiding it once more disables LaunchActivity again.
        settings = settings();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, LaunchActivity.class)));
        settings.hideLauncherSwitch.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, LaunchActivity.class)));

        // The spinner's selection reaches its listener only after the looper runs, hence settle;
        // position 3 is stored and applied as 3.
        settings.firstDaySpinner.setSelection(3);
        settle();
        assertEquals(3, prefs.getInt("FIRST_DAY_OF_WEEK", 0));
        assertEquals(3, settings.watchView.firstDayOfWeek);
    }

    @Test
    public void phoneBatterySourceSchedulesTheSync() throws Exception {
        ConfigFragment settings = settings();
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        // Choosing the phone as the battery source stores BATTERY_PHONE, enables BootReceiver so
        // that a boot schedules again, starts the SET_ALARM service and enqueues the sync.
        settings.batteryPhoneButton.performClick();
        assertTrue(prefs.getBoolean("BATTERY_PHONE", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        boolean alarmSet = false;
        // Drains every started service intent, since other services may have been started before
        // the SET_ALARM one.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            alarmSet |= "in.seldevik.radii.action.SET_ALARM".equals(started.getAction());
        }
        assertTrue(alarmSet);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(BatterySyncWorker.class.getName()).get();
        assertFalse(work.isEmpty());

        // Switching back to the watch turns the setting off and disables BootReceiver again.
        settings.batteryWatchButton.performClick();
        assertFalse(prefs.getBoolean("BATTERY_PHONE", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void firstPromoCardWhoseConditionsHoldIsShown() throws Exception {
        // An avatar PNG written into the folder that stubs.storage points at.
        File avatar = folder.newFile("avatar.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File tree = folder.newFile("database.json");
        // The cards under promoCards/radii work as follows: needsApp (order 1) requires an app
        // that isn't installed, and forNonBuyers (order 2) is ruled out because radii_pro is set.
        // So shown (order 3) is the first card whose conditions hold, and later (order 4) is not
        // used.
        Files.write(tree.toPath(), ("{\"promoCards\":{\"radii\":{"
                + "\"avatar\":\"gs://bucket/avatar.png\","
                + "\"needsApp\":{\"order\":1,\"text_short\":\"x\",\"checkForApp\":\"com.example.absent\"},"
                + "\"forNonBuyers\":{\"order\":2,\"text_short\":\"x\",\"inAppPurchased\":false},"
                + "\"later\":{\"order\":4,\"text_short\":\"x\"},"
                + "\"shown\":{\"order\":3,\"text_short\":\"Short\",\"text_full\":\"Full\",\"buttonText\":\"Open\",\"buttonAction\":\"https://example.com/promo\"}"
                + "}}}").getBytes(StandardCharsets.UTF_8));
        // System properties carry the stub paths; they are cleared in finally so that other tests
        // see none.
        System.setProperty("stubs.database", tree.getPath());
        System.setProperty("stubs.storage", folder.getRoot().getPath());
        try {
            ConfigFragment settings = settings();
            // The card appears asynchronously, so the loop polls up to 100 times at 50 ms each,
            // about five seconds, running main-looper work on each round.
            for (int i = 0; i < 100 && settings.promoContainer.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, settings.promoContainer.getVisibility());
            assertEquals("Short", settings.promoText.getText().toString());
            // While collapsed, the card shows text_short and no action button.
            assertEquals(View.GONE, settings.promoButton.getVisibility());

            settings.readMoreButton.performClick();
            assertEquals("Full", settings.promoText.getText().toString());
            assertEquals("HIDE", settings.readMoreButton.getText().toString());
            settings.promoButton.performClick();
            assertEquals("https://example.com/promo", shadowOf(app).getNextStartedActivity().getDataString());
            // Following the button stores SOCIAL_ plus the card key as false.
            assertFalse(prefs.getBoolean("SOCIAL_shown", true));
        } finally {
            System.clearProperty("stubs.database");
            System.clearProperty("stubs.storage");
        }
    }
}
