package motive.ecosystem.persistence.hibernate.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.PersistableElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbDocument;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.persistence.obj.EcoPersistent;

import org.hibernate.Hibernate;
import org.hibernate.Session;

/**
 * Stores the objects of one domain class in rows of a persistent class and builds them back from
 * those rows. A row's query parameters are EcoDbParam rows naming the row's class and db id.
 */
public abstract class HnPersister {

	/** The persistent class the rows live in. */
	public abstract Class getDbClass();

	/** The property values every row of that domain class has, such as its docType. */
	public Map getClassCriteria(Class type) {
		return new HashMap();
	}

	/** The db id of a domain object. */
	public abstract long getDbId(Object object);

	/** Inserts or updates the object's row (and its query parameters); returns the row. */
	public abstract Object save(Session session, Object object, boolean isModification) throws Exception;

	/** The domain object of the given class built from a row. */
	public abstract Object toObject(Session session, Class type, Object row) throws Exception;

	/** Deletes the object's row and its query parameters, if the row is there. */
	public void delete(Session session, Object object) {
		Object row = session.get(getDbClass(), Long.valueOf(getDbId(object)));
		if (row != null) {
			deleteRow(session, row);
		}
	}

	/** The domain objects of the given class built from the rows, in the same order. */
	public List convertToIPersistableObjects(final Class type, final List rows) throws ServiceInvocationException {
		return EcoPersistenceManager.getInstance().execute(session -> {
			List list = new ArrayList(rows.size());
			for (Iterator it = rows.iterator(); it.hasNext();) {
				list.add(toObject(session, type, it.next()));
			}
			return list;
		});
	}

	/** Deletes a row and its query parameters. */
	public static void deleteRow(Session session, Object row) {
		deleteQueryParams(session, row);
		session.delete(row);
	}

	/** Deletes the query parameters of a row. */
	public static void deleteQueryParams(Session session, Object row) {
		if (row instanceof EcoPersistent && !(row instanceof EcoDbParam)) {
			session.createQuery("delete from EcoDbParam where referenceClass = :referenceClass and referenceId = :referenceId")
					.setParameter("referenceClass", Hibernate.getClass(row).getName())
					.setParameter("referenceId", Long.valueOf(((EcoPersistent) row).getDbId()))
					.executeUpdate();
		}
	}

	/** Replaces the stored query parameters of the row with those of the object. */
	protected static void saveQueryParams(Session session, EcoPersistent row, PersistableElement object) {
		deleteQueryParams(session, row);
		for (String key : object.getQueryParamNames()) {
			EcoDbParam param = new EcoDbParam();
			param.setReferenceClass(row.getClass().getName());
			param.setReferenceId(Long.valueOf(row.getDbId()));
			param.setQueryKey(key);
			param.setQueryValue(object.getQueryParameter(key));
			session.save(param);
		}
	}

	/** Adds the stored query parameters of the row to the object. */
	protected static void readQueryParams(Session session, EcoPersistent row, PersistableElement object) {
		List params = session.createQuery("from EcoDbParam where referenceClass = :referenceClass and referenceId = :referenceId order by dbId")
				.setParameter("referenceClass", row.getClass().getName())
				.setParameter("referenceId", Long.valueOf(row.getDbId()))
				.list();
		for (Iterator it = params.iterator(); it.hasNext();) {
			EcoDbParam param = (EcoDbParam) it.next();
			object.addQueryParameter(param.getQueryKey(), param.getQueryValue());
		}
	}

	/**
	 * The row of a domain object: its stored row, or a new one when it has none. Its creation date
	 * is kept, and it is marked modified now unless this is a save that keeps the object's own date.
	 */
	protected EcoBase findOrCreateRow(Session session, PersistableElement object, boolean isModification) throws Exception {
		EcoBase row = null;
		if (object.getDbId() != EcoBase.NEW_OBJECT_ID) {
			row = (EcoBase) session.get(getDbClass(), Long.valueOf(object.getDbId()));
		}
		if (row == null) {
			row = (EcoBase) getDbClass().newInstance();
		}
		Date now = new Date();
		if (object.getCreationDate() == null) {
			object.setCreationDate(row.getCreationDate() != null ? row.getCreationDate() : now);
		}
		if (isModification || object.getLastModifiedDate() == null) {
			object.setLastModifiedDate(now);
		}
		return row;
	}

	/** Writes the row and the object's query parameters, then gives the object the row's id and version. */
	protected void store(Session session, EcoBase row, PersistableElement object) {
		row.setCreationDate(object.getCreationDate());
		row.setLastModifiedDate(object.getLastModifiedDate());
		row.setCreatorId(object.getCreatorId());
		session.saveOrUpdate(row);
		session.flush();
		saveQueryParams(session, row, object);
		object.setDbId(row.getDbId());
		object.setDbVersion(row.getDbVersion());
	}

	/** Criteria for the rows whose docType is the name of the class. */
	protected static Map docTypeCriteria(Class type) {
		Map criteria = new HashMap();
		criteria.put("docType", type.getName());
		return criteria;
	}

	/** The newest row (highest db id) of the persistent class with that URI, or null. */
	protected static Object latestRow(Session session, Class dbClass, String uri) {
		List rows = session.createQuery("from " + dbClass.getName() + " where URI = :uri order by dbId desc")
				.setParameter("uri", uri).setMaxResults(1).list();
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Writes the object's id (as URI), name, description, version and whole document into its row. */
	protected static void writeDocument(EcoDbDocument row, PersistableElement object) {
		row.setURI(object.getID());
		row.setName(object.getName());
		row.setDescription(object.getDescription());
		row.setVersion(object.getVersion());
		row.setXmlContent(object.toXML());
	}

	/**
	 * The object of the given class read from the row: its query parameters, its document and the
	 * row's meta data; the row's URI, name, description and version win over the document's.
	 */
	protected static PersistableElement readDocument(Session session, Class type, EcoDbDocument row) throws Exception {
		PersistableElement object = (PersistableElement) type.newInstance();
		readQueryParams(session, row, object);
		object.init(new StringReader(row.getXmlContent()));
		loadMetaData(row, object);
		object.setID(row.getURI());
		object.setName(row.getName());
		object.setDescription(row.getDescription());
		object.setVersion(row.getVersion());
		return object;
	}

	/** Gives the object the row's id, version, dates and creator. */
	protected static void loadMetaData(EcoBase row, PersistableElement object) {
		object.setDbId(row.getDbId());
		object.setDbVersion(row.getDbVersion());
		object.setCreationDate(row.getCreationDate());
		object.setLastModifiedDate(row.getLastModifiedDate());
		object.setCreatorId(row.getCreatorId());
	}
}
