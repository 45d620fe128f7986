package motive.ecosystem.persistence.obj;

/**
 * The link of an overlay to a model it is used with, holding the overlay's version for that model.
 */
public class EcoDbModelOverlay extends EcoBase {

	private String modelURI;
	private String overlayURI;
	private String version;
	private String versionName;
	private String description;

	public String getModelURI() {
		return modelURI;
	}

	public void setModelURI(String modelURI) {
		this.modelURI = modelURI;
	}

	public String getOverlayURI() {
		return overlayURI;
	}

	public void setOverlayURI(String overlayURI) {
		this.overlayURI = overlayURI;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
