/*
 * Keeps one static map shared by all callers; getVersionMap puts java mapped to 20002 into it
 * under the class lock on each call and returns that same map.
 */
package app.review;

import playcore.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class PlayCoreVersions {
    private static final Map versionMap;

    static {
        HashSet<String> hashSet = new HashSet<>();
        hashSet.add("native");
        hashSet.add("unity");

        versionMap = new HashMap<>();

        new Logger("PlayCoreVersion");
    }

    public static synchronized Map getVersionMap() {
        Map map = versionMap;
        map.put("java", 20002);
        return map;
    }
}
