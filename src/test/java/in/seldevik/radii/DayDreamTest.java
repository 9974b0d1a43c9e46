/*
 * Launches the DayDream screensaver with HOUR_24 stored and draws its WatchView to a bitmap. The
 * test checks that the 24-hour flag is read, that the view is laid out, that a point in the middle
 * is the black face colour, and that white hour-digit pixels appear along one row.
 */
package in.seldevik.radii;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayDreamTest {

    @Test
    public void dreamShowsTheWatchFaceAsScreensaver() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
                .edit().putBoolean("HOUR_24", true).commit();
        Activity shown = Start.launch(DayDream.class);
        WatchView watch = shown.findViewById(R.id.daydream_watchview);
        assertTrue(watch.is24);
        assertTrue(watch.getWidth() > 0);

        Bitmap bitmap = Bitmap.createBitmap(watch.getWidth(), watch.getHeight(), Bitmap.Config.ARGB_8888);
        watch.draw(new Canvas(bitmap));
        // Square by default: the face fills the middle, drawn in the theme's face colour.
        assertEquals(Color.BLACK, bitmap.getPixel(watch.getWidth() / 2, watch.getWidth() / 4));
        // Counts pure-white pixels along the row at 190/380, that is half, of the width, where the
        // hour digits are expected; a count of zero fails.
        int hourText = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, (int) (watch.getWidth() * 190 / 380f)) == Color.WHITE) hourText++;
        }
        assertTrue("the hour digits are drawn", hourText > 0);
    }
}
