package motive.ecosystem.persistence.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * A glossary term: URI is its key, docType its class name and xmlContent the term's document.
 */
public class EcoDbGlossary extends EcoDbDocument {

	private String docType;
	private boolean isDefault;
	private Map businessAttributes = new HashMap();

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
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
