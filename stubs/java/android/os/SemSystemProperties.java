// Stand-in for the Samsung framework class android.os.SemSystemProperties: the system properties,
// read and written through android.os.SystemProperties (which Robolectric keeps in memory), so a
// soft-SIM stand-in can set a property that the app then reads.
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String val) {
        SystemProperties.set(key, val);
    }
}
