package motive.ecosystem.persistence.hibernate.util;

import motive.ecosystem.Snapshot;
import motive.ecosystem.persistence.obj.EcoDbBlueprint;
import motive.ecosystem.persistence.obj.EcoDbModel;

import org.hibernate.Session;

/**
 * Blueprints (Snapshots) in EcoDbBlueprint rows, with the whole document in xmlContent and the row
 * of the blueprint's model (by its URI) as the row's model.
 */
public class SnapshotPersister extends HnPersister {

	public Class getDbClass() {
		return EcoDbBlueprint.class;
	}

	public long getDbId(Object object) {
		return ((Snapshot) object).getDbId();
	}

	public Object save(Session session, Object object, boolean isModification) throws Exception {
		Snapshot blueprint = (Snapshot) object;
		EcoDbBlueprint row = (EcoDbBlueprint) findOrCreateRow(session, blueprint, isModification);
		writeDocument(row, blueprint);
		row.setClassification(blueprint.getClassification());
		row.setExternalCaseId(blueprint.getExternalCaseId());
		row.setSecondaryCaseId(blueprint.getSecondaryCaseId());
		row.setModel((EcoDbModel) latestRow(session, EcoDbModel.class, blueprint.getEcoModelId()));
		store(session, row, blueprint);
		return row;
	}

	public Object toObject(Session session, Class type, Object row) throws Exception {
		return readDocument(session, type, (EcoDbBlueprint) row);
	}
}
