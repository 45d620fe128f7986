/*
 * Saves models and overlays as EcoDbModel rows and builds them back. Saving finds or creates the
 * row, writes the XML document and the common columns, and records the object's class name as
 * docType. It then copies the base id, version name and editor, plus the type id and overlay type
 * key for an overlay, and lets store write the row and its query parameters. Reading parses the
 * document into a new instance of the requested class, then overwrites the base id, version name
 * and editor with the row's columns.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.PersistableElement;
import motive.ecosystem.persistence.obj.EcoDbModel;

import org.hibernate.Session;

/**
 * Models, resource models and overlays in EcoDbModel rows, told apart by docType (the class name),
 * with the whole document in xmlContent. The row's columns win over the document when read back,
 * since family renames change only the columns.
 */
public class EcoModelPersister extends HnPersister {

	public Class getDbClass() {
		return EcoDbModel.class;
	}

	public Map getClassCriteria(Class type) {
		// Finders match docType exactly, so rows saved from a subclass carry a different docType
		// and are not returned for the parent class.
		return docTypeCriteria(type);
	}

	public long getDbId(Object object) {
		return ((PersistableElement) object).getDbId();
	}

	public Object save(Session session, Object object, boolean isModification) throws Exception {
		PersistableElement element = (PersistableElement) object;
		EcoDbModel row = (EcoDbModel) findOrCreateRow(session, element, isModification);
		writeDocument(row, element);
		row.setDocType(element.getClass().getName());
		if (element instanceof EcoModel) {
			EcoModel model = (EcoModel) element;
			row.setBaseURI(model.getBaseID());
			row.setVersionName(model.getVersionName());
			row.setCurrentEditor(model.getCurrentEditor());
		}
		else {
			// Anything that is not an EcoModel is cast to Overlay; getHelperClass sends only those
			// two kinds here.
			Overlay overlay = (Overlay) element;
			row.setBaseURI(overlay.getBaseID());
			row.setVersionName(overlay.getVersionName());
			row.setCurrentEditor(overlay.getCurrentEditor());
			row.setTypeId(overlay.getTypeId());
			row.setOverlayTypeKey(overlay.getOverlayTypeKey());
		}
		store(session, row, element);
		return row;
	}

	public Object toObject(Session session, Class type, Object row) throws Exception {
		EcoDbModel dbModel = (EcoDbModel) row;
		PersistableElement element = readDocument(session, type, dbModel);
		if (element instanceof EcoModel) {
			EcoModel model = (EcoModel) element;
			model.setBaseID(dbModel.getBaseURI());
			model.setVersionName(dbModel.getVersionName());
			model.setCurrentEditor(dbModel.getCurrentEditor());
		}
		else {
			// Type id and overlay type key are written on save but not set back here, so they come
			// only from the parsed document.
			Overlay overlay = (Overlay) element;
			overlay.setBaseID(dbModel.getBaseURI());
			overlay.setVersionName(dbModel.getVersionName());
			overlay.setCurrentEditor(dbModel.getCurrentEditor());
		}
		return element;
	}
}
