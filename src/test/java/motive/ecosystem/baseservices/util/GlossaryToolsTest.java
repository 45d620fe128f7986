package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.xml.XmlDoc;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * SchemaPrimer and SharedFunctionFromCapabilityGenerator, run as a user runs them (in a JVM of
 * their own, since they end with System.exit) on databases of the Oracle stand-in.
 */
public class GlossaryToolsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File db;

	@BeforeClass
	public static void loadSchema() throws Exception {
		EcoPersistenceManager.getInstance().shutdown();
		db = tmp.newFolder("db");
		System.setProperty("oracle.standin.dir", db.getPath());
		loadSchema("ECO", "eco", "eco");
	}

	@AfterClass
	public static void closeFactory() {
		EcoPersistenceManager.getInstance().shutdown();
	}

	private static void loadSchema(String service, String user, String password) throws Exception {
		File ddl = tmp.newFile(service + ".ddl");
		try (InputStream in = GlossaryToolsTest.class.getResourceAsStream("/oracle.ddl")) {
			Files.copy(in, ddl.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		OracleSchemaLoader.main(new String[] { "localhost", "1521", service, user, password, ddl.getPath() });
	}

	/** Runs the class's main in a new JVM in the folder, the extra folder first on the class path; returns status and output. */
	private static String[] run(File dir, String classesFirst, Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Doracle.standin.dir=" + db.getPath(), "-cp",
				(classesFirst == null ? "" : classesFirst + File.pathSeparator) + System.getProperty("java.class.path"),
				main.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(p.waitFor()), output };
	}

	private static String glossaryRows(String service, String user, String password) throws Exception {
		StringBuilder rows = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + service, user, password)) {
			ResultSet rs = c.createStatement().executeQuery("select doctype, name from ecodbglossary order by doctype, name");
			while (rs.next()) {
				rows.append(rs.getString(1).replace("motive.ecosystem.", "")).append(' ').append(rs.getString(2)).append(';');
			}
		}
		return rows.toString();
	}

	private static Properties properties(File file) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	@Test
	public void schemaPrimerPointsHibernateAtTheDatabaseAndLoadsTheGlossary() throws Exception {
		loadSchema("PRIMED", "scott", "tiger");
		File classes = tmp.newFolder("primer", "classes");
		File run = tmp.newFolder("primer", "run");
		File settings = new File(classes, "hibernate.properties");
		try (InputStream in = getClass().getResourceAsStream("/hibernate.properties")) {
			Files.copy(in, settings.toPath());
		}
		byte[] original = Files.readAllBytes(settings.toPath());
		String glossary = "Capability Default;Capability Network;OverlayType diagnostic;OverlayType triage;";

		String[] result = run(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED", "1521");
		assertEquals(result[1], "0", result[0]);
		assertEquals("jdbc:oracle:thin:@localhost:1521:PRIMED", properties(settings).getProperty("hibernate.connection.url"));
		assertEquals("scott", properties(settings).getProperty("hibernate.connection.username"));
		assertEquals(glossary, glossaryRows("PRIMED", "scott", "tiger"));

		// again, with the service delimiter: the .orig copy stays the first file, stored terms are replaced
		result = run(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED", "1521", "/");
		assertEquals(result[1], "0", result[0]);
		assertEquals("jdbc:oracle:thin:@localhost:1521/PRIMED", properties(settings).getProperty("hibernate.connection.url"));
		assertTrue(Arrays.equals(original, Files.readAllBytes(new File(classes, "hibernate.properties.orig").toPath())));
		assertEquals(glossary, glossaryRows("PRIMED", "scott", "tiger"));

		result = run(run, classes.getPath(), SchemaPrimer.class, "scott", "tiger", "localhost", "PRIMED");
		assertEquals("1", result[0]);
		assertTrue(result[1], result[1].contains("Expecting in order: username, password, hostname, service, port."));
	}

	@Test
	public void generatorWritesTheFunctionsOfEveryCapabilityButDefault() throws Exception {
		new JarGlossaryLoader().loadGlossaryData();
		EcoPersistenceManager.getInstance().shutdown();
		File dir = tmp.newFolder("generator");

		String[] result = run(dir, null, SharedFunctionFromCapabilityGenerator.class);
		assertEquals(result[1], "0", result[0]);
		File out = new File(dir, "GeneratedFunctions");
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(out.list()));
		List<String> functions = new ArrayList<String>();
		try (InputStream in = new FileInputStream(new File(out, "Network_SharedFunctions.xml"))) {
			Element root = XmlDoc.read(in);
			assertEquals("ecoglossary", root.getNodeName());
			for (Element e : XmlDoc.children(root)) {
				SharedFunction f = new SharedFunction();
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
		File byName = tmp.newFolder("byName");
		File byKey = tmp.newFolder("byKey");

		assertTrue(generator.writeSharedFunctionsForCapability(byName, "Network"));
		assertTrue(generator.writeSharedFunctionsForCapability(byKey, "http://www.motive.com/contexts/Default/Network"));
		assertFalse(generator.writeSharedFunctionsForCapability(byKey, "Nowhere"));
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(byName.list()));
		assertEquals("[Network_SharedFunctions.xml]", Arrays.toString(byKey.list()));
	}

	@Test
	public void generatorRefusesOddArgumentsAndADirectoryItCannotWrite() throws Exception {
		File dir = tmp.newFolder("refused");

		String[] result = run(dir, null, SharedFunctionFromCapabilityGenerator.class, "-capability");
		assertTrue(result[1], result[1].contains("The following options are supported:"));

		result = run(dir, null, SharedFunctionFromCapabilityGenerator.class, "-dir", "missing");
		assertEquals("0", result[0]);
		assertFalse(result[1], result[1].contains("Output Directory"));
		assertEquals(0, dir.list().length);
	}
}
