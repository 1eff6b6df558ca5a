package unnamed;

/**
 * System trace sections, through android.os.Trace.
 */
public final class Trace {
    public static boolean d() {
        return android.os.Trace.isEnabled();
    }

    public static void a(String sectionName) {
        android.os.Trace.beginSection(sectionName);
    }

    public static void b() {
        android.os.Trace.endSection();
    }
}
