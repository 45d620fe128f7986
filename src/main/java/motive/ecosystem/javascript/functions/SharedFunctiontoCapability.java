package motive.ecosystem.javascript.functions;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import motive.ecosystem.Capability;
import motive.ecosystem.xml.XmlDoc;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Turns the operations a capability declares into shared JavaScript functions. The operations
 * live in the capability's XML:
 * &lt;operations&gt;&lt;operation&gt;&lt;name&gt;ping&lt;/name&gt;&lt;parameters&gt;&lt;parameter&gt;host&lt;/parameter&gt;&lt;/parameters&gt;&lt;/operation&gt;&lt;/operations&gt;.
 */
public class SharedFunctiontoCapability {

	/**
	 * The capability name as a namespace usable in a file name and in JavaScript: every character
	 * but a letter, a digit or _ becomes _, and a leading digit gets a _ in front.
	 */
	public static String formatCapAsNamespace(String capabilityName) {
		String namespace = capabilityName.replaceAll("[^A-Za-z0-9_]", "_");
		if (namespace.length() == 0 || Character.isDigit(namespace.charAt(0))) {
			namespace = "_" + namespace;
		}
		return namespace;
	}

	/**
	 * One shared function per operation of the capability, in the capability's namespace, taking
	 * the operation's parameters; its body invokes the operation:
	 * return invokeOperation("capabilityKey", "operation", [parameters]);
	 */
	public static Collection<SharedFunction> getCapabilityAsFunctions(Capability capability) throws IOException {
		Element root;
		try {
			root = XmlDoc.read(new StringReader(capability.toXML()));
		}
		catch (SAXException e) {
			throw new IOException(e);
		}
		List<SharedFunction> functions = new ArrayList<SharedFunction>();
		Element operations = XmlDoc.child(root, "operations");
		if (operations == null) {
			return functions;
		}
		for (Element operation : XmlDoc.children(operations)) {
			String name = XmlDoc.childText(operation, "name");
			List<String> parameters = XmlDoc.childTexts(operation, "parameters");
			SharedFunction function = new SharedFunction();
			function.setNamespace(formatCapAsNamespace(capability.getName()));
			function.setName(name);
			function.setParameters(parameters);
			function.setBody("return invokeOperation(\"" + capability.getKey() + "\", \"" + name + "\", ["
					+ String.join(", ", parameters) + "]);");
			function.preSave();
			functions.add(function);
		}
		return functions;
	}
}
