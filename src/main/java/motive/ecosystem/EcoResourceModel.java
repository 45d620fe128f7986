package motive.ecosystem;

import java.util.Date;

/**
 * A model of resources. Its document is that of a model.
 */
public class EcoResourceModel extends EcoModel {

	/** The header of a resource model, as resource model lists show it. */
	public static class ResourceModelMetaData {

		private String name;
		private String id;
		private String description;
		private String creator;
		private Date lastModified;

		public ResourceModelMetaData(String name, String id, String description) {
			this.name = name;
			this.id = id;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getID() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public Date getLastModified() {
			return lastModified;
		}

		public void setLastModified(Date lastModified) {
			this.lastModified = lastModified;
		}
	}
}
