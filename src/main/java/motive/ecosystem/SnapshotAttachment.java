package motive.ecosystem;

import motive.ecosystem.persistence.obj.EcoBase;

/**
 * A file that came with a blueprint (a zip entry beside blueprint.xml), with its bytes.
 */
public class SnapshotAttachment {

	/** The db id; NEW_OBJECT_ID for an attachment never saved. */
	private long dbId = EcoBase.NEW_OBJECT_ID;
	private String name;
	private String description;
	private byte[] byteContent;
	private Snapshot blueprint;

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte[] getByteContent() {
		return byteContent;
	}

	public void setByteContent(byte[] byteContent) {
		this.byteContent = byteContent;
	}

	public Snapshot getBlueprint() {
		return blueprint;
	}

	public void setBlueprint(Snapshot blueprint) {
		this.blueprint = blueprint;
	}

	/** The name and description of an attachment, as attachment lists show it. */
	public static class BlueprintAttachmentMetaData {

		private Long dbId;
		private String name;
		private String description;

		public Long getDbId() {
			return dbId;
		}

		public void setDbId(Long dbId) {
			this.dbId = dbId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
