/*
 * Runs the model service against a class-wide test database, with repository key "K" created once
 * before any test so that every version number the tests expect starts with "K:". Tests either
 * parse and store a model directly through save, which keeps the given version as it is, or go
 * through importModel, which chooses the version itself. All tests share one database and
 * repository, so each works in its own model family (net, a–d, nb, u, f and g), and the lookups
 * and counts of one test never see another test's models.
 */
package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.serviceinvocation.EcoServicesManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class EcoModelServiceImplTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static final EcoModelServiceImpl service = (EcoModelServiceImpl) EcoServicesManager.getInstance()
			.getEcoModelService("models");

	@BeforeClass
	public static void createRepository() throws Exception {
		// Runs only once, because the key can be set a single time:
		// theKeyIsSetOnceAndNextVersionsCountItsOwnAndPlainNumbers expects a second
		// createRepository call to be refused.
		service.createRepository("K", "Test repository");
	}

	static String model(String id, String baseId, String name, String version) {
		// A null version leaves out the whole version element, so the service has to choose a
		// version; components c1 and c2 are always written.
		return "<ecoModel id='" + id + "' baseId='" + baseId + "'><name>" + name + "</name>"
				+ (version == null ? "" : "<version>" + version + "</version>")
				+ "<components><component id='c1'/><component id='c2'/></components></ecoModel>";
	}

	/**
	 * Stores the model with the version exactly as given and with a name equal to its id, which
	 * familyChangesReachEveryVersionAndNoOtherFamily relies on when it checks g1.
	 */
	private static EcoModel save(String id, String baseId, String version) throws Exception {
		EcoModel model = new EcoModel();
		model.init(new StringReader(model(id, baseId, id, version)));
		service.saveModel(model);
		return model;
	}

	/** The names (of models or model metadata), in their order. */
	private static List names(Collection items) {
		List names = new ArrayList();
		for (Object item : items) {
			// Any item that is not an EcoModel is cast to ModelMetaData, so the collection must
			// hold only these two kinds.
			names.add(item instanceof EcoModel ? ((EcoModel) item).getName() : ((EcoModel.ModelMetaData) item).getName());
		}
		return names;
	}

	@Test
	public void modelsAreImportedFoundListedVersionedAndDeleted() throws Exception {
		// With no version name and no replace, the first import of family "net" is expected to get
		// K:001, and its version name is taken from the model name "Net".
		EcoModel first = service.importModel(new StringReader(model("net-1", "net", "Net", "1")), null, false);
		assertEquals("K:001", first.getVersion());
		assertEquals("Net", first.getVersionName());
		// The same id imported again with a version name is not refused: it becomes version K:002
		// of family "net" under a new id. The two-argument import in
		// importRefusesAStoredIdAndUpdateReplacesIt behaves differently and refuses it.
		EcoModel second = service.importModel(new StringReader(model("net-1", "net", "Net", null)), "second", false);
		assertEquals("K:002", second.getVersion());
		assertEquals("net", second.getBaseID());
		assertNotEquals("net-1", second.getID());
		// Copying the first version still takes the next free number, K:003, and the creator id
		// comes from the third argument.
		EcoModel third = service.createNewModelVersion(first, "third", "carl", "copied");
		assertEquals("K:003", third.getVersion());
		assertEquals("carl", third.getCreatorId());

		assertEquals(first.getDbId(), service.findModelById("net-1").getDbId());
		assertEquals(second.getID(), service.findModelByIdAndVersion(second.getID(), "K:002").getID());
		// An id must match together with its version; net-1 exists only as K:001, so asking for
		// K:002 gives null.
		assertNull(service.findModelByIdAndVersion("net-1", "K:002"));
		assertEquals(3, service.findModelsByBaseID("net").size());
		assertEquals(third.getID(), service.findLatestModelByBaseID("net").getID());
		Map criteria = new HashMap();
		criteria.put("versionName", "second");
		// A limit of -1 with sort key "version" ascending; only the first result is checked, and
		// it is the one whose versionName is "second".
		assertEquals(second.getID(), ((EcoModel) service.findModelsByCriteria(criteria, -1, "version", true).iterator().next()).getID());

		assertEquals(3, service.findAllMetaInfoForBaseID("net").size());
		assertEquals(3, service.findMetaInfoByBaseID("net").size());
		assertEquals(second.getID(), service.findMetaInfoByBaseIDAndVersion("net", "K:002").getID());
		assertEquals("Net", service.findAllModelMetaDataById("net-1").getName());
		// All three versions carry the name "Net", yet the distinct meta info is expected to list
		// the family only once.
		assertEquals(3, Collections.frequency(names(service.findAllModelMetaData()), "Net"));
		assertEquals(1, Collections.frequency(names(service.findAllDistinctMetaInfo()), "Net"));
		// MODEL_LIST holds the three versions, and no blueprint refers to them, so both blueprint
		// counts are 0.
		Map dependencies = service.getModelFamilyDependencies("net");
		assertEquals(3, ((List) dependencies.get("MODEL_LIST")).size());
		assertEquals(0, dependencies.get("BLUEPRINT_COUNT"));
		assertEquals(0, service.getModelDependencies("net-1").get("BLUEPRINT_COUNT"));

		File file = new File(db.newFolder("files"), "net.xml");
		service.writeModelToFile(first, file.getPath());
		// A round trip through the file is checked by comparing the XML before and after.
		assertEquals(first.toXML(), service.readModelFromFile(file.getPath()).toXML());
		service.closeModel(first);

		service.deleteModel(third);
		assertNull(service.findModelById(third.getID()));
		// The revision history service of another domain is expected to hold at least one entry
		// for each saved version, and deleting the family removes them as well.
		RevisionHistoryServiceImpl history = (RevisionHistoryServiceImpl) EcoServicesManager.getInstance()
				.getRevisionHistoryService("domain.ecosystem.discovery");
		assertTrue(history.findRevisionHistoryByModelBaseId("net").size() >= 3);
		service.deleteModelsByBaseID("net");
		assertTrue(service.findModelsByBaseID("net").isEmpty());
		assertTrue(history.findRevisionHistoryByModelBaseId("net").isEmpty());
	}

	@Test
	public void theKeyIsSetOnceAndNextVersionsCountItsOwnAndPlainNumbers() throws Exception {
		// The repository was already created with key K, so this call must throw and must leave
		// both the key and the name unchanged.
		try {
			service.createRepository("L", "Other");
			fail("the repository key was changed");
		}
		catch (ServiceInvocationException e) {
			assertEquals("K", service.getRepositoryKey());
			assertEquals("Test repository", service.getRepositoryName());
		}
		// Family "a" mixes own-key numbers (9, 10), a foreign key (X:020), a plain number (7) and
		// a non-numeric K version. The next version is one more than the highest own-key or plain
		// number: max(9, 10, 7) + 1 = K:011. X:020 and K:beta are not counted.
		save("a1", "a", "K:009");
		save("a2", "a", "K:010");
		save("a3", "a", "X:020");
		save("a4", "a", "7");
		save("a5", "a", "K:beta");
		assertEquals("K:011", service.getNextModelVersion(service.findModelById("a1")));
		// A family that has only a foreign-key version starts over at K:001.
		save("b1", "b", "X:020");
		assertEquals("K:001", service.getNextModelVersion(service.findModelById("b1")));
		// A plain number counts like an own-key number: 12 + 1 gives K:013.
		save("c1", "c", "12");
		assertEquals("K:013", service.getNextModelVersion(service.findModelById("c1")));
		// A family whose only model has no version also starts at K:001.
		save("d1", "d", null);
		assertEquals("K:001", service.getNextModelVersion(service.findModelById("d1")));
	}

	@Test
	public void versionsOfAFileWithoutBaseIdJoinTheFamilyOfItsId() throws Exception {
		// With no baseId, both imports are numbered K:001 and K:002 in one family, so the id nb-1
		// acts as the family.
		String file = "<ecoModel id='nb-1'><name>NB</name></ecoModel>";
		assertEquals("K:001", service.importModel(new StringReader(file), "v1", false).getVersion());
		assertEquals("K:002", service.importModel(new StringReader(file), "v2", false).getVersion());
	}

	@Test
	public void importRefusesAStoredIdAndUpdateReplacesIt() throws Exception {
		// The two-argument import with replace false refuses a second model with an id that is
		// already stored, and the stored model keeps its name.
		EcoModel first = service.importModel(new StringReader(model("u-1", "u", "Before", null)), false);
		try {
			service.importModel(new StringReader(model("u-1", "u", "After", null)), false);
			fail("a second model with the same id was imported");
		}
		catch (ServiceInvocationException e) {
			assertEquals("Before", service.findModelById("u-1").getName());
		}
		// With replace true, the stored row is overwritten and keeps its dbId.
		EcoModel replaced = service.importModel(new StringReader(model("u-1", "u", "After", null)), true);
		assertEquals(first.getDbId(), replaced.getDbId());
		EcoModel updated = new EcoModel();
		updated.init(new StringReader(model("u-1", "u", "Updated", null)));
		// updateModel finds the stored model by id and gives the fresh, unsaved object that
		// model's dbId; family "u" still holds one model, now named "Updated".
		service.updateModel(updated);
		assertEquals(first.getDbId(), updated.getDbId());
		assertEquals(Arrays.asList("Updated"), names(service.findModelsByBaseID("u")));
	}

	@Test
	public void familyChangesReachEveryVersionAndNoOtherFamily() throws Exception {
		save("f1", "f", "K:001");
		save("f2", "f", "K:002");
		save("g1", "g", "K:001");
		EcoModel model = service.findModelById("f2");
		model.setName("Renamed");
		// Renaming through one version (f2) is expected to rename both versions of family f.
		service.changeFamilyName(model);
		assertEquals(Arrays.asList("Renamed", "Renamed"), names(service.findModelsByBaseID("f")));
		model.setName("Again");
		model.setDescription("New words");
		service.changeFamilyNameAndDescription(model);
		model.setDescription("Last words");
		service.changeFamilyDescription(model);
		for (Object m : service.findModelsByBaseID("f")) {
			assertEquals("Again", ((EcoModel) m).getName());
			assertEquals("Last words", ((EcoModel) m).getDescription());
		}
		// Family g is left alone: g1 keeps the name save gave it, which is its own id.
		assertEquals("g1", service.findModelById("g1").getName());
	}
}
