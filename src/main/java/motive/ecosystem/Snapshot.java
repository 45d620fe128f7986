package motive.ecosystem;

import java.util.Date;

import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A blueprint: what was discovered about a case, on a model. Its document is
 * &lt;blueprint id=".." modelRefId=".."&gt; holding name, description, version, classification,
 * externalCaseId, secondaryCaseId, creatorId and lastModifiedDate, then the discovered content,
 * which is kept as read.
 */
public class Snapshot extends PersistableElement {

	private String modelRefId;
	private Integer classification;
	private String externalCaseId;
	private String secondaryCaseId;

	/** The content type of a blueprint document submitted for discovery. */
	public static String getContentType() {
		return "text/xml";
	}

	@Override
	public void readElement(Element root) {
		setID(XmlDoc.attribute(root, "id"));
		modelRefId = XmlDoc.attribute(root, "modelRefId");
		setName(XmlDoc.childText(root, "name"));
		setDescription(XmlDoc.childText(root, "description"));
		setVersion(XmlDoc.childText(root, "version"));
		String c = XmlDoc.childText(root, "classification");
		classification = c == null ? null : Integer.valueOf(c.trim());
		externalCaseId = XmlDoc.childText(root, "externalCaseId");
		secondaryCaseId = XmlDoc.childText(root, "secondaryCaseId");
		setCreatorId(XmlDoc.childText(root, "creatorId"));
		setLastModifiedDate(XmlDoc.childDate(root, "lastModifiedDate"));
		keepOthers(root, "id", "modelRefId", "name", "description", "version", "classification", "externalCaseId",
				"secondaryCaseId", "creatorId", "lastModifiedDate");
	}

	@Override
	public Element toElement(Document doc) {
		Element e = doc.createElement("blueprint");
		XmlDoc.setAttribute(e, "id", getID());
		XmlDoc.setAttribute(e, "modelRefId", modelRefId);
		XmlDoc.addText(e, "name", getName());
		XmlDoc.addText(e, "description", getDescription());
		XmlDoc.addText(e, "version", getVersion());
		XmlDoc.addText(e, "classification", classification == null ? null : classification.toString());
		XmlDoc.addText(e, "externalCaseId", externalCaseId);
		XmlDoc.addText(e, "secondaryCaseId", secondaryCaseId);
		XmlDoc.addText(e, "creatorId", getCreatorId());
		XmlDoc.addDate(e, "lastModifiedDate", getLastModifiedDate());
		writeKept(e);
		return e;
	}

	/** The id of the model the blueprint is on. */
	public String getEcoModelId() {
		return modelRefId;
	}

	public Integer getClassification() {
		return classification;
	}

	public String getExternalCaseId() {
		return externalCaseId;
	}

	public String getSecondaryCaseId() {
		return secondaryCaseId;
	}

	/** The header of a blueprint, as blueprint lists show it. */
	public static class SnapshotMetaData {

		private String name;
		private String URI;
		private Date creationDate;
		private Integer classification;
		private long dbId;

		public SnapshotMetaData(String name, String URI, Date creationDate, Integer classification, Long dbId) {
			this.name = name;
			this.URI = URI;
			this.creationDate = creationDate;
			this.classification = classification;
			this.dbId = dbId;
		}

		public String getName() {
			return name;
		}

		public String getURI() {
			return URI;
		}

		public Date getCreationDate() {
			return creationDate;
		}

		public Integer getClassification() {
			return classification;
		}

		public long getDbId() {
			return dbId;
		}
	}
}
