package motive.ecosystem.persistence.obj;

/**
 * A persistent object with a creator.
 */
public abstract class EcoBase extends EcoPersistent {

	/** The db id of an object that has no row yet. */
	public static final long NEW_OBJECT_ID = -1;

	private String creatorId;

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}
}
