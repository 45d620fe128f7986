package motive.ecosystem;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A glossary term. Its key is its id. Its XML element is named by its class's simple name with a
 * lower-case first letter and holds key, name, description, version and isDefault, then the
 * class's own elements, which are kept as read.
 */
public abstract class DefaultEcoGlossaryTerm extends PersistableElement implements EcoGlossaryTerm {

	private boolean isDefault;
	private final Map<String, Object> businessAttributes = new HashMap<String, Object>();

	/** The persistent property that holds the default flag. */
	public static String getIsDefaultAttribute() {
		return "isDefault";
	}

	/** The name of this term's XML element, e.g. "stencil" for Stencil. */
	private String getElementName() {
		String simpleName = getClass().getSimpleName();
		return Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1);
	}

	public String getKey() {
		return getID();
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void addBusinessAttribute(String key, Object value) {
		businessAttributes.put(key, value);
	}

	@Override
	public void readElement(Element root) {
		setID(XmlDoc.childText(root, "key"));
		setName(XmlDoc.childText(root, "name"));
		setDescription(XmlDoc.childText(root, "description"));
		setVersion(XmlDoc.childText(root, "version"));
		setIsDefault(Boolean.parseBoolean(XmlDoc.childText(root, "isDefault")));
		keepOthers(root, "key", "name", "description", "version", "isDefault");
	}

	@Override
	public Element toElement(Document doc) {
		Element e = doc.createElement(getElementName());
		XmlDoc.addText(e, "key", getKey());
		XmlDoc.addText(e, "name", getName());
		XmlDoc.addText(e, "description", getDescription());
		XmlDoc.addText(e, "version", getVersion());
		XmlDoc.addText(e, "isDefault", String.valueOf(isDefault));
		writeKept(e);
		return e;
	}

	/** Writes the row's meta data: the term's class as docType, creator and dates. */
	public void updateDataBeanMetaProperties(EcoDbGlossary db) {
		if (getCreationDate() == null) {
			setCreationDate(new Date());
		}
		db.setDocType(getClass().getName());
		db.setCreatorId(getCreatorId());
		db.setCreationDate(getCreationDate());
		db.setLastModifiedDate(getLastModifiedDate());
	}

	/** Writes the term into its row: the key as URI, the columns queried, and the term's XML. */
	public void updateDataBean(EcoDbGlossary db) {
		db.setURI(getKey());
		db.setName(getName());
		db.setDescription(getDescription());
		db.setVersion(getVersion());
		db.setIsDefault(isDefault);
		db.setXmlContent(toXML());
	}

	/** Fills the term from the XML of its row. */
	public void populateFromDataBean(EcoDbGlossary db) throws SAXException, IOException {
		init(new StringReader(db.getXmlContent()));
	}

	/** Called once a term loaded from the database is filled; nothing to do here. */
	public void postLoad() {
	}
}
