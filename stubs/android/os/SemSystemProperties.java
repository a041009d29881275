package android.os;

/**
 * Stand-in for the phone maker's system-property reader, which this host lacks. It answers as a
 * phone with no such property set: every value is empty.
 */
public class SemSystemProperties {
    public static String get(String key) {
        return "";
    }
}
