/*
 * Checks that InitializationProvider runs metadata-listed initializers once with dependencies
 * first, and that cycles and unknown class names end in StartupException.
 */
package androidx.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The initializer registry, started by its provider from the provider's metadata.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Only First and Second append to it, so it records the order their create methods ran in.
     */
    static final List<String> ran = new ArrayList<>();

    public static class First implements Initializer<String> {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of();
        }

        public String create(Context context) {
            ran.add("First");
            return "first";
        }
    }

    public static class Second implements Initializer<String> {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(First.class);
        }

        public String create(Context context) {
            ran.add("Second");
            return "second";
        }
    }

    public static class Cycle implements Initializer<String> {
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(Cycle.class);
        }

        public String create(Context context) {
            return "never";
        }
    }

    @Test
    public void providerRunsTheListedInitializersOnceAfterTheirDependencies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.getProviderInfo(new ComponentName(context, InitializationProvider.class), 0);
        info.metaData = new Bundle();
        // Only Second is listed, so First must be pulled in as its dependency. The value must
        // equal the androidx_startup string resource for the key to count.
        info.metaData.putString(Second.class.getName(), "androidx.startup");
        // Registers the changed info so getProviderInfo in discovery returns this bundle.
        shadowOf(packageManager).addOrUpdateProvider(info);

        // Creating the provider calls onCreate, which runs discovery.
        Robolectric.setupContentProvider(InitializationProvider.class);
        assertEquals(List.of("First", "Second"), ran);
        assertEquals("second", AppInitializer.getInstance(context).initializeComponent(Second.class));
        // The second call is served from the cache, so nothing runs again.
        assertEquals(List.of("First", "Second"), ran);
        assertTrue(AppInitializer.getInstance(context).isEagerlyInitialized(Second.class));
        // First was reached only as a dependency, so it was not recorded as eager.
        assertFalse(AppInitializer.getInstance(context).isEagerlyInitialized(First.class));
    }

    @Test
    public void cyclesAndUnknownClassesAreRefused() {
        AppInitializer registry = AppInitializer.getInstance(RuntimeEnvironment.getApplication());
        // Cycle enters initializing, its dependency Cycle is found there, and the
        // IllegalStateException is wrapped as StartupException by the outer call.
        assertThrows(StartupException.class, () -> registry.initializeComponent(Cycle.class));
        Bundle unknown = new Bundle();
        unknown.putString("no.such.Initializer", "androidx.startup");
        // Class.forName fails on the key, and the ClassNotFoundException is wrapped as
        // StartupException.
        assertThrows(StartupException.class, () -> registry.discoverAndInitialize(unknown));
    }
}
