/*
 * Routes each domain object to a persister chosen by its class and runs each database operation
 * through EcoPersistenceManager.execute, so it joins the thread's running transaction or gets one
 * of its own. Saves and deletes hand the object to its persister. The finders build one HQL query
 * over the persister's persistent class from its class criteria and the caller's criteria, then
 * have the persister turn each row into a domain object; the scalar finders return the selected
 * values as they are. Properties and criteria that start with "queryParams." are matched against
 * EcoDbParam rows pointing at the row's class and db id. All query parameters are gathered under
 * generated names in one map, which is bound after the HQL text is complete.
 */
package motive.ecosystem.persistence.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.persistence.hibernate.util.BeanPersister;
import motive.ecosystem.persistence.hibernate.util.EcoModelPersister;
import motive.ecosystem.persistence.hibernate.util.GlossaryTermPersister;
import motive.ecosystem.persistence.hibernate.util.HnPersister;
import motive.ecosystem.persistence.hibernate.util.SnapshotAttachmentPersister;
import motive.ecosystem.persistence.hibernate.util.SnapshotPersister;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.servicemgmt.EcoPersistenceService;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.Type;

/**
 * The EcoPersistenceService on Hibernate, through EcoPersistenceManager. The persister of a class
 * (getHelperClass) names the persistent class its objects live in and converts between the two.
 */
public class EcoHibernatePersistenceServiceImpl implements EcoPersistenceService {

	/**
	 * Marks a property that is not a column but the key of an EcoDbParam row; the prefix is
	 * stripped and the rest is bound as the queryKey.
	 */
	private static final String QUERY_PARAMS = "queryParams.";

	/**
	 * One shared instance for each of these persisters; none of them holds state of its own.
	 */
	private static final HnPersister glossaryPersister = new GlossaryTermPersister();
	private static final HnPersister modelPersister = new EcoModelPersister();
	private static final HnPersister snapshotPersister = new SnapshotPersister();
	private static final HnPersister attachmentPersister = new SnapshotAttachmentPersister();

	/**
	 * The persister of a class: glossary terms, models (resource models too) and overlays,
	 * blueprints and their attachments have one; any other mapped class is stored as it is.
	 */
	public static HnPersister getHelperClass(Class type) throws ServiceInvocationException {
		// The first matching test wins, so the order of these checks decides which persister a
		// class gets if it matches several.
		if (DefaultEcoGlossaryTerm.class.isAssignableFrom(type)) {
			return glossaryPersister;
		}
		if (EcoModel.class.isAssignableFrom(type) || Overlay.class.isAssignableFrom(type)) {
			return modelPersister;
		}
		if (Snapshot.class.isAssignableFrom(type)) {
			return snapshotPersister;
		}
		if (SnapshotAttachment.class.isAssignableFrom(type)) {
			return attachmentPersister;
		}
		// BeanPersister holds the class it stores, so a new one is made on each call.
		return new BeanPersister(type);
	}

	private static EcoPersistenceManager manager() {
		return EcoPersistenceManager.getInstance();
	}

	public void save(Object object) throws ServiceInvocationException {
		save(object, true);
	}

	public void save(Object object, boolean isModification) throws ServiceInvocationException {
		// Chosen by the object's runtime class, so a subclass uses the persister of the type it
		// extends.
		HnPersister persister = getHelperClass(object.getClass());
		manager().execute(session -> persister.save(session, object, isModification));
	}

	/**
	 * The second argument is ignored. All objects are saved inside one execute call, so when no
	 * transaction is running, a failure on any of them rolls back the whole batch.
	 */
	public void batchProcess(Collection objects, Object unused) throws ServiceInvocationException {
		manager().execute(session -> {
			for (Iterator it = objects.iterator(); it.hasNext();) {
				Object object = it.next();
				getHelperClass(object.getClass()).save(session, object, true);
			}
			return null;
		});
	}

	public void delete(Object object) throws ServiceInvocationException {
		HnPersister persister = getHelperClass(object.getClass());
		manager().execute(session -> {
			persister.delete(session, object);
			return null;
		});
	}

