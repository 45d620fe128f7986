package motive.ecosystem.persistence.hibernate.util;

import java.io.StringReader;
import java.util.List;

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
		row.setURI(blueprint.getID());
		row.setName(blueprint.getName());
		row.setDescription(blueprint.getDescription());
		row.setVersion(blueprint.getVersion());
		row.setClassification(blueprint.getClassification());
		row.setExternalCaseId(blueprint.getExternalCaseId());
		row.setSecondaryCaseId(blueprint.getSecondaryCaseId());
		row.setXmlContent(blueprint.toXML());
		List models = session.createQuery("from EcoDbModel where URI = :uri order by dbId desc")
				.setParameter("uri", blueprint.getEcoModelId()).setMaxResults(1).list();
		row.setModel(models.isEmpty() ? null : (EcoDbModel) models.get(0));
		store(session, row, blueprint);
		return row;
	}

	public Object toObject(Session session, Class type, Object row) throws Exception {
		EcoDbBlueprint dbBlueprint = (EcoDbBlueprint) row;
		Snapshot blueprint = (Snapshot) type.newInstance();
		readQueryParams(session, dbBlueprint, blueprint);
		blueprint.init(new StringReader(dbBlueprint.getXmlContent()));
		loadMetaData(dbBlueprint, blueprint);
		blueprint.setID(dbBlueprint.getURI());
		blueprint.setName(dbBlueprint.getName());
		blueprint.setDescription(dbBlueprint.getDescription());
		blueprint.setVersion(dbBlueprint.getVersion());
		return blueprint;
	}
}
