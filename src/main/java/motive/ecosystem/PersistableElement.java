package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A model element stored as an XML document in a database row: glossary terms, models, overlays
 * and blueprints. Holds the row's meta data (db id and version, dates, creator), the query
 * parameters stored beside the row, and the child elements of its document that the class does
 * not interpret, which are written back as they were read.
 */
public abstract class PersistableElement extends ModelElement implements IPersistable {

	/** The db id; NEW_OBJECT_ID for an object never saved. */
	private long dbId = EcoBase.NEW_OBJECT_ID;
	private int dbVersion;
	private String version;
	private String creatorId;
	private Date creationDate;
	private Date lastModifiedDate;
	private final Map<String, Object> transients = new HashMap<String, Object>();
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();
	private Element kept;

	/** Fills this object from the root element of its document. */
	public abstract void readElement(Element root);

	/** This object as an element of the given document (not yet appended). */
	public abstract Element toElement(Document doc);

	public void init(InputStream in) throws SAXException, IOException {
		readElement(XmlDoc.read(in));
	}

	public void init(Reader in) throws SAXException, IOException {
		readElement(XmlDoc.read(in));
	}

	public void write(Writer out) throws IOException {
		XmlDoc.write(toElement(XmlDoc.newDocument()), out, true);
	}

	public String toXML() {
		return XmlDoc.toXML(toElement(XmlDoc.newDocument()));
	}

	/**
	 * Keeps copies of the root's attributes and child elements except the named ones (the ones the
	 * class reads itself), replacing what was kept before.
	 */
	protected void keepOthers(Element root, String... interpreted) {
		List<String> names = Arrays.asList(interpreted);
		kept = XmlDoc.newRoot("kept");
		NamedNodeMap attributes = root.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (!names.contains(a.getNodeName())) {
				kept.setAttribute(a.getNodeName(), a.getNodeValue());
			}
		}
		for (Element child : XmlDoc.children(root)) {
			if (!names.contains(child.getNodeName())) {
				XmlDoc.copy(kept, child);
			}
		}
	}

	/** Adds copies of the kept attributes and elements to the element being written. */
	protected void writeKept(Element parent) {
		if (kept != null) {
			NamedNodeMap attributes = kept.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				parent.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
			for (Element child : XmlDoc.children(kept)) {
				XmlDoc.copy(parent, child);
			}
		}
	}

	/** The kept elements of that name, at any depth. */
	protected List<Element> keptElements(String name) {
		List<Element> list = new ArrayList<Element>();
		if (kept != null) {
			NodeList nodes = kept.getElementsByTagName(name);
			for (int i = 0; i < nodes.getLength(); i++) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	/** The text of the kept child element of that name, or null. */
	protected String keptText(String name) {
		return kept == null ? null : XmlDoc.childText(kept, name);
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	/** A value that lives only in memory, such as the "isDirty" flag. */
	public void addTransient(String key, Object value) {
		transients.put(key, value);
	}

	public void addQueryParameter(String key, String value) {
		queryParams.put(key, value);
	}

	public String getQueryParameter(String key) {
		return queryParams.get(key);
	}

	public void removeQueryParameter(String key) {
		queryParams.remove(key);
	}

	/** A copy of the parameter names, so callers may remove parameters while going through it. */
	public List<String> getQueryParamNames() {
		return new ArrayList<String>(queryParams.keySet());
	}
}
