package app.ids;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

public class ResourceIdsTest {
    @Test
    public void idsAreThreeDistinctIdsOfTheAppPackage() {
        Set<Integer> ids = Set.of(ResourceIds.primaryButtonId, ResourceIds.secondaryButtonId, ResourceIds.titleTextId);
        for (int id : ids) {
            assertEquals(0x7f, id >>> 24);
        }
    }
}
