/*
 * Immutable three-part version number whose ordering, equality and hash all use one packed int
 * built in the constructor. Each part must fit in 0..255, so the packed value puts major, minor
 * and patch in separate bytes and compares in the right order.
 */
package version;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version implements Comparable {

    private final int packed;
    private final int major;
    private final int minor;
    private final int patch;

    public Version(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        packed = pack(major, minor, patch);
    }

    // Packs the three components (each 0..255) into a single int used for comparison
    private final int pack(final int major, final int minor, final int patch) {
        // Any part outside 0..255 makes construction fail with IllegalArgumentException, for
        // example 1.256.0.
        if (!((new IntRange(0, 255)).contains(major) && (new IntRange(0, 255)).contains(minor) && (new IntRange(0, 255)).contains(patch))) {
            String message = "Version components are out of range: " + major + '.' + minor + '.' + patch;
            throw new IllegalArgumentException(message);
        } else {
            // Example: 1.8.22 gives 65536 + 2048 + 22 = 67606.
            return major << 16 | minor << 8 | patch;
        }
    }


    public int compareWith(final Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Packed values stay within 0..16777215, so the difference cannot overflow, and its sign
        // gives the order.
        return packed - other.packed;
    }

    public int compareTo(Object o) {
        // Because of the cast, comparing with an object that is not a Version throws
        // ClassCastException.
        return this.compareWith((Version) o);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof Version) {
                // Equal packed values mean equal parts, since packing within range is one-to-one.
                if (packed == ((Version) other).packed) {
                    return true;
                }
            }

            return false;
        }
    }

    public int hashCode() {
        return packed;
    }

    public String toString() {
        return major + "." + this.minor + '.' + this.patch;
    }

    /**
     * Built as 1.8.22 when the class is loaded.
     */
    public static final Version defaultVersion = VersionConstants.createDefault();
    public static final Version.Companion companion = new Version.Companion(null);

    public static final class Companion {
        /**
         * The marker argument is not used and only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
