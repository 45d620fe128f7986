package motive.ecosystem.javascript.functions;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A glossary term holding a JavaScript function: its namespace, its name, its parameter names and
 * its body. Its XML element is &lt;sharedFunction&gt;: the term's elements, then namespace,
 * parameters (one &lt;parameter&gt; each) and body. Its key is namespace.name (see preSave).
 */
public class SharedFunction extends DefaultEcoGlossaryTerm {

	private String namespace;
	private List<String> parameters = new ArrayList<String>();
	private String body;

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * Called before an edit is saved: the key follows the namespace and name, which may have been
	 * edited, so it is set to namespace.name (the function's full JavaScript name).
	 */
	public void preSave() {
		setID(namespace == null ? getName() : namespace + "." + getName());
	}

	@Override
	public void readElement(Element root) {
		super.readElement(root);
		namespace = XmlDoc.childText(root, "namespace");
		parameters = XmlDoc.childTexts(root, "parameters");
		body = XmlDoc.childText(root, "body");
		keepOthers(root, "key", "name", "description", "version", "isDefault", "namespace", "parameters", "body");
	}

	@Override
	public Element toElement(Document doc) {
		Element e = super.toElement(doc);
		XmlDoc.addText(e, "namespace", namespace);
		Element params = doc.createElement("parameters");
		for (String p : parameters) {
			XmlDoc.addText(params, "parameter", p);
		}
		e.appendChild(params);
		XmlDoc.addText(e, "body", body);
		return e;
	}
}
