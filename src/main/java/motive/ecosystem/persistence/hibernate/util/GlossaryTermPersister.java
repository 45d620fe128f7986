/*
 * Saves glossary terms as EcoDbGlossary rows: the term copies its meta properties and its data
 * into the row, and store writes the row and its query parameters. Reading creates the requested
 * class, then loads the meta data, query parameters and business attributes before the term fills
 * itself from the row and runs postLoad.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.persistence.obj.EcoDbGlossary;

import org.hibernate.Session;

/**
 * Glossary terms in EcoDbGlossary rows, told apart by docType (the term's class name). The term
 * writes itself into the row and reads itself back.
 */
public class GlossaryTermPersister extends HnPersister {

	public Class getDbClass() {
		return EcoDbGlossary.class;
	}

	public Map getClassCriteria(Class type) {
		return docTypeCriteria(type);
	}

	public long getDbId(Object object) {
		return ((DefaultEcoGlossaryTerm) object).getDbId();
	}

	public Object save(Session session, Object object, boolean isModification) throws Exception {
		DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) object;
		EcoDbGlossary row = (EcoDbGlossary) findOrCreateRow(session, term, isModification);
		term.updateDataBeanMetaProperties(row);
		term.updateDataBean(row);
		store(session, row, term);
		return row;
	}

	public Object toObject(Session session, Class type, Object row) throws Exception {
		EcoDbGlossary dbTerm = (EcoDbGlossary) row;
		// The requested class needs a no-argument constructor that can be reached.
		DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) type.newInstance();
		loadMetaData(dbTerm, term);
		readQueryParams(session, dbTerm, term);
		for (Iterator it = dbTerm.getBusinessAttributes().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			term.addBusinessAttribute((String) entry.getKey(), entry.getValue());
		}
		term.populateFromDataBean(dbTerm);
		// Runs last, once every field from the row is in place.
		term.postLoad();
		return term;
	}
}
