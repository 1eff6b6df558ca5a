/*
 * Process-wide static fields; until assigned they hold null, false or 0.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The values that the settings screen and the wallpaper engine load and change, and that
 * SpinRenderer reads when it rebuilds.
 */
public class Settings {
    public static Bitmap bitmap;
    public static boolean complicatedEnabled;
    public static int speed;
    public static int brightness;
    public static boolean touchEnabled;
}
