package motive.ecosystem.persistence.hibernate.util;

import java.util.Date;

import motive.ecosystem.persistence.obj.EcoPersistent;

import org.hibernate.Session;

/**
 * A mapped class stored as it is (EcoDbRevisionHistory, EcoDbModelOverlay, DirectiveSet, ...).
 * Saving a persistent object sets its creation date if it has none and marks it modified now.
 */
public class BeanPersister extends HnPersister {

	private final Class type;

	public BeanPersister(Class type) {
		this.type = type;
	}

	public Class getDbClass() {
		return type;
	}

	public long getDbId(Object object) {
		return ((EcoPersistent) object).getDbId();
	}

	public Object save(Session session, Object object, boolean isModification) {
		if (object instanceof EcoPersistent) {
			EcoPersistent bean = (EcoPersistent) object;
			Date now = new Date();
			if (bean.getCreationDate() == null) {
				bean.setCreationDate(now);
			}
			bean.setLastModifiedDate(now);
		}
		session.saveOrUpdate(object);
		return object;
	}

	public Object toObject(Session session, Class type, Object row) {
		return row;
	}

	public void delete(Session session, Object object) {
		deleteRow(session, object);
	}
}
