package motive.ecosystem.discovery.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import motive.ecosystem.DataSource;
import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Element;

/**
 * Writes a directive set as its DiscoverySet.xml document: &lt;discoverySet id=".." name=".."&gt;
 * holding the glossary element of each required data source (&lt;dataSource&gt; with its key,
 * name, darFilename, ...).
 */
public class DirectiveSetWriter {

	public static DirectiveSetWriter newInstance() {
		return new DirectiveSetWriter();
	}

	public void write(Writer out, IDirectiveSet directiveSet) throws IOException {
		Element root = XmlDoc.newRoot("discoverySet");
		XmlDoc.setAttribute(root, "id", directiveSet.getID());
		XmlDoc.setAttribute(root, "name", directiveSet.getName());
		for (Iterator it = directiveSet.getRequiredDatasources().iterator(); it.hasNext();) {
			root.appendChild(((DataSource) it.next()).toElement(root.getOwnerDocument()));
		}
		XmlDoc.write(root, out, true);
	}
}
