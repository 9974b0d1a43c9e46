/*
 * Checks Theme. A numbered preset sets a group of colours and a name. Any single colour setter
 * makes the theme custom (preset -1, no name). The listener is called only from setPreset and
 * explicit notifyChanged calls, never from setters.
 */
package in.seldevik.radii;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Test
    public void presetsGiveTheirColours() {
        Theme theme = new Theme();
        // A new Theme starts at preset 0 with a black face.
        assertEquals(0, theme.getPreset());
        assertEquals(Color.BLACK, theme.getFaceColor());
        // Both monochrome presets share the red needle and arc.
        assertEquals(Color.parseColor("#FF1D25"), theme.setPreset(1).getSecondHandColor());
        assertEquals(Color.parseColor("#FF1D25"), theme.getArcColor());
        assertEquals(Color.WHITE, theme.getFaceColor());
        theme.setPreset(3);
        assertEquals(Color.parseColor("#186ded"), theme.getFaceColor());
        assertEquals(Color.BLACK, theme.getSecondHandColor());
        assertEquals("Blue", theme.getName());
        // An unknown preset keeps the colours.
        theme.setPreset(9);
        assertEquals(Color.parseColor("#186ded"), theme.getFaceColor());
        assertNull(theme.getName());
    }

    @Test
    public void setterMarksThemeCustom() {
        Theme theme = new Theme().setPreset(2).setTickColor(Color.RED);
        assertEquals(-1, theme.getPreset());
        assertEquals(Color.RED, theme.getTickColor());
        assertNull(theme.getName());
    }

    @Test
    public void listenerHearsSetPresetAndNotifyChangedOnly() {
        Theme theme = new Theme();
        List<Integer> heard = new ArrayList<>();
        theme.setListener(t -> heard.add(t.getPreset()));
        theme.setPreset(5);
        // These setters change colours without calling the listener, so after a batch of setters
        // the caller must call notifyChanged once. The second value heard is -1 because the
        // setters made the theme custom.
        theme.setFaceColor(Color.RED).setArcColor(Color.BLUE);
        assertEquals(1, heard.size());
        theme.notifyChanged();
        assertEquals(List.of(5, -1), heard);
    }
}
