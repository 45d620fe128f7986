package motive.ecosystem.persistence.obj;

/**
 * A row holding a whole document (xmlContent) with the document's URI, name, description and version
 * as columns: models and overlays (EcoDbModel), blueprints (EcoDbBlueprint) and glossary terms
 * (EcoDbGlossary).
 */
public abstract class EcoDbDocument extends EcoBase {

	private String URI;
	private String name;
	private String description;
	private String version;
	private String xmlContent;

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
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

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}
}
