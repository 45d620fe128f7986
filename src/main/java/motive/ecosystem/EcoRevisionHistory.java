package motive.ecosystem;

import java.util.Date;

import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;

/**
 * One entry of the revision history of a model or overlay version: who saved which version, with
 * what comment. For an overlay, the associated model is the model it was saved with.
 */
public class EcoRevisionHistory {

	/** The db id; NEW_OBJECT_ID for an entry never saved. */
	private long dbId = EcoBase.NEW_OBJECT_ID;
	private String modelID;
	private String modelBaseID;
	private String associatedModelID;
	private String modelVersion;
	private String versionName;
	private String comment;
	private String author;
	private Date creationDate;
	private Date lastModifiedDate;

	public long getDbId() {
		return dbId;
	}

	public String getModelID() {
		return modelID;
	}

	public void setModelID(String modelID) {
		this.modelID = modelID;
	}

	public String getModelBaseID() {
		return modelBaseID;
	}

	public void setModelBaseID(String modelBaseID) {
		this.modelBaseID = modelBaseID;
	}

	public String getAssociatedModelID() {
		return associatedModelID;
	}

	public void setAssociatedModelID(String associatedModelID) {
		this.associatedModelID = associatedModelID;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/** When the entry's row was written; null for an entry never saved. */
	public Date getCreationDate() {
		return creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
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
		creationDate = db.getCreationDate();
		lastModifiedDate = db.getLastModifiedDate();
	}
}
