/*
 * Checks Version: three components, each from 0 to 255, ordered by major, then minor, then patch.
 * Two versions are equal, with equal hash codes, exactly when all three components match. A
 * version prints as dotted text, and defaultVersion is 1.8.22.
 */
package version;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class VersionTest {

    @Test
    public void ordersByMajorThenMinorThenPatch() {
        assertTrue(new Version(1, 8, 22).compareTo(new Version(1, 9, 0)) < 0);
        // 2.0.0 comes after 1.255.255 because a higher major wins whatever the lower components
        // are.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        // One patch step above defaultVersion already compares greater.
        assertTrue(new Version(1, 8, 23).compareTo(Version.defaultVersion) > 0);
    }

    @Test
    public void equalExactlyWhenAllComponentsMatch() {
        assertEquals(new Version(1, 8, 22), Version.defaultVersion);
        assertEquals(new Version(1, 8, 22).hashCode(), Version.defaultVersion.hashCode());
        assertNotEquals(new Version(1, 8, 21), Version.defaultVersion);
        assertEquals("1.8.22", Version.defaultVersion.toString());
    }

    @Test
    public void rejectsComponentsOutside0To255() {
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(0, -1, 0));
        // 255 is the inclusive upper bound, so this must not throw.
        new Version(255, 255, 255);
    }
}
