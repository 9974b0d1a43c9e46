/*
 * launch() and idle() are shared with the app's tests, which open their screens through them;
 * start() alone connects a watch and writes the PNG file.
 */
package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: the program's host, not a test. It runs on Robolectric, as
 * `mvn test -Dtest=host.Start [-Dstart=Name]`, and does what Android does to show an app: it
 * starts an activity of the manifest (LaunchActivity unless -Dstart names another, or the DayDream
 * screensaver), follows the activities that one starts, lets the window lay out and draw, and
 * saves what the window shows as a PNG under target/. A watch with the watch app is connected
 * ({@link Watch}), and what it received is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "LaunchActivity");
        Watch.connect("Watch", "verify_remote_radii_wear_app");
        Activity shown = launch(Class.forName("in.seldevik.radii." + name));
        File png = new File("target/start-" + name + ".png").getAbsoluteFile();
        save(capture(shown.getWindow()), png);
        System.out.println("Shown: " + shown.getClass().getName() + " -> " + png);
        System.out.print("The watch (one, with the watch app) received:\n" + Watch.received());
    }

    /** Starts an activity or a dream service as Android would and returns the activity on screen. */
    public static Activity launch(Class<?> type) throws Exception {
        if (DreamService.class.isAssignableFrom(type)) {
            return dream(type.asSubclass(DreamService.class));
        }
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().visible().get();
        idle();
        // An activity that starts another of this app and finishes hands the screen on.
        Intent next;
        // Only the next started intent of a finishing activity is followed, and only when it names
        // a component; Android would also resolve implicit intents and start activities launched
        // by screens that stay open.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null
                && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().visible().get();
            idle();
        }
        return activity;
    }

    /**
     * The system's part of starting a dream: it opens a DreamActivity whose window the dream
     * takes over, and the dream's onAttachedToWindow runs when that window is shown.
     */
    static Activity dream(Class<? extends DreamService> type) throws Exception {
        DreamService dream = Robolectric.buildService(type).create().get();
        // What attach() leaves for the system to hear once the dream is on screen.
        Field started = DreamService.class.getDeclaredField("mDispatchAfterOnAttachedToWindow");
        started.setAccessible(true);
        started.set(dream, (Runnable) () -> { });
        Class<?> callbacks = Class.forName("android.service.dreams.DreamService$DreamActivityCallbacks");
        Constructor<?> constructor = callbacks.getDeclaredConstructor(DreamService.class, IBinder.class);
        constructor.setAccessible(true);
        Intent intent = new Intent().setComponent(new ComponentName(dream, DreamActivity.class));
        DreamActivity.setCallback(intent, (DreamService.DreamActivityCallbacks) constructor.newInstance(dream, null));
        Activity activity = Robolectric.buildActivity(DreamActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the window shows, drawn as the screen draws it. */
    public static Bitmap capture(Window window) {
        View decor = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The copy's result is ignored, so capture returns the bitmap whatever PixelCopy reports.
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        idle();
        return bitmap;
    }

    static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
