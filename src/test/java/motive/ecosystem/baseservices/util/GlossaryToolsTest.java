/*
 * The primer test runs against a database named PRIMED. It checks the connection settings the
 * primer writes into hibernate.properties, the backup it keeps, the glossary rows it loads and its
 * usage error. The generator tests load the glossary data first, then check the output file for
 * the Network capability, lookup by short name or full key, and refused arguments. Each child run
 * returns its exit code in the first element and its output in the second.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import motive.ecosystem.TestDatabase;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.xml.XmlDoc;

import org.junit.ClassRule;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * SchemaPrimer and SharedFunctionFromCapabilityGenerator, run as a user runs them (in a JVM of
 * their own, since they end with System.exit) on databases of the Oracle stand-in.
 */
public class GlossaryToolsTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	/** Doctype=name of the glossary terms stored in PRIMED. */
	private static String glossaryRows() throws Exception {
		// The package prefix is stripped from the doctype, so rows read like "Capability=Network".
		return TestDatabase.rows("PRIMED", "scott", "tiger",
				"select replace(doctype, 'motive.ecosystem.', ''), name from ecodbglossary order by doctype, name").toString();
	}

	@Test
	public void schemaPrimerPointsHibernateAtTheDatabaseAndLoadsTheGlossary() throws Exception {
		db.load("PRIMED", "scott", "tiger");
		// The primer edits hibernate.properties inside this classes copy, so the original bytes
		// are read first to compare with the backup later.
		File classes = db.classes("primer");
		File run = new File(classes.getParentFile(), "run");
		File settings = new File(classes, "hibernate.properties");
		byte[] original = Files.readAllBytes(settings.toPath());
		String glossary = "[Capability=Default, Capability=Network, OverlayType=diagnostic, OverlayType=triage]";

		String[] result = db.java(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED", "1521");
		assertEquals(result[1], "0", result[0]);
		// Without a delimiter argument the URL puts ':' before the database name; the "/" run
		// below uses '/' instead.
		assertEquals("jdbc:oracle:thin:@localhost:1521:PRIMED", TestDatabase.properties(settings).getProperty("hibernate.connection.url"));
		assertEquals("scott", TestDatabase.properties(settings).getProperty("hibernate.connection.username"));
		assertEquals(glossary, glossaryRows());

		// again, with the service delimiter: the .orig copy stays the first file, stored terms are replaced
		result = db.java(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED", "1521", "/");
		assertEquals(result[1], "0", result[0]);
		assertEquals("jdbc:oracle:thin:@localhost:1521/PRIMED", TestDatabase.properties(settings).getProperty("hibernate.connection.url"));
		assertTrue(Arrays.equals(original, Files.readAllBytes(new File(classes, "hibernate.properties.orig").toPath())));
		assertEquals(glossary, glossaryRows());

		// With the port missing, the primer exits with 1 and prints the expected argument order.
		result = db.java(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED");
		assertEquals("1", result[0]);
		assertTrue(result[1], result[1].contains("Expecting in order: username, password, hostname, service, port."));
	}

	@Test
	public void generatorWritesTheFunctionsOfEveryCapabilityButDefault() throws Exception {
		new JarGlossaryLoader().loadGlossaryData();
		// The glossary is loaded in this JVM, then persistence is shut down before the child JVM
		// opens the same database.
		EcoPersistenceManager.getInstance().shutdown();
		File dir = db.newFolder("generator");

		String[] result = db.java(dir, null, SharedFunctionFromCapabilityGenerator.class);
		assertEquals(result[1], "0", result[0]);
		File out = new File(dir, "GeneratedFunctions");
		// Only the Network file is written; the Default capability is skipped although the
		// glossary holds it.
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(out.list()));
		List<String> functions = new ArrayList<String>();
		try (InputStream in = new FileInputStream(new File(out, "Network_SharedFunctions.xml"))) {
			Element root = XmlDoc.read(in);
			assertEquals("ecoglossary", root.getNodeName());
			for (Element e : XmlDoc.children(root)) {
				SharedFunction f = new SharedFunction();
				// Each child element is parsed back into a SharedFunction. Its key, parameters and
				// body are compared, and the body calls invokeOperation with the capability key
				// and the operation's parameters.
				f.readElement(e);
				functions.add(f.getKey() + f.getParameters() + " " + f.getBody());
			}
		}
		assertEquals("[Network.ping[host] return invokeOperation(\"http://www.motive.com/contexts/Default/Network\", \"ping\", [host]);, "
				+ "Network.traceRoute[host, maxHops] return invokeOperation(\"http://www.motive.com/contexts/Default/Network\", \"traceRoute\", [host, maxHops]);]",
				functions.toString());
	}

	@Test
	public void generatorFindsACapabilityByShortNameOrFullKey() throws Exception {
		new JarGlossaryLoader().loadGlossaryData();
		SharedFunctionFromCapabilityGenerator generator = new SharedFunctionFromCapabilityGenerator();
		File byName = db.newFolder("byName");
		File byKey = db.newFolder("byKey");

		assertTrue(generator.writeSharedFunctionsForCapability(byName, "Network"));
		assertTrue(generator.writeSharedFunctionsForCapability(byKey, "http://www.motive.com/contexts/Default/Network"));
		// An unknown capability returns false and writes nothing, so byKey still holds just the
		// one file.
		assertFalse(generator.writeSharedFunctionsForCapability(byKey, "Nowhere"));
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(byName.list()));
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(byKey.list()));
	}

	@Test
	public void generatorRefusesOddArgumentsAndADirectoryItCannotWrite() throws Exception {
		File dir = db.newFolder("refused");

		// "-capability" with no value makes the generator print its supported options.
		String[] result = db.java(dir, null, SharedFunctionFromCapabilityGenerator.class, "-capability");
		assertTrue(result[1], result[1].contains("The following options are supported:"));

		// An unwritable output directory makes the generator exit with 1 before any "Output
		// Directory" line, leaving the working directory empty.
		result = db.java(dir, null, SharedFunctionFromCapabilityGenerator.class, "-dir", "missing");
		assertEquals(result[1], "1", result[0]);
		assertTrue(result[1], result[1].contains("Directory passed in must be writable"));
		assertFalse(result[1], result[1].contains("Output Directory"));
		assertEquals(0, dir.list().length);
	}
}
