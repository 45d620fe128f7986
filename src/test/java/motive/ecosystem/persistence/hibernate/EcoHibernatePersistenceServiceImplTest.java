/*
 * Exercises EcoHibernatePersistenceServiceImpl against the shared test database: criteria on query
 * parameters with sort and limit, scalar projections, HQL results as single values or arrays,
 * positional deletes, overlay-to-model links, and joining a transaction opened through
 * EcoPersistenceManager. The tests share one database, so each uses its own keys and URIs.
 */
package motive.ecosystem.persistence.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.Stencil;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.ecosystem.servicemgmt.EcoPersistenceService;

import org.hibernate.Hibernate;
import org.junit.ClassRule;
import org.junit.Test;

public class EcoHibernatePersistenceServiceImplTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private final EcoPersistenceService eps = new EcoHibernatePersistenceServiceImpl();

	/**
	 * Builds and saves a stencil whose key is its URI and whose categoryPath is stored as a query
	 * parameter, which is what the criteria below filter on.
	 */
	private Stencil stencil(String key, String name, String categoryPath) throws Exception {
		Stencil s = new Stencil();
		s.setID(key);
		s.setName(name);
		s.addQueryParameter("categoryPath", categoryPath);
		eps.save(s);
		return s;
	}

	@Test
	public void criteriaOnQueryParamsWithSortAndMax() throws Exception {
		stencil("s1", "alpha", "net/a");
		stencil("s2", "beta", "net/b");
		stencil("s3", "gamma", "net/a");
		Map criteria = new HashMap();
		// A key of the form queryParams.<name> filters on a stored query parameter, not on a
		// mapped property.
		criteria.put("queryParams.categoryPath", "net/a");

		// Only s1 and s3 are in net/a.
		Collection all = eps.findAll(Stencil.class, criteria);
		assertEquals(2, all.size());
		// The returned collection must accept an add.
		all.add(new Stencil());

		// Sorting by name descending with a maximum of 1 leaves gamma, which is s3. Its query
		// parameters come back loaded with it.
		List last = new ArrayList(eps.findAll(Stencil.class, criteria, "name", false, 1));
		assertEquals(1, last.size());
		assertEquals("s3", ((Stencil) last.get(0)).getKey());
		assertEquals("net/a", ((Stencil) last.get(0)).getQueryParameter("categoryPath"));

		// With ascending order and -1 for no limit, each row is an Object[] in the order of the
		// property list. URI returns the key, so the first row is alpha, s1, net/a.
		List rows = new ArrayList(eps.findScalarProperties(Stencil.class,
				Arrays.asList("name", "URI", "queryParams.categoryPath"), criteria, "name", true, -1));
		assertArrayEquals(new Object[] { "alpha", "s1", "net/a" }, (Object[]) rows.get(0));
		// A single property comes back as plain values rather than one-element arrays.
		assertEquals(Arrays.asList("s1", "s3"), eps.findScalarProperty(Stencil.class, "URI", criteria, "name", true, -1));
	}

	@Test
	public void hqlRowShapesAndPositionalDelete() throws Exception {
		for (String uri : new String[] { "m1", "m1", "m2" }) {
			EcoDbRevisionHistory r = new EcoDbRevisionHistory();
			r.setModelURI(uri);
			r.setComment("c-" + uri);
			eps.save(r);
			// save fills in the generated dbId and the creation date.
			assertTrue(r.getDbId() > 0 && r.getCreationDate() != null);
		}
		String from = " from EcoDbRevisionHistory as cls where cls.modelURI = :uri order by cls.dbId";
		Map params = new HashMap();
		params.put("uri", "m1");
		assertEquals(Arrays.asList("c-m1", "c-m1"), eps.findByQueryString("select cls.comment" + from, params, -1));
		// With two select columns, each row is an Object[]. The limit of 1 keeps only the first m1
		// row.
		Object[] row = (Object[]) eps.findByQueryString("select cls.modelURI, cls.comment" + from, params, 1).get(0);
		assertArrayEquals(new Object[] { "m1", "c-m1" }, row);
		// The order by is removed before counting. The count is read as a Number so its exact
		// numeric type does not matter.
		assertEquals(2, ((Number) eps.findByQueryString("select count (*)" + from.replace(" order by cls.dbId", ""),
				params, -1).get(0)).intValue());

		// The positional ? is bound from the value list, with the type taken from the matching
		// entry of the type list.
		eps.deleteUsingQuery("from EcoDbRevisionHistory as cls where cls.modelURI = ?", Arrays.asList("m1"),
				Arrays.asList(Hibernate.STRING));
		Map criteria = new HashMap();
		criteria.put("modelURI", "m1");
		// After the delete no m1 rows remain, even with a sort and a generous limit, and the m2
		// row is left alone.
		assertTrue(eps.findAll(EcoDbRevisionHistory.class, criteria, "creationDate", false, 100).isEmpty());
		criteria.put("modelURI", "m2");
		assertEquals(1, eps.findAll(EcoDbRevisionHistory.class, criteria).size());
	}

	@Test
	public void overlayIsFoundByItsModelAndLoadsWithIt() throws Exception {
		EcoModel model = new EcoModel();
		model.setID("model-1");
		model.setBaseID("model-1");
		model.setName("Network");
		model.setVersion("K:001");
		eps.save(model);
		Overlay overlay = new Overlay();
		overlay.setID("overlay-1");
		overlay.setName("Triage");
		overlay.setEcoModel(model);
		eps.save(overlay);

		Map criteria = new HashMap();
		// Saving an overlay stores its model's id as a query parameter under
		// getModelRefIdAttribute, which is what makes this lookup find it.
		criteria.put("queryParams." + Overlay.getModelRefIdAttribute(), "model-1");
		List found = new ArrayList(eps.findAll(Overlay.class, criteria));
		assertEquals(1, found.size());
		// Loading without the cache still brings the linked model, with its name.
		Overlay loaded = (Overlay) eps.findByURINoCache(Overlay.class, "overlay-1");
		assertEquals("Network", loaded.getEcoModel().getName());
		// A lookup by URI is limited to the given class, so an overlay's URI finds no EcoModel.
		assertNull(eps.findByURI(EcoModel.class, "overlay-1"));
	}

	@Test
	public void serviceCallsJoinTheThreadsTransaction() throws Exception {
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		// The service calls below run inside this thread's transaction, so the rollback removes
		// the stencil and the parameter together.
		epm.beginTransaction();
		stencil("rolled-back", "x", "y");
		EcoDbParam global = new EcoDbParam();
		global.setReferenceId(123L);
		global.setReferenceClass("Global");
		global.setQueryKey("repository.key");
		global.setQueryValue("K");
		// A Global parameter with query key repository.key is what initRepository reports as
		// repositoryKey.
		epm.save(global);
		epm.rollbackTransaction();
		assertNull(eps.findByURI(Stencil.class, "rolled-back"));
		assertNull(eps.initRepository().get("repositoryKey"));

		// Saved again outside any open transaction, the parameter is stored, and initRepository
		// now returns K.
		epm.save(global);
		assertEquals("K", eps.initRepository().get("repositoryKey"));
	}
}
