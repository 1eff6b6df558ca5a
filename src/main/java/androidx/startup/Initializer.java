package androidx.startup;

import android.content.Context;

import java.util.List;

/**
 * A component that AppInitializer runs once, after the initializers it depends on.
 */
public interface Initializer<T> {
    /**
     * The classes of the initializers that must run first.
     */
    List<Class<? extends Initializer<?>>> dependencies();

    /**
     * Creates the component; the registry caches the result.
     */
    T create(Context context);
}
