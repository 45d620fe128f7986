package motive.ecosystem;

import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;

/**
 * One entry of the revision history of a model or overlay version: who saved which version, with
 * what comment. For an overlay, the associated model is the model it was saved with.
 */
public class EcoRevisionHistory {

	/** The db id of an entry never saved (EcoBase.NEW_OBJECT_ID). */
	private long dbId = -1;
	private String modelID;
	private String modelBaseID;
	private String associatedModelID;
	private String modelVersion;
	private String versionName;
	private String comment;
	private String author;

	public long getDbId() {
		return dbId;
	}

	public void setModelID(String modelID) {
		this.modelID = modelID;
	}

	public void setModelBaseID(String modelBaseID) {
		this.modelBaseID = modelBaseID;
	}

	public void setAssociatedModelID(String associatedModelID) {
		this.associatedModelID = associatedModelID;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/** Copies this entry into a new row (the row's id, version and dates are the database's). */
	public void updateDbObject(EcoDbRevisionHistory db) {
		db.setModelURI(modelID);
		db.setModelBaseURI(modelBaseID);
		db.setAssociatedModelURI(associatedModelID);
		db.setModelVersion(modelVersion);
		db.setVersionName(versionName);
		db.setComment(comment);
		db.setAuthor(author);
	}

	/** Fills this entry from its row. */
	public void initFromDbObject(EcoDbRevisionHistory db) {
		dbId = db.getDbId();
		modelID = db.getModelURI();
		modelBaseID = db.getModelBaseURI();
		associatedModelID = db.getAssociatedModelURI();
		modelVersion = db.getModelVersion();
		versionName = db.getVersionName();
		comment = db.getComment();
		author = db.getAuthor();
	}
}
