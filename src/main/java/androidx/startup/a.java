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

import unnamed.Initializer;
import unnamed.StartupException;
import unnamed.StartupKeys;
import unnamed.Trace;

/**
 * Process-wide registry for Initializer classes. It finds them in provider metadata, runs each at
 * most once and caches its result by class.
 */
public final class a {

    private static final Object e = new Object();
    private static volatile a d;
    final Context c;
    final Set<Class<? extends Initializer<?>>> b;
    final Map<Class<?>, Object> a;

    a(Context context) {
        this.c = context.getApplicationContext();
        this.b = new HashSet<>();
        this.a = new HashMap<>();
    }

    /**
     * Runs a component after all of its dependencies, depth first. initializing holds the chain
     * being built now, so meeting a class already in it means a dependency cycle.
     */
    private <T> T d(Class<? extends Initializer<?>> component, Set<Class<?>> initializing) {
        boolean tracing = Trace.d();
        Object result;

        try {
            if (tracing) {
                Trace.a(component.getSimpleName());
            }

            if (initializing.contains(component)) {
                String format = String.format("Cannot initialize %s. Cycle detected.", new Object[]{component.getName()});
                // A cycle found at the top level leaves as IllegalStateException. One found inside
                // a dependency is caught below and wrapped as StartupException.
                throw new IllegalStateException(format);
            } else if (!this.a.containsKey(component)) {
                initializing.add(component);
                try {
                    Initializer<?> initializer = (Initializer<?>) component.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    // Dependencies are initialized before the component itself
                    List<?> dependencies = initializer.a();
                    if (!dependencies.isEmpty()) {
                        for (Object dependency : dependencies) {
                            Class<? extends Initializer<?>> dependencyClass = (Class<? extends Initializer<?>>) dependency;
                            if (!this.a.containsKey(dependencyClass)) {
                                d(dependencyClass, initializing);
                            }
                        }
                    }
                    result = initializer.b(this.c);
                    // The class is removed and cached only after create succeeds. Later calls for
                    // it return the cached value without running it again.
                    initializing.remove(component);
                    this.a.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                result = this.a.get(component);
            }

            return (T) result;

        } finally {
            Trace.b();
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's context is kept;
     * context arguments from later calls are ignored.
     */
    public static a e(Context context) {
        if (d == null) {
            Object obj = e;
            synchronized (obj) {
                if (d == null) {
                    d = new a(context);
                }
            }
        }
        return d;
    }

    void a() {
        try {
            Trace.a("Startup");
            ComponentName componentName = new ComponentName(c.getPackageName(), InitializationProvider.class.getName());
            // Reads the metadata of this package's InitializationProvider. A missing provider
            // becomes StartupException.
            ProviderInfo providerInfo = c.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA);
            b(providerInfo.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            Trace.b();
        }
    }

    void b(Bundle bundle) {

        String string = this.c.getString(StartupKeys.a);

        if (bundle != null) {
            try {
                Set<Class<?>> hashSet = new HashSet<>();
                for (String next : bundle.keySet()) {
                    // Only keys whose string value equals the StartupKeys.a resource are taken as
                    // class names. Non-string values read as null and are skipped.
                    if (string.equals(bundle.getString(next, null))) {
                        Class<Initializer> initializer = Initializer.class;
                        Class<?> cls = Class.forName(next);
                        // Classes that are not Initializers are ignored. An unknown class name
                        // aborts with StartupException.
                        if (initializer.isAssignableFrom(cls)) {
                            this.b.add((Class<? extends Initializer<?>>) cls);
                        }
                    }
                }
                // One set is shared by all roots. It is empty again after each successful run,
                // because d removes every class it adds.
                for (Class<? extends Initializer<?>> component : this.b) {
                    d(component, hashSet);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    <T> T c(Class<? extends Initializer<?>> cls) {
        Object obj = e;
        synchronized (obj) {
            // A stored null result does not return here. d then finds the key and returns the
            // cached null without running the initializer again.
            Object result = this.a.get(cls);
            if (result != null) {
                return (T) result;
            }
            return d(cls, new HashSet<>());
        }
    }

    public <T> T f(Class<? extends Initializer<T>> cls) {
        return c(cls);
    }

    public boolean g(Class<? extends Initializer<?>> cls) {
        // True only for classes listed in metadata, not for ones first reached through c, f or as
        // dependencies.
        return this.b.contains(cls);
    }

}
