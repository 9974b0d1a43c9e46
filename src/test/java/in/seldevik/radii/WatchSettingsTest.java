/*
 * Opens the watch app's settings activities through Start.launch, taps their RecyclerView rows
 * through ItemViewHolder, and checks what lands in the PREFS SharedPreferences. It also checks how
 * screens chain: the settings list starts its three child screens for a result with request codes
 * 101 to 103. A child's result intent that carries a finish extra closes the list as well. Colour
 * rows are compared by the SRC_ATOP colour filter on their icon.
 */
package in.seldevik.radii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.jraf.android.androidwearcolorpicker.ColorPickActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import host.Start;
import viewholder.ItemViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch-side settings screens, started in the host and tapped through. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

    /**
     * Each test runs in a new Robolectric application, so these prefs start empty and unset keys
     * return the defaults given to the getters.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    /** The list row at a position, once laid out. */
    private static ItemViewHolder row(Activity activity, int position) {
        // Scrolling first makes the RecyclerView bind the row, and idling the main looper runs the
        // layout pass. Without both steps, findViewHolderForAdapterPosition gives null for a row
        // that is off screen.
        RecyclerView list = activity.findViewById(R.id.recycler_view_config);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static int count(Activity activity) {
        // The adapter's item count, which tells how many rows a screen offers, whether or not they
        // are laid out.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_config)).getAdapter().getItemCount();
    }

    private static PorterDuffColorFilter tint(int color) {
        // A new filter with the expected colour compares equal to the icon's filter when colour
        // and mode match, so the tests can check a row's colour with assertEquals.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void customColorPicksAColourAndStoresIt() throws Exception {
        // Only the background is stored, so row 0 shows blue. Row 1 shows white and row 2 shows
        // #c1272d, their defaults, because nothing is stored for them.
        prefs.edit().putInt("BACKGROUND_COLOR", Color.BLUE).commit();
        Activity screen = Start.launch(CustomColorActivity.class);
        assertEquals(3, count(screen));
        assertEquals("Background", row(screen, 0).title.getText().toString());
        assertEquals(tint(Color.BLUE), row(screen, 0).icon.getColorFilter());
        assertEquals(tint(Color.WHITE), row(screen, 1).icon.getColorFilter());
        assertEquals(tint(Color.parseColor("#c1272d")), row(screen, 2).icon.getColorFilter());

        // Backing out of the picker stores nothing.
        row(screen, 2).itemView.performClick();
        // Row 2 is the accent row; canceling its picker must leave DOT_COLOR unwritten.
        Intent accent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with a null intent is what a picker that was backed out of returns.
        shadowOf(screen).receiveResult(accent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("DOT_COLOR"));

        row(screen, 0).itemView.performClick();
        Intent background = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ColorPickActivity.class.getName(), background.getComponent().getClassName());
        // The picker is built from the same intent the screen started, so it receives the extras
        // that carry the current colour.
        Activity picker = Robolectric.buildActivity(ColorPickActivity.class, background).setup().visible().get();
        // The palette sits two levels under the content view: the content view's first child, then
        // that child's first child.
        ViewGroup palette = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        palette = (ViewGroup) palette.getChildAt(0);
        // The current colour comes first, marked.
        assertTrue(palette.getChildAt(0).isSelected());
        assertEquals(Color.BLUE, palette.getChildAt(0).getTag());
        // Any swatch other than the current one will do; the picked value is read back from the
        // picker's result rather than assumed.
        palette.getChildAt(1).performClick();
        int picked = ColorPickActivity.getPickedColor(shadowOf(picker).getResultIntent());
        assertTrue(picker.isFinishing());

        // Passes the picker's result code and intent back to the screen, as Android does when the
        // picker finishes; the asserts below show that this stores the colour and refreshes the
        // row.
        shadowOf(screen).receiveResult(background, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(picked, prefs.getInt("BACKGROUND_COLOR", 0));
        // Only BACKGROUND_COLOR changed: BUBBLE_COLOR keeps its white default, and THEME becomes
        // -1, the custom marker.
        assertEquals(Color.WHITE, prefs.getInt("BUBBLE_COLOR", 0));
        assertEquals(-1, prefs.getInt("THEME", 0));
        assertEquals(tint(picked), row(screen, 0).icon.getColorFilter());
    }

    @Test
    public void themePickerSavesThePresetAndCloses() throws Exception {
        Activity screen = Start.launch(ThemePickerActivity.class);
        // Eight rows are offered; row 7's swatch is #c1272d and row 3's is #48dc6c, labelled Light
        // Green.
        assertEquals(8, count(screen));
        assertEquals("Black", row(screen, 0).title.getText().toString());
        assertEquals(tint(Color.parseColor("#c1272d")), row(screen, 7).icon.getColorFilter());
        assertEquals("Light Green", row(screen, 3).title.getText().toString());
        assertEquals(tint(Color.parseColor("#48dc6c")), row(screen, 3).icon.getColorFilter());

        // Row 3 saves preset 4, which is that swatch's light green.
        row(screen, 3).itemView.performClick();
        // Choosing a preset writes its colours as well as THEME: a light green face, a white
        // bubble and a black dot.
        assertEquals(4, prefs.getInt("THEME", 0));
        assertEquals(Color.parseColor("#48dc6c"), prefs.getInt("BACKGROUND_COLOR", 0));
        assertEquals(Color.WHITE, prefs.getInt("BUBBLE_COLOR", 0));
        assertEquals(Color.BLACK, prefs.getInt("DOT_COLOR", 0));
        assertTrue(screen.isFinishing());
        // The finish extra on the result asks the settings list that opened this screen to close
        // too; the last two tests check this from the list's side.
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("finish"));
    }

    @Test
    public void firstDayOfWeekStoresTheRowIndexAndCloses() throws Exception {
        Activity screen = Start.launch(FirstDayOfWeekActivity.class);
        assertEquals(7, count(screen));
        assertEquals("Sunday", row(screen, 0).title.getText().toString());
        assertEquals("Saturday", row(screen, 6).title.getText().toString());

        row(screen, 2).itemView.performClick();
        // The stored value is the row index, from 0 for Sunday to 6 for Saturday, so tapping row 2
        // stores 2.
        assertEquals(2, prefs.getInt("FIRST_DAY_OF_WEEK", 0));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("finish"));
    }

    @Test
    public void settingsListOpensItsScreensAndFlipsItsSwitches() throws Exception {
        prefs.edit().putBoolean("HOUR_24", true).commit();
        Activity list = Start.launch(ConfigActivityUnlocked.class);
        assertEquals(5, count(list));
        String[] titles = {"Choose color", "Custom color", "First day of week", "24-hour mode", "Colored ambient mode"};
        for (int i = 0; i < titles.length; i++) {
            ItemViewHolder row = row(list, i);
            assertEquals(titles[i], row.title.getText().toString());
            // Rows 0 to 2 open screens and show a chevron; rows 3 and 4 are switches and show a
            // toggle instead.
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, row.chevron.getVisibility());
            assertEquals(i < 3 ? View.GONE : View.VISIBLE, row.toggle.getVisibility());
        }
        // The toggles show the stored prefs: HOUR_24 was committed as true above, and
        // AMBIENT_COLOR is absent, so it reads false.
        assertTrue(row(list, 3).toggle.isChecked());
        assertFalse(row(list, 4).toggle.isChecked());

        row(list, 3).itemView.performClick();
        row(list, 4).itemView.performClick();
        // Tapping a switch row flips its pref at once and starts no activity, which the null check
        // on the next started activity confirms.
        assertFalse(prefs.getBoolean("HOUR_24", true));
        assertTrue(prefs.getBoolean("AMBIENT_COLOR", false));
        assertNull(shadowOf(list).getNextStartedActivityForResult());

        Class<?>[] children = {ThemePickerActivity.class, CustomColorActivity.class, FirstDayOfWeekActivity.class};
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < children.length; i++) {
            row(list, i).itemView.performClick();
            started = shadowOf(list).getNextStartedActivityForResult();
            assertEquals(children[i].getName(), started.intent.getComponent().getClassName());
            // The request code is 101 plus the row index: 101, 102 and 103.
            assertEquals(101 + i, started.requestCode);
        }
        // The day chosen in the child closes the list as well.
        Activity days = Robolectric.buildActivity(FirstDayOfWeekActivity.class, started.intent).setup().visible().get();
        row(days, 1).itemView.performClick();
        // Sending the day screen's finish-flagged result back to the list makes the list finish as
        // well.
        shadowOf(list).receiveResult(started.intent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void settingsListStaysOpenUnlessAChildAsksToFinish() throws Exception {
        Activity list = Start.launch(ConfigActivityUnlocked.class);
        row(list, 0).itemView.performClick();
        Intent themes = shadowOf(list).getNextStartedActivityForResult().intent;
        // Backing out gives no data; a result without the extra does not close the list either.
        shadowOf(list).receiveResult(themes, Activity.RESULT_CANCELED, null);
        // The result code given here is 101, neither OK nor CANCELED, and the list still stays
        // open, so only the finish extra decides whether the list closes.
        shadowOf(list).receiveResult(themes, 101, new Intent());
        assertFalse(list.isFinishing());
        shadowOf(list).receiveResult(themes, 101, new Intent().putExtra("finish", true));
        assertTrue(list.isFinishing());
    }
}
