package motive.ecosystem.persistence.obj;

/**
 * One version of a model, resource model or overlay: docType is the domain class name and
 * xmlContent the whole document.
 */
public class EcoDbModel extends EcoBase {

	private String URI;
	private String baseURI;
	private String name;
	private String description;
	private String docType;
	private String typeId;
	private String overlayTypeKey;
	private String version;
	private String versionName;
	private String currentEditor;
	private String xmlContent;

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}

	public String getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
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

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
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

	public String getCurrentEditor() {
		return currentEditor;
	}

	public void setCurrentEditor(String currentEditor) {
		this.currentEditor = currentEditor;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}
}
