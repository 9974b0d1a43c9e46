// Stand-in for a step of Android's start of the app's process that Robolectric leaves out in
// tests: creating the manifest's content providers before Application.onCreate.
package host;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import in.seldevik.radii.RadiiApplication;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The manifest's providers include androidx.startup's InitializationProvider, which initialises
 * WorkManager; Robolectric 4.18 creates them only for its simulator. Robolectric runs every test's
 * application in one JVM, so the library singletons that a new process would not have are
 * dropped first. A Robolectric shadow of the app's Application, registered in
 * robolectric.properties; the app's own onCreate runs after.
 */
@Implements(RadiiApplication.class)
public class AppProcess extends ShadowApplication {

    @RealObject
    RadiiApplication application;

    @Implementation
    protected void onCreate() throws Exception {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        reflector(Real.class, application).onCreate();
    }

    @ForType(RadiiApplication.class)
    interface Real {
        @Direct
        void onCreate();
    }
}
