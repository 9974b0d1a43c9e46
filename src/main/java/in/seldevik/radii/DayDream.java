/*
 * Screensaver that shows a WatchView in full screen in screensaver mode. It reads the 24-hour
 * setting from the shared "PREFS" preferences and uses 12-hour when the setting is unset. It is
 * non-interactive, so a touch ends the dream, and it keeps the screen dim.
 */
package in.seldevik.radii;

import android.content.SharedPreferences;
import android.service.dreams.DreamService;

public class DayDream extends DreamService {
    WatchView watchView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        setContentView(R.layout.daydream);
        watchView = findViewById(R.id.daydream_watchview);

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        boolean is24 = prefs.getBoolean("HOUR_24", false);

        watchView.setIs24(is24);
        watchView.setScreensaver(true);

        setInteractive(false);
        setFullscreen(true);
        setScreenBright(false);
    }
}
