/*
 * A plain bean adding model columns to the document row of EcoDbDocument; its getters and setters
 * store and return values unchanged, with no checks.
 */
package motive.ecosystem.persistence.obj;

/**
 * One version of a model, resource model or overlay: docType is the domain class name and
 * xmlContent the whole document.
 */
public class EcoDbModel extends EcoDbDocument {

	/**
	 * Sits beside the URI inherited from EcoDbDocument; EcoDbRevisionHistory holds the same pair
	 * as modelURI and modelBaseURI.
	 */
	private String baseURI;
	private String docType;
	private String typeId;
	private String overlayTypeKey;
	/**
	 * Kept apart from the inherited version string; EcoDbRevisionHistory pairs modelVersion with
	 * versionName the same way.
	 */
	private String versionName;
	private String currentEditor;

	public String getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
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
}
