package motive.ecosystem.persistence.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * A glossary term: URI is its key, docType its class name and xml the term's document.
 */
public class EcoDbGlossary extends EcoBase {

	private String URI;
	private String docType;
	private String name;
	private String description;
	private String version;
	private boolean isDefault;
	private String xml;
	private Map businessAttributes = new HashMap();

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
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

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	/** Name to value: the query parameters of the row (EcoDbParam rows), read only. */
	public Map getBusinessAttributes() {
		return businessAttributes;
	}

	public void setBusinessAttributes(Map businessAttributes) {
		this.businessAttributes = businessAttributes;
	}

	/** Glossary rows keep their query parameters in EcoDbParam rows. */
	public boolean supportsQueryParams() {
		return true;
	}
}
