/*
 * Holds the factory for the default Version, 1.8.22, plus a single shared instance.
 */
package version;

final class VersionConstants {
    public static final VersionConstants INSTANCE;

    public static final Version createDefault() {
        return new Version(1, 8, 22);
    }

    private VersionConstants() {
    }

    static {
        INSTANCE = new VersionConstants();
    }
}
