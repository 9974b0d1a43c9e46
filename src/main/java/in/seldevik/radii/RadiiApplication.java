/*
 * Application class with no setup of its own; other components cast getApplication() to it.
 */
package in.seldevik.radii;

import android.app.Application;

public class RadiiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