	public void delete(Class type, long dbId) throws ServiceInvocationException {
		HnPersister persister = getHelperClass(type);
		manager().execute(session -> {
			// Looks up the row directly, without building the domain object; deleteRow removes the
			// row's EcoDbParam rows before the row itself. An id with no row does nothing.
			Object row = session.get(persister.getDbClass(), Long.valueOf(dbId));
			if (row != null) {
				HnPersister.deleteRow(session, row);
			}
			return null;
		});
	}

	public void deleteUsingQuery(String hql, List values, List types) throws ServiceInvocationException {
		manager().execute(session -> {
			Query query = session.createQuery(hql);
			for (int i = 0; i < values.size(); i++) {
				// Parameters are positional from 0, each with its Hibernate type; types needs at
				// least as many entries as values.
				query.setParameter(i, values.get(i), (Type) types.get(i));
			}
			for (Iterator it = query.list().iterator(); it.hasNext();) {
				// Each matched row is deleted on its own through deleteRow, so its query
				// parameters are deleted with it; the query must select whole rows.
				HnPersister.deleteRow(session, it.next());
			}
			return null;
		});
	}

	public void close(Object object) throws ServiceInvocationException {
		// nothing is held for an object between calls
	}

	public Object findById(Class type, long dbId) throws ServiceInvocationException {
		HnPersister persister = getHelperClass(type);
		return manager().execute(session -> {
			Object row = session.get(persister.getDbClass(), Long.valueOf(dbId));
			// The requested class, not the row, decides which class is built.
			return row == null ? null : persister.toObject(session, type, row);
		});
	}

	public Object findByURI(Class type, String uri) throws ServiceInvocationException {
		Map criteria = new HashMap();
		criteria.put("URI", uri);
		// Sorted by dbId descending and cut to one row, so the newest row wins: with rows 5 and 9
		// carrying the URI, row 9 is returned.
		Collection found = findAll(type, criteria, "dbId", false, 1);
		return found.isEmpty() ? null : found.iterator().next();
	}

	public Object findByURINoCache(Class type, String uri) throws ServiceInvocationException {
		return findByURI(type, uri);
	}

	public Collection findAll(Class type, Map criteria) throws ServiceInvocationException {
		// A null sort orders by dbId ascending, and -1 puts no limit on the result.
		return findAll(type, criteria, null, true, -1);
	}

	public Collection findAll(Class type, Map criteria, String sortProperty, boolean ascending, int max)
			throws ServiceInvocationException {
		HnPersister persister = getHelperClass(type);
		return manager().execute(session -> {
			List rows = createQuery(session, persister, type, null, criteria, sortProperty, ascending, max).list();
			List objects = new ArrayList(rows.size());
			for (Iterator it = rows.iterator(); it.hasNext();) {
				// Conversion runs in the same session, so the persister can still load the row's
				// query parameters.
				objects.add(persister.toObject(session, type, it.next()));
			}
			return objects;
		});
	}

	public Collection findScalarProperty(Class type, String property, Map criteria, String sortProperty,
			boolean ascending, int max) throws ServiceInvocationException {
		// With a single selected property, each element is the value itself rather than an array.
		return findScalarProperties(type, Collections.singletonList(property), criteria, sortProperty, ascending, max);
	}

	public Collection findScalarProperties(Class type, List properties, Map criteria, String sortProperty,
			boolean ascending, int max) throws ServiceInvocationException {
		HnPersister persister = getHelperClass(type);
		return manager().execute(session -> new ArrayList(
				createQuery(session, persister, type, properties, criteria, sortProperty, ascending, max).list()));
	}

	public List findByQueryString(String hql, Map params, int max) throws ServiceInvocationException {
		return manager().execute(session -> {
			Query query = session.createQuery(hql);
			EcoPersistenceManager.bind(query, params);
			// A max of zero or less returns every row.
			if (max > 0) {
				query.setMaxResults(max);
			}
			return new ArrayList(query.list());
		});
	}

	public Map initRepository() throws ServiceInvocationException {
		return manager().execute(session -> {
			Map settings = new HashMap();
			// Ordered by dbId and written with put, so a later duplicate key overwrites an earlier
			// one. Keys other than the two shown are ignored, and no rows gives an empty map.
			List params = session.createQuery("from EcoDbParam where referenceClass = 'Global' order by dbId").list();
			for (Iterator it = params.iterator(); it.hasNext();) {
				EcoDbParam param = (EcoDbParam) it.next();
				if ("repository.key".equals(param.getQueryKey())) {
					settings.put("repositoryKey", param.getQueryValue());
				}
				else if ("repository.name".equals(param.getQueryKey())) {
					settings.put("repositoryName", param.getQueryValue());
				}
			}
			return settings;
		});
	}

