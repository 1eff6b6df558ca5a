/*
 * Discovers Initializer classes from the metadata of this package's InitializationProvider and
 * runs each one after its dependencies, caching every result by class. discoverAndInitialize()
 * reads the provider info, and discoverAndInitialize(Bundle) turns matching keys into classes,
 * records them in discovered and sends each through the recursive doInitialize. Public callers
 * reach the same recursion through initializeComponent, which holds the lock and starts a fresh
 * cycle-tracking set. The discovered and initialized collections live as long as the singleton, so
 * a class created once is not created again in the process.
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.tracing.Trace;

/**
 * Process-wide registry for Initializer classes. It finds them in provider metadata, runs each at
 * most once and caches its result by class.
 */
public final class AppInitializer {

    /**
     * Guards creation of the singleton and each doInitialize(Class) call.
     */
    private static final Object lock = new Object();
    private static volatile AppInitializer instance;
    /**
     * The application context taken in the constructor; every Initializer.create receives this
     * one.
     */
    final Context context;
    /**
     * Filled only from metadata keys in discoverAndInitialize(Bundle); read by
     * isEagerlyInitialized.
     */
    final Set<Class<? extends Initializer<?>>> discovered;
    /**
     * Results keyed by Initializer class; a key may map to null when create returned null.
     */
    final Map<Class<?>, Object> initialized;

    AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    /**
     * Runs a component after all of its dependencies, depth first. initializing holds the chain
     * being built now, so meeting a class already in it means a dependency cycle.
     */
    private <T> T doInitialize(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        boolean tracing = Trace.isEnabled();
        Object result;

        try {
            if (tracing) {
                Trace.beginSection(component.getSimpleName());
            }

            if (initializing.contains(component)) {
                String format = String.format("Cannot initialize %s. Cycle detected.", component.getName());
                // A cycle found at the top level leaves as IllegalStateException. One found inside
                // a dependency is caught below and wrapped as StartupException.
                throw new IllegalStateException(format);
            } else if (!this.initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs a no-argument constructor. A missing or failing one throws here and,
                    // like anything thrown by dependencies or create, is wrapped as
                    // StartupException below, with nothing cached and the class left in
                    // initializing.
                    Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
                    // Dependencies are initialized before the component itself
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> dependencyClass : dependencies) {
                            if (!this.initialized.containsKey(dependencyClass)) {
                                // Recursion keeps the order: for Second depending on First, Second
                                // enters initializing, First is created and cached, then Second's
                                // create runs.
                                doInitialize(dependencyClass, initializing);
                            }
                        }
                    }
                    result = initializer.create(this.context);
                    // The class is removed and cached only after create succeeds. Later calls for
                    // it return the cached value without running it again.
                    initializing.remove(component);
                    this.initialized.put(component, result);
                } catch (Throwable e) {
                    // A failure deep in the chain is wrapped again at each level it passes
                    // through, so the first error sits several causes down.
                    throw new StartupException(e);
                }
            } else {
                result = this.initialized.get(component);
            }

            // Unchecked cast: a result of the wrong type fails only where the caller uses it as T.
            return (T) result;

        } finally {
            Trace.endSection();
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is kept;
     * context arguments from later calls are ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            ComponentName componentName = new ComponentName(context.getPackageName(), InitializationProvider.class.getName());
            // Reads the metadata of this package's InitializationProvider. A missing provider
            // becomes StartupException.
            ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
            discoverAndInitialize(providerInfo.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Trace.endSection();
        }
    }

    void discoverAndInitialize(Bundle bundle) {

        // The marker value a metadata entry must carry; read once per call.
        String startup = this.context.getString(R.string.androidx_startup);

        if (bundle != null) {
            try {
                Set<Class<?>> initializing = new HashSet<>();
                for (String key : bundle.keySet()) {
                    // Only keys whose string value equals the androidx_startup resource are taken
                    // as class names. Non-string values read as null and are skipped.
                    if (startup.equals(bundle.getString(key, null))) {
                        Class<?> cls = Class.forName(key);
                        // Classes that are not Initializers are ignored. An unknown class name
                        // aborts with StartupException.
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.discovered.add((Class<? extends Initializer<?>>) cls);
                        }
                    }
                }
                // One set is shared by all roots. It is empty again after each successful run,
                // because doInitialize removes every class it adds.
                for (Class<? extends Initializer<?>> component : this.discovered) {
                    // Roots run in HashSet order, so listed classes have no set order among
                    // themselves; only their dependencies are sure to come first.
                    doInitialize(component, initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    <T> T doInitialize(Class<? extends Initializer<?>> cls) {
        synchronized (lock) {
            // A stored null result does not return here. doInitialize then finds the key and
            // returns the cached null without running the initializer again.
            Object result = this.initialized.get(cls);
            if (result != null) {
                return (T) result;
            }
            // A fresh set per public call, so the cycle check starts empty even after an earlier
            // attempt failed.
            return doInitialize(cls, new HashSet<>());
        }
    }

    public <T> T initializeComponent(Class<? extends Initializer<T>> cls) {
        // Binding T to Initializer<T> gives the caller create's return type without a cast.
        return doInitialize(cls);
    }

    public boolean isEagerlyInitialized(Class<? extends Initializer<?>> cls) {
        // True only for classes listed in metadata, not for ones first reached through
        // doInitialize, initializeComponent or as dependencies.
        return this.discovered.contains(cls);
    }

}
