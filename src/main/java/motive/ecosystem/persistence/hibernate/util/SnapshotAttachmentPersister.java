/*
 * Saves blueprint attachments as EcoDbBlueprintAttachment rows, linked to the row of their
 * blueprint. Unlike the document persisters, it writes and reads no query parameters, and it keeps
 * a row's creation date, setting it only when the row is new. Reading builds a plain attachment
 * from the row's id, name, description and bytes, whatever class is requested.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.util.Date;

import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbBlueprint;
import motive.ecosystem.persistence.obj.EcoDbBlueprintAttachment;

import org.hibernate.Session;

/**
 * Blueprint attachments in EcoDbBlueprintAttachment rows, each linked to the row of its blueprint
 * (by the blueprint's db id, or by its URI when the blueprint has none yet). An attachment read
 * back does not carry its blueprint.
 */
public class SnapshotAttachmentPersister extends HnPersister {

	public Class getDbClass() {
		return EcoDbBlueprintAttachment.class;
	}

	public long getDbId(Object object) {
		return ((SnapshotAttachment) object).getDbId();
	}

	public Object save(Session session, Object object, boolean isModification) {
		SnapshotAttachment attachment = (SnapshotAttachment) object;
		EcoDbBlueprintAttachment row = null;
		// The new-object id, or an id whose row is gone, leads to a fresh row.
		if (attachment.getDbId() != EcoBase.NEW_OBJECT_ID) {
			row = (EcoDbBlueprintAttachment) session.get(EcoDbBlueprintAttachment.class, Long.valueOf(attachment.getDbId()));
		}
		if (row == null) {
			row = new EcoDbBlueprintAttachment();
			row.setCreationDate(new Date());
		}
		row.setLastModifiedDate(new Date());
		row.setName(attachment.getName());
		row.setDescription(attachment.getDescription());
		row.setByteContent(attachment.getByteContent());
		// An attachment without a blueprint clears the link.
		row.setBlueprint(findBlueprintRow(session, attachment.getBlueprint()));
		session.saveOrUpdate(row);
		// The row is written before its db id is copied back onto the attachment.
		session.flush();
		attachment.setDbId(row.getDbId());
		return row;
	}

	private EcoDbBlueprint findBlueprintRow(Session session, Snapshot blueprint) {
		if (blueprint == null) {
			return null;
		}
		if (blueprint.getDbId() != EcoBase.NEW_OBJECT_ID) {
			return (EcoDbBlueprint) session.get(EcoDbBlueprint.class, Long.valueOf(blueprint.getDbId()));
		}
		// A blueprint not yet saved under its own id is found by URI as the newest row with that
		// URI; with no such row, the link is null.
		return (EcoDbBlueprint) latestRow(session, EcoDbBlueprint.class, blueprint.getID());
	}

	public Object toObject(Session session, Class type, Object row) {
		EcoDbBlueprintAttachment dbAttachment = (EcoDbBlueprintAttachment) row;
		// The type argument is not used, and the blueprint is not set.
		SnapshotAttachment attachment = new SnapshotAttachment();
		attachment.setDbId(dbAttachment.getDbId());
		attachment.setName(dbAttachment.getName());
		attachment.setDescription(dbAttachment.getDescription());
		attachment.setByteContent(dbAttachment.getByteContent());
		return attachment;
	}
}
