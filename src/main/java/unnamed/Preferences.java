/*
 * Lazily created singleton around the SharedPreferences file named settings, holding the
 * application context rather than the caller's. Keys are "slot" plus the number: slot 1 unset
 * reads 50, slot 5 unset reads 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored settings, one int per numbered slot, in the app's SharedPreferences. A slot never
 * stored reads 0 for the two flags (slots 0 and 3) and 50, the middle of the 0..100 sliders, for
 * speed and brightness (slots 1 and 2).
 */
public class Preferences {
    private static Preferences instance;
    private SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    public int getInt(int slot) {
        return prefs.getInt("slot" + slot, (slot == 1 || slot == 2) ? 50 : 0);
    }

    /**
     * Written at once, so a screen or engine created next reads the new value.
     */
    public void putInt(int slot, int value) {
        prefs.edit().putInt("slot" + slot, value).commit();
    }
}