	/**
	 * The query for rows of the class (or the given properties of them, null: the rows) matching
	 * the class's own criteria and the given ones, sorted by the property and then by db id, and
	 * cut to max rows when max is positive.
	 */
	private static Query createQuery(Session session, HnPersister persister, Class type, List properties,
			Map criteria, String sortProperty, boolean ascending, int max) {
		// The insertion order keeps the class criteria (such as docType) first. A caller criterion
		// with the same key replaces the class value but keeps its position.
		Map all = new LinkedHashMap(persister.getClassCriteria(type));
		if (criteria != null) {
			all.putAll(criteria);
		}
		// Names come from bind as "v" plus the map size. The extra referenceClass entry raises the
		// size, so names can skip a number but never repeat.
		Map values = new HashMap();
		String referenceClass = persister.getDbClass().getName();

		StringBuilder hql = new StringBuilder("select ");
		if (properties == null) {
			hql.append("cls");
		}
		else {
			for (int i = 0; i < properties.size(); i++) {
				String property = (String) properties.get(i);
				hql.append(i == 0 ? "" : ", ");
				if (property.startsWith(QUERY_PARAMS)) {
					String key = bind(values, property.substring(QUERY_PARAMS.length()));
					values.put("referenceClass", referenceClass);
					// A correlated subquery yields the parameter's value, or null when the row has
					// none; the index i keeps each subquery's alias distinct.
					hql.append("(select p" + i + ".queryValue from EcoDbParam as p" + i + " where p" + i
							+ ".referenceClass = :referenceClass and p" + i + ".referenceId = cls.dbId and p" + i
							+ ".queryKey = :" + key + ")");
				}
				else {
					hql.append("cls.").append(property);
				}
			}
		}
		hql.append(" from ").append(persister.getDbClass().getName()).append(" as cls");

		String separator = " where ";
		int n = 0;
		for (Iterator it = all.entrySet().iterator(); it.hasNext(); n++) {
			Map.Entry entry = (Map.Entry) it.next();
			String property = (String) entry.getKey();
			Object value = entry.getValue();
			// A null value becomes "is null" with no parameter. For queryParams.color = red in an
			// empty map, the value binds as v0, the key as v1, and referenceClass is added, giving
			// exists (... c0.queryKey = :v1 and c0.queryValue = :v0).
			String test = value == null ? " is null" : " = :" + bind(values, value);
			hql.append(separator);
			if (property.startsWith(QUERY_PARAMS)) {
				String key = bind(values, property.substring(QUERY_PARAMS.length()));
				values.put("referenceClass", referenceClass);
				hql.append("exists (select c" + n + ".dbId from EcoDbParam as c" + n + " where c" + n
						+ ".referenceClass = :referenceClass and c" + n + ".referenceId = cls.dbId and c" + n
						+ ".queryKey = :" + key + " and c" + n + ".queryValue" + test + ")");
			}
			else {
				// The property name goes into the HQL text as given.
				hql.append("cls.").append(property).append(test);
			}
			separator = " and ";
		}

		String direction = ascending ? " asc" : " desc";
		if (sortProperty == null) {
			// Without a sort property, ascending is ignored and rows come in dbId order.
			hql.append(" order by cls.dbId");
		}
		else {
			hql.append(" order by cls.").append(sortProperty).append(direction);
			// dbId breaks ties between equal sort values, so the order and the rows kept by max
			// are the same on each call; it is not repeated when dbId is already the sort.
			if (!sortProperty.equals("dbId")) {
				hql.append(", cls.dbId").append(direction);
			}
		}

		Query query = session.createQuery(hql.toString());
		EcoPersistenceManager.bind(query, values);
		if (max > 0) {
			query.setMaxResults(max);
		}
		return query;
	}

	/** Adds the value under a new parameter name and returns the name. */
	private static String bind(Map values, Object value) {
		// Example: an empty map gives v0, and a map holding v0 and referenceClass gives v2.
		String name = "v" + values.size();
		values.put(name, value);
		return name;
	}
}
