package motive.ecosystem.persistence.obj;

import java.util.Date;

/**
 * A persistent object: its database id, the Hibernate version of its row, and when the row was
 * created and last changed. An object not saved yet has the id EcoBase.NEW_OBJECT_ID.
 */
public abstract class EcoPersistent {

	private long dbId = EcoBase.NEW_OBJECT_ID;
	private int dbVersion;
	private Date creationDate;
	private Date lastModifiedDate;

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}
}
