package motive.ecosystem.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;

import motive.ecosystem.DefaultEcoGlossaryTerm;

import org.w3c.dom.Element;

/**
 * Writes glossary terms as one &lt;ecoglossary&gt; document holding each term's element, the form
 * JarGlossaryLoader reads.
 */
public class EcoGlossaryWriter {

	private boolean prettyPrint;

	public static EcoGlossaryWriter newInstance() {
		return new EcoGlossaryWriter();
	}

	/** Indent the document (default: no). */
	public void setPrettyPrint(boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
	}

	/** Writes the terms (DefaultEcoGlossaryTerms) to the writer, which stays open. */
	public void write(Writer out, Collection terms) throws IOException {
		Element root = XmlDoc.newRoot("ecoglossary");
		for (Object term : terms) {
			root.appendChild(((DefaultEcoGlossaryTerm) term).toElement(root.getOwnerDocument()));
		}
		XmlDoc.write(root, out, prettyPrint);
	}
}
