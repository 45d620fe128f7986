package motive.ecosystem.discovery;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import motive.ecosystem.DataSource;
import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.xml.DirectiveSetWriter;
import motive.ecosystem.persistence.obj.EcoPersistent;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A directive set: an id, a name and the data sources it needs. It is stored as it is (table
 * ecodirectiveset), its data sources as its DiscoverySet.xml document.
 */
public class DirectiveSet extends EcoPersistent implements IDirectiveSet {

	private String id = UID.newID();
	private String name;
	private final List requiredDatasources = new ArrayList();

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection getRequiredDatasources() {
		return requiredDatasources;
	}

	public void addRequiredDatasource(DataSource dataSource) {
		requiredDatasources.add(dataSource);
	}

	/** The stored form: the set's DiscoverySet.xml document. */
	private String getXmlContent() throws IOException {
		StringWriter sw = new StringWriter();
		DirectiveSetWriter.newInstance().write(sw, this);
		return sw.toString();
	}

	/** Reads the data sources back from the stored document. */
	private void setXmlContent(String xml) throws SAXException, IOException {
		requiredDatasources.clear();
		for (Element e : XmlDoc.children(XmlDoc.read(new StringReader(xml)))) {
			DataSource dataSource = new DataSource();
			dataSource.readElement(e);
			requiredDatasources.add(dataSource);
		}
	}
}
