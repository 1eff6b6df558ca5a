package unnamed;

import android.content.Context;

import java.util.List;

/**
 * A component that androidx.startup.a runs once, after the initializers it depends on.
 */
public interface Initializer<T> {
    /**
     * The classes of the initializers that must run first.
     */
    List<Class<? extends Initializer<?>>> a();

    /**
     * Creates the component; the registry caches the result.
     */
    T b(Context context);
}
