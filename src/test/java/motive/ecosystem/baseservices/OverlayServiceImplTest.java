/*
 * Exercises the overlay service from the "overlays" domain against the test database. A
 * class-level setup imports two models of one family first, so that every overlay import can
 * resolve its model reference. The first test takes one overlay family through import, versioning,
 * revision history, lookups, model links, renaming and deletion. Its steps run in a fixed order,
 * and each assertion depends on the state left by the steps before it. The second test checks that
 * an overlay keeps one link per model and that an import naming an unknown model stores nothing.
 */
package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.InvalidStateException;
import motive.ecosystem.Overlay;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.utilities.Notification;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class OverlayServiceImplTest {

	/**
	 * The database from this rule lives for the whole class, so both tests share its rows; they
	 * use distinct ids and base IDs (o1/slow against l1/link) to keep out of each other's way.
	 */
	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static final String DOMAIN = "overlays";

	private static final OverlayServiceImpl service = (OverlayServiceImpl) EcoServicesManager.getInstance()
			.getOverlayService(DOMAIN);

	/** Two versions of one model family, m1 and m2. */
	@BeforeClass
	public static void createModels() throws Exception {
		// Both models belong to family "mf" with type "Net", at versions K:001 and K:002, so
		// family lookups such as findOverlayMetaInfoForModelFamily("mf", ...) can reach overlays
		// of m1.
		EcoModelServiceImpl models = (EcoModelServiceImpl) EcoServicesManager.getInstance().getEcoModelService(DOMAIN);
		models.createRepository("K", "Test repository");
		models.importModel(new StringReader(EcoModelServiceImplTest.model("m1", "mf", "Net", "K:001")), false);
		models.importModel(new StringReader(EcoModelServiceImplTest.model("m2", "mf", "Net", "K:002")), false);
	}

	private static Overlay importOverlay(String id, String baseId, String modelId, String type) throws Exception {
		// Values are concatenated into attributes without escaping, so ids and names must not hold
		// quotes or markup. The name is set to the base ID, which is why the name lookup for o1
		// returns "slow". The single constraint k1 gives each overlay one element for
		// getElementWithID to find.
		return service.importOverlay(new StringReader("<overlay id='" + id + "' baseId='" + baseId + "' modelRefId='"
				+ modelId + "'><name>" + baseId + "</name><typeId>" + type
				+ "</typeId><conditionalActions><constraint id='k1'/></conditionalActions></overlay>"), null, false);
	}

	/** The ids of the overlays or overlay metadata, sorted. */
	private static List ids(Collection items) {
		List ids = new ArrayList();
		for (Object item : items) {
			// Each item must be an Overlay or an OverlayMetaData; anything else fails the cast.
			// Sorting makes the comparisons independent of the order in which the service returns
			// results.
			ids.add(item instanceof Overlay ? ((Overlay) item).getID() : ((Overlay.OverlayMetaData) item).getID());
		}
		Collections.sort(ids);
		return ids;
	}

	@Test
	public void overlaysAreImportedVersionedLinkedListedAndDeleted() throws Exception {
		Overlay first = importOverlay("o1", "slow", "m1", "triage");
		// The first import of a family is expected to get version K:001.
		assertEquals("K:001", first.getVersion());
		Overlay stored = service.findOverlayById("o1");
		assertEquals("m1", stored.getEcoModel().getID());
		assertNotNull(stored.getElementWithID("k1"));
		assertEquals("slow", service.getOverlayNameByOverlayURI("o1"));
		assertNull(service.getOverlayNameByOverlayURI("none"));
		assertTrue(service.isValidOverlayID("o1"));

		// Creating from the stored overlay adds a new version to the same family, with the given
		// version name and one revision entry built from the author and comment.
		Overlay second = service.createOverlay(stored, "second", "ann", "next");
		assertEquals("K:002", second.getVersion());
		// The overlay service's revision entries are read from this separate domain.
		RevisionHistoryServiceImpl history = (RevisionHistoryServiceImpl) EcoServicesManager.getInstance()
				.getRevisionHistoryService("domain.ecosystem.discovery");
		List comments = new ArrayList();
		for (Object revision : history.findRevisionHistoryByModelId(second.getID())) {
			comments.add(((EcoRevisionHistory) revision).getAuthor() + ": " + ((EcoRevisionHistory) revision).getComment());
		}
		assertEquals(Arrays.asList("ann: next"), comments);
		assertEquals("m1", second.getEcoModelId());
		assertEquals(second.getID(), service.findLatestMetaInfoByBaseID("slow").getID());
		List loaded = new ArrayList();
		// The observer is added only after the metadata lookup, so the single notification counted
		// here comes from the full-overlay lookup on the next line.
		Notification.addObserver("Overlay.Loaded", loaded::add);
		assertEquals(second.getID(), service.findLatestOverlayByBaseID("slow").getID());
		assertEquals(1, loaded.size());
		assertEquals(Arrays.asList("K:001", "K:002"), sorted(service.getOverlayVersions("slow")));
		// The next version is one past the highest stored one: K:002 becomes K:003.
		assertEquals("K:003", service.getOverlayNextVersion(second));
		List both = ids(Arrays.asList(first, second));
		assertEquals(both, ids(service.findAllMetaInfoForBaseID("slow")));
		assertEquals(both, ids(service.findAllMetaInfoByBaseID("slow")));
		assertEquals(both, ids(service.findAllMetaInfoByType("triage")));
		assertEquals(both, ids(service.findOverlayMetaInfoForModelFamily("mf", "triage")));
		assertEquals(both, ids(service.findMetaInfoByModelAndType("m1", "triage")));
		assertEquals(both, ids(service.findAllOverlaysForModel("m1")));
		// This criteria search keys on "baseURI" rather than a base ID parameter.
		assertEquals(both, ids(service.findOverlaysByCriteria(Map.of("baseURI", "slow"), -1, "version", true)));
		assertTrue(service.findAllOverlayIds().containsAll(both));
		assertTrue(service.findAllOverlayNames().contains("slow"));
		assertEquals("second", service.findOverlayForModel(second.getID(), "m1").getVersionName());

		// The file names m1 as its modelRefId, but the assertion shows that the model passed as
		// the third argument, m2, wins.
		Overlay third = service.importOverlayForModel(new StringReader("<overlay id='o3' modelRefId='m1'><name>third</name></overlay>"), false, "m2");
		assertEquals("m2", third.getEcoModelId());
		// Once o1 is also linked to m2, m2 holds both o1 and o3. The exclusive lookup for m1 then
		// returns only the second version.
		service.createModelOverlayLink("o1", "m2", "bob", "shared");
		assertEquals(Arrays.asList("o1", "o3"), ids(service.findAllOverlayMetaInfoForModel("m2")));
		assertFalse(service.isValidOverlayID("o1"));
		assertEquals(Arrays.asList(second.getID()), ids(service.findExclusiveOverlayMetaInfoForModel("m1", "triage")));
		// The link is removed before the model's overlays are deleted, so only o3 goes and o1
		// survives to be renamed below.
		service.deleteModelOverlayLink("o1", "m2", "bob", "unshared", true);
		service.deleteOverlaysForModel("m2");
		assertTrue(service.findAllOverlayMetaInfoForModel("m2").isEmpty());
		assertNull(service.findOverlayById("o3"));

		stored.setName("renamed");
		// The new name is applied to every version of the family, which is why o1 and the second
		// version both read "renamed".
		service.changeFamilyName(stored);
		assertEquals(Arrays.asList("renamed", "renamed"), Arrays.asList(service.findOverlayById("o1").getName(),
				service.findOverlayById(second.getID()).getName()));
		service.closeOverlay(stored);

		// Deleting one version leaves the family's revision history in place; deleting by base ID
		// then removes the remaining overlays and that history.
		service.deleteOverlay(second, "ann", "gone");
		assertNull(service.findOverlayById(second.getID()));
		assertFalse(history.findRevisionHistoryByModelBaseId("slow").isEmpty());
		service.deleteOverlaysByBaseID("slow");
		assertNull(service.findOverlayById("o1"));
		assertTrue(history.findRevisionHistoryByModelBaseId("slow").isEmpty());

		// versions of a file without a base ID join the family of its ID
		String file = "<overlay id='nb' modelRefId='m1'><name>nb</name></overlay>";
		// With no baseId, both imports join the family keyed by the id "nb", so the second one
		// gets K:002.
		assertEquals("K:001", service.importOverlay(new StringReader(file), "v1", false).getVersion());
		assertEquals("K:002", service.importOverlay(new StringReader(file), "v2", false).getVersion());
		// and a stored version without a number is passed over
		Overlay unversioned = service.importOverlay(new StringReader("<overlay id='nv' baseId='nv' modelRefId='m1'/>"), false);
		// The stored version of nv has no number, so numbering starts again at K:001.
		assertEquals("K:001", service.getOverlayNextVersion(unversioned));
	}

	@Test
	public void anOverlayHasOneLinkPerModel() throws Exception {
		Overlay overlay = importOverlay("l1", "link", "m1", "diagnostic");
		// Saving the same overlay twice must still leave a single metadata entry for base "link".
		service.saveOverlay(overlay);
		service.saveOverlay(overlay);
		assertEquals(Arrays.asList("l1"), ids(service.findAllMetaInfoForBaseID("link")));
		try {
			// A second link from l1 to m1 is expected to throw InvalidStateException and leave the
			// one entry untouched.
			service.createModelOverlayLink("l1", "m1", "bob", "again");
			fail("a second link to the same model was made");
		}
		catch (InvalidStateException e) {
			assertEquals(1, service.findAllMetaInfoForBaseID("link").size());
		}
		// Replacing moves the one link from m1 to m2, and the overlay's own model id follows it.
		service.replaceModelOverlayLink("l1", "m1", "m2", "bob", "moved");
		List links = service.findAllMetaInfoForBaseID("link");
		assertEquals(1, links.size());
		assertEquals("m2", ((Overlay.OverlayMetaData) links.get(0)).getModelID());
		assertEquals("m2", service.findOverlayById("l1").getEcoModelId());
		try {
			// The import is expected to throw a RuntimeException, and the catch confirms that
			// nothing was stored under l2.
			importOverlay("l2", "lost", "no-such-model", "diagnostic");
			fail("an overlay of an unknown model was saved");
		}
		catch (RuntimeException e) {
			assertNull(service.findOverlayById("l2"));
		}
	}

	/**
	 * Sorts in place and returns the same list, so the caller's list is changed too.
	 */
	private static List sorted(List list) {
		Collections.sort(list);
		return list;
	}
}
