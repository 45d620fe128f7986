package motive.ecosystem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.xml.XmlDoc;
import motive.ecosystem.xml.schema.EcoModelComplexType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An overlay on a model. Its document is &lt;overlay id=".." baseId=".." modelRefId=".."&gt; holding
 * name, description, typeId, overlayType (the overlay type's key), version, versionName,
 * creatorId and lastModifiedDate, then the conditional actions and whatever else follows, which
 * are kept as read. The constraint elements in there are read far enough to be found by id.
 * The overlay's model is the one set on EcoModelComplexType while the overlay is read, or set
 * later; without one, the model is known only by the modelRefId, which is also stored as a query
 * parameter.
 */
public class Overlay extends PersistableElement {

	private String baseID;
	private String versionName;
	private String currentEditor;
	private String typeId;
	private String overlayTypeKey;
	private String modelRefId;
	private EcoModel ecoModel;
	private Map<String, Constraint> constraints = new HashMap<String, Constraint>();

	/** The query parameter that holds the id of the overlay's model. */
	public static String getModelRefIdAttribute() {
		return "modelRefId";
	}

	@Override
	public void readElement(Element root) {
		setID(XmlDoc.attribute(root, "id"));
		setBaseID(XmlDoc.attribute(root, "baseId"));
		modelRefId = XmlDoc.attribute(root, "modelRefId");
		setName(XmlDoc.childText(root, "name"));
		setDescription(XmlDoc.childText(root, "description"));
		typeId = XmlDoc.childText(root, "typeId");
		overlayTypeKey = XmlDoc.childText(root, "overlayType");
		setVersion(XmlDoc.childText(root, "version"));
		setVersionName(XmlDoc.childText(root, "versionName"));
		setCreatorId(XmlDoc.childText(root, "creatorId"));
		setLastModifiedDate(XmlDoc.childDate(root, "lastModifiedDate"));
		keepOthers(root, "id", "baseId", "modelRefId", "name", "description", "typeId", "overlayType", "version",
				"versionName", "creatorId", "lastModifiedDate");
		constraints = new HashMap<String, Constraint>();
		for (Element e : keptElements("constraint")) {
			Constraint c = new ModelConstraint();
			c.setID(XmlDoc.attribute(e, "id"));
			c.setName(XmlDoc.childText(e, "name"));
			c.setDescription(XmlDoc.childText(e, "description"));
			constraints.put(c.getID(), c);
		}
		EcoModel model = EcoModelComplexType.getModel();
		setEcoModel(model != null ? model : ecoModel);
	}

	@Override
	public Element toElement(Document doc) {
		Element e = doc.createElement("overlay");
		XmlDoc.setAttribute(e, "id", getID());
		XmlDoc.setAttribute(e, "baseId", getBaseID());
		XmlDoc.setAttribute(e, "modelRefId", getEcoModelId());
		XmlDoc.addText(e, "name", getName());
		XmlDoc.addText(e, "description", getDescription());
		XmlDoc.addText(e, "typeId", typeId);
		XmlDoc.addText(e, "overlayType", overlayTypeKey);
		XmlDoc.addText(e, "version", getVersion());
		XmlDoc.addText(e, "versionName", getVersionName());
		XmlDoc.addText(e, "creatorId", getCreatorId());
		XmlDoc.addDate(e, "lastModifiedDate", getLastModifiedDate());
		writeKept(e);
		return e;
	}

	/** The constraint of that id, or null. */
	public ModelElement getElementWithID(String id) {
		return constraints.get(id);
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

	/** Who is editing the overlay now (a database column, not in the document). */
	public String getCurrentEditor() {
		return currentEditor;
	}

	public void setCurrentEditor(String currentEditor) {
		this.currentEditor = currentEditor;
	}

	/** The overlay type's id, such as "triage" or "diagnostic". */
	public String getTypeId() {
		return typeId;
	}

	/** The key of the overlay type term. */
	public String getOverlayTypeKey() {
		return overlayTypeKey;
	}

	/** The overlay type term of the overlayType key, or null when there is none. */
	public OverlayType getOverlayType() throws ServiceInvocationException {
		if (overlayTypeKey == null) {
			return null;
		}
		return (OverlayType) EcoServicesManager.getInstance().getPersistenceService("domain.ecosystem")
				.findByURI(OverlayType.class, overlayTypeKey);
	}

	/** The model set, else the stored model of the modelRefId (looked up once), or null. */
	public EcoModel getEcoModel() {
		if (ecoModel == null && modelRefId != null) {
			try {
				ecoModel = (EcoModel) EcoServicesManager.getInstance().getPersistenceService("domain.ecosystem")
						.findByURI(EcoModel.class, modelRefId);
			} catch (ServiceInvocationException e) {
				throw new IllegalStateException(e);
			}
		}
		return ecoModel;
	}

	/** Sets the model the overlay is used with; its id becomes the modelRefId. */
	public void setEcoModel(EcoModel ecoModel) {
		this.ecoModel = ecoModel;
		if (getEcoModelId() != null) {
			addQueryParameter(getModelRefIdAttribute(), getEcoModelId());
		}
	}

	/** The id of the overlay's model: that of the model set, else the modelRefId read. */
	public String getEcoModelId() {
		return ecoModel != null ? ecoModel.getID() : modelRefId;
	}

	/** The header of an overlay, as overlay lists show it. */
	public static class OverlayMetaData {

		private String id;
		private String baseID;
		private String name;
		private String description;
		private String typeId;
		private String overlayTypeKey;
		private String version;
		private String versionName;
		private String creator;
		private String currentEditor;
		private Date lastModified;
		private String modelID;
		private String modelBaseID;
		private String modelVersionName;

		public OverlayMetaData() {
		}

		public OverlayMetaData(String name, String id, String description) {
			this.name = name;
			this.id = id;
			this.description = description;
		}

		public String getID() {
			return id;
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

		public String getTypeId() {
			return typeId;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}

		public String getOverlayTypeKey() {
			return overlayTypeKey;
		}

		public void setOverlayTypeKey(String overlayTypeKey) {
			this.overlayTypeKey = overlayTypeKey;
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

		public String getModelVersionName() {
			return modelVersionName;
		}

		public void setModelVersionName(String modelVersionName) {
			this.modelVersionName = modelVersionName;
		}
	}
}
