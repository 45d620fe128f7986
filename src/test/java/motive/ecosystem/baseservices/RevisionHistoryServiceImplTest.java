/*
 * Checks the revision history service from the "history" domain against the test database. The
 * save helper stores one entry with a model id, base id, version and comment, then pauses so that
 * successive entries get distinct creation times. One test checks newest-first lookups by model id
 * and by base id, criteria searches with sorting and a limit, and the three delete methods. The
 * other checks that lookups are capped at the newest hundred entries.
 */
package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.serviceinvocation.EcoServicesManager;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Revision history through the service EcoServicesManager hands out.
 */
public class RevisionHistoryServiceImplTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	/**
	 * JUnit creates a new test instance for each test method, so this lookup runs once per test.
	 */
	private final RevisionHistoryServiceImpl service = (RevisionHistoryServiceImpl) EcoServicesManager.getInstance()
			.getRevisionHistoryService("history");

	private EcoRevisionHistory save(String modelId, String baseId, String version) throws Exception {
		EcoRevisionHistory r = new EcoRevisionHistory();
		r.setModelID(modelId);
		r.setModelBaseID(baseId);
		r.setModelVersion(version);
		r.setComment("saved " + version);
		service.saveRevisionHistory(r);
		// The 2 ms pause keeps creation times apart, so the newest-first and creationDate orders
		// the assertions expect do not depend on ties.
		Thread.sleep(2);
		return r;
	}

	private static List<Long> ids(Collection revisions) {
		List<Long> ids = new ArrayList<Long>();
		for (Object r : revisions) {
			ids.add(((EcoRevisionHistory) r).getDbId());
		}
		return ids;
	}

	@Test
	public void entriesAreFoundNewestFirstAndDeleted() throws Exception {
		long v1 = save("m1", "fam", "1").getDbId();
		EcoRevisionHistory v2 = save("m1", "fam", "2");
		long other = save("m2", "fam", "1").getDbId();
		// The database id is assigned during the save and must be positive.
		assertTrue(v1 > 0);
		assertEquals(Arrays.asList(v2.getDbId(), v1), ids(service.findRevisionHistoryByModelId("m1")));
		assertEquals(Arrays.asList(other, v2.getDbId(), v1), ids(service.findRevisionHistoryByModelBaseId("fam")));
		Map criteria = new HashMap();
		criteria.put("modelBaseURI", "fam");
		criteria.put("modelVersion", "1");
		// The criteria match v1 and other, the two entries of family "fam" at version "1". Sorting
		// by creationDate with true gives oldest first, and a limit of 1 keeps only v1.
		assertEquals(Arrays.asList(v1, other), ids(service.findRevisionHistoryByCriteria(criteria, 10, "creationDate", true)));
		assertEquals(Arrays.asList(v1), ids(service.findRevisionHistoryByCriteria(criteria, 1, "creationDate", true)));

		service.deleteRevisionHistory(v2);
		assertEquals(Arrays.asList(v1), ids(service.findRevisionHistoryByModelId("m1")));
		// Deleting by model id m1 leaves only the m2 entry in the family.
		service.deleteRevisionHistoryByModelId("m1");
		assertEquals(Arrays.asList(other), ids(service.findRevisionHistoryByModelBaseId("fam")));
		service.deleteRevisionHistoryByModelBaseId("fam");
		assertEquals(Collections.emptyList(), ids(service.findRevisionHistoryByModelBaseId("fam")));
	}

	@Test
	public void lookupsReturnTheNewestHundred() throws Exception {
		// The test saves 101 entries, version 0 and then versions 1 to 100, so a lookup capped at
		// 100 must drop the oldest and start with the newest.
		long oldest = save("big", "bigfam", "0").getDbId(), newest = 0;
		for (int i = 1; i <= 100; i++) {
			newest = save("big", "bigfam", String.valueOf(i)).getDbId();
		}
		List<Long> found = ids(service.findRevisionHistoryByModelId("big"));
		assertEquals(100, found.size());
		assertTrue(!found.contains(oldest) && found.get(0) == newest);
		assertEquals(100, service.findRevisionHistoryByModelBaseId("bigfam").size());
	}
}
