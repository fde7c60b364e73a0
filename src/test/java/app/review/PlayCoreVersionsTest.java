/*
 * Checks that PlayCoreVersions maps "java" to 20002 and that every call returns the same map
 * instance.
 */
package app.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PlayCoreVersionsTest {
    @Test
    public void versionMapNamesTheJavaVersionInOneSharedMap() {
        assertEquals(20002, PlayCoreVersions.getVersionMap().get("java"));
        assertSame(PlayCoreVersions.getVersionMap(), PlayCoreVersions.getVersionMap());
    }
}
