/*
 * Checks that PrefWriter turns a theme preset, and any per-part colour setters called after it,
 * into integer entries of the PREFS SharedPreferences. Each test builds a writer, chains its
 * calls, saves through a fresh editor and then reads the keys back.
 */
package in.seldevik.radii;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrefWriterTest {

    /**
     * Both tests use the same PREFS file name, but each test gets a new Robolectric application,
     * so every test starts with empty prefs and the 0 defaults below only come back for keys that
     * were never written.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    @Test
    public void presetStoresThemeColoursFannedOut() {
        new PrefWriter().applyTheme(1).save(prefs.edit());
        assertEquals(1, prefs.getInt("THEME", 0));
        // Preset 1: white face, black hour hand, the shared red second hand.
        assertEquals(Color.WHITE, prefs.getInt("BACKGROUND_COLOR", 0));
        // One preset colour fans out to several keys: the white face goes to BACKGROUND, HOUR and
        // MINUTE, and the black hand colour goes to BUBBLE, DAY_CIRCLE and DATE.
        assertEquals(Color.WHITE, prefs.getInt("HOUR_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("MINUTE_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("BUBBLE_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("DAY_CIRCLE_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("DATE_COLOR", 0));
        assertEquals(Color.parseColor("#FF1D25"), prefs.getInt("DOT_COLOR", 0));
    }

    @Test
    public void setterAfterPresetStoresCustomColours() {
        new PrefWriter().applyTheme(2).setBackgroundColor(Color.BLUE).setHourBubbleColor(Color.YELLOW)
                .setDotColor(Color.GREEN).save(prefs.edit());
        // Any setter after applyTheme stores THEME as -1, the custom marker, even though preset 2
        // was applied first.
        assertEquals(-1, prefs.getInt("THEME", 0));
        assertEquals(Color.BLUE, prefs.getInt("BACKGROUND_COLOR", 0));
        assertEquals(Color.YELLOW, prefs.getInt("BUBBLE_COLOR", 0));
        assertEquals(Color.GREEN, prefs.getInt("DOT_COLOR", 0));
        // Parts not set keep the preset's colours.
        assertEquals(Color.parseColor("#ff5534"), prefs.getInt("HOUR_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("DATE_COLOR", 0));
    }
}
