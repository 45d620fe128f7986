package motive.ecosystem.baseservices.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Element;

/**
 * Loads the glossary shipped in the jar: every ecoglossary.xml on the class path, an
 * &lt;ecoglossary&gt; document holding term elements. The element name gives the term's class
 * (&lt;capability&gt; is motive.ecosystem.Capability, &lt;sharedFunction&gt; is
 * motive.ecosystem.javascript.functions.SharedFunction). Each term is saved in the
 * "domain.ecosystem" domain, replacing a stored term of the same class and key.
 */
public class JarGlossaryLoader {

	/** The name of the glossary documents on the class path. */
	public static final String GLOSSARY_DOCUMENT = "ecoglossary.xml";

	public void loadGlossaryData() throws Exception {
		Enumeration<URL> documents = getClass().getClassLoader().getResources(GLOSSARY_DOCUMENT);
		while (documents.hasMoreElements()) {
			URL document = documents.nextElement();
			System.out.println("Loading glossary " + document);
			Element root;
			InputStream in = document.openStream();
			try {
				root = XmlDoc.read(in);
			}
			finally {
				in.close();
			}
			for (Element element : XmlDoc.children(root)) {
				DefaultEcoGlossaryTerm term = (DefaultEcoGlossaryTerm) termClass(element.getNodeName()).newInstance();
				term.readElement(element);
				save(term);
			}
		}
	}

	/** The class of the term element of that name. */
	private static Class<?> termClass(String elementName) throws ClassNotFoundException {
		if (elementName.equals("sharedFunction")) {
			return Class.forName("motive.ecosystem.javascript.functions.SharedFunction");
		}
		return Class.forName("motive.ecosystem." + Character.toUpperCase(elementName.charAt(0)) + elementName.substring(1));
	}

	/** Saves the term, deleting first a stored term of its class with the same key. */
	private static void save(DefaultEcoGlossaryTerm term) throws Exception {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService("domain.ecosystem");
		Object old = eps.findByURI(term.getClass(), term.getKey());
		if (old != null) {
			eps.delete(old);
		}
		eps.save(term);
		System.out.println("  " + term.getClass().getSimpleName() + " " + term.getKey());
	}
}
