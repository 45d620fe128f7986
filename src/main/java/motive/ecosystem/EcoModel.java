/*
 * Maps a model between its XML document and its fields: readElement takes id and baseId from
 * attributes and the header values from child elements, then hands everything else to keepOthers.
 * toElement writes the header in a fixed order and appends what was kept, so unread parts survive
 * a read and write round trip. currentEditor sits outside the document, and ModelMetaData is a
 * separate holder that callers fill for model lists.
 */
package motive.ecosystem;

import java.util.Date;

import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A model. Its document is &lt;ecoModel id=".." baseId=".."&gt; holding name, description, version,
 * versionName, creatorId and lastModifiedDate, then the components and whatever else follows,
 * which are kept as read. All versions of a model share its base id.
 */
public class EcoModel extends PersistableElement {

	private String baseID;
	private String versionName;
	private String currentEditor;

	@Override
	public void readElement(Element root) {
		// The name list given to keepOthers is matched against attributes and child elements
		// alike, so a child element named id or baseId is neither read nor kept.
		setID(XmlDoc.attribute(root, "id"));
		setBaseID(XmlDoc.attribute(root, "baseId"));
		setName(XmlDoc.childText(root, "name"));
		setDescription(XmlDoc.childText(root, "description"));
		setVersion(XmlDoc.childText(root, "version"));
		setVersionName(XmlDoc.childText(root, "versionName"));
		setCreatorId(XmlDoc.childText(root, "creatorId"));
		setLastModifiedDate(XmlDoc.childDate(root, "lastModifiedDate"));
		// Runs after the reads and replaces anything kept before, so reading into the same object
		// twice does not duplicate the components.
		keepOthers(root, "id", "baseId", "name", "description", "version", "versionName", "creatorId",
				"lastModifiedDate");
	}

	@Override
	public Element toElement(Document doc) {
		Element e = doc.createElement("ecoModel");
		XmlDoc.setAttribute(e, "id", getID());
		XmlDoc.setAttribute(e, "baseId", getBaseID());
		XmlDoc.addText(e, "name", getName());
		XmlDoc.addText(e, "description", getDescription());
		XmlDoc.addText(e, "version", getVersion());
		XmlDoc.addText(e, "versionName", getVersionName());
		XmlDoc.addText(e, "creatorId", getCreatorId());
		// The creation date is not written here; it stays with the database row.
		XmlDoc.addDate(e, "lastModifiedDate", getLastModifiedDate());
		// Called last so kept elements follow lastModifiedDate; kept attributes are added beside
		// id and baseId, which were left out of keeping and so cannot be overwritten.
		writeKept(e);
		return e;
	}

	public String getBaseID() {
		return baseID;
	}

	public void setBaseID(String baseID) {
		this.baseID = baseID;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/** Who is editing the model now (a database column, not in the document). */
	public String getCurrentEditor() {
		return currentEditor;
	}

	public void setCurrentEditor(String currentEditor) {
		this.currentEditor = currentEditor;
	}

	/** The header of a model, as model lists show it. */
	public static class ModelMetaData {

		/**
		 * Holds only the values set on it; nothing here links back to an EcoModel.
		 */
		private String id;
		private String baseID;
		private String name;
		private String description;
		private String version;
		private String versionName;
		private String creator;
		private String currentEditor;
		private Date lastModified;
		private boolean resourceModel;

		public ModelMetaData() {
		}

		/**
		 * Leaves the other fields null and resourceModel false until the setters are called.
		 */
		public ModelMetaData(String name, String id, String description) {
			this.name = name;
			this.id = id;
			this.description = description;
		}

		public String getID() {
			return id;
		}

		/** Same as getID(). */
		public String getId() {
			return getID();
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getBaseID() {
			return baseID;
		}

		public void setBaseID(String baseID) {
			this.baseID = baseID;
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

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

		public String getCreator() {
			return creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public String getCurrentEditor() {
			return currentEditor;
		}

		public void setCurrentEditor(String currentEditor) {
			this.currentEditor = currentEditor;
		}

		public Date getLastModified() {
			return lastModified;
		}

		public void setLastModified(Date lastModified) {
			this.lastModified = lastModified;
		}

		public boolean isResourceModel() {
			return resourceModel;
		}

		public void setResourceModel(boolean resourceModel) {
			this.resourceModel = resourceModel;
		}
	}
}
