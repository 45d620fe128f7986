package motive.ecosystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import motive.ecosystem.baseservices.util.OracleSchemaLoader;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A fresh database for one test class (use as a @ClassRule): the stand-in's folder in a temporary
 * folder, the schema loaded by OracleSchemaLoader, and the SessionFactory closed afterwards.
 */
public class TestDatabase extends ExternalResource {

	private final TemporaryFolder folder = new TemporaryFolder();

	/** The stand-in's folder. */
	private File dir;

	@Override
	protected void before() throws Throwable {
		folder.create();
		dir = folder.newFolder("db");
		System.setProperty("oracle.standin.dir", dir.getPath());
		EcoPersistenceManager.getInstance().shutdown();
		load("ECO", "eco", "eco");
	}

	@Override
	protected void after() {
		EcoPersistenceManager.getInstance().shutdown();
		folder.delete();
	}

	/** Loads oracle.ddl with OracleSchemaLoader into the database of the service, as the user. */
	public void load(String service, String user, String password) throws Exception {
		String ddl = new File(TestDatabase.class.getResource("/oracle.ddl").toURI()).getPath();
		OracleSchemaLoader.main(new String[] { "localhost", "1521", service, user, password, ddl });
	}

	/** A new folder (path) inside the temporary folder. */
	public File newFolder(String... names) throws Exception {
		return folder.newFolder(names);
	}

	/**
	 * A folder of the name holding a run folder and a classes folder with a copy of
	 * hibernate.properties, as the programs that edit ../classes/hibernate.properties expect; returns
	 * the classes folder.
	 */
	public File classes(String name) throws Exception {
		File classes = folder.newFolder(name, "classes");
		folder.newFolder(name, "run");
		try (InputStream in = TestDatabase.class.getResourceAsStream("/hibernate.properties")) {
			Files.copy(in, new File(classes, "hibernate.properties").toPath());
		}
		return classes;
	}

	/** The properties the file holds. */
	public static Properties properties(File file) throws Exception {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Runs the class's main in a JVM of its own on this database, in the folder, the extra folder (if
	 * any) first on the class path; returns its status and output. An extra jar takes the place of
	 * the class folders.
	 */
	public String[] java(File in, String classesFirst, Class<?> main, String... args) throws Exception {
		String classPath = System.getProperty("java.class.path");
		if (classesFirst != null && classesFirst.endsWith(".jar")) {
			classPath = Arrays.stream(classPath.split(File.pathSeparator)).filter(entry -> entry.endsWith(".jar"))
					.collect(Collectors.joining(File.pathSeparator));
		}
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Doracle.standin.dir=" + dir.getPath(), "-cp",
				(classesFirst == null ? "" : classesFirst + File.pathSeparator) + classPath, main.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).directory(in).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new String[] { String.valueOf(p.waitFor()), output };
	}

	/** The rows the query finds in the ECO database, each its columns joined by '='. */
	public static List<String> rows(String sql) throws Exception {
		return rows("ECO", "eco", "eco", sql);
	}

	/** The rows the query finds in the database of the service, each its columns joined by '='. */
	public static List<String> rows(String service, String user, String password, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + service, user, password);
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				String row = rs.getString(1);
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row += "=" + rs.getString(i);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** Runs a statement that changes the ECO database. */
	public static void update(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ECO", "eco", "eco")) {
			c.createStatement().executeUpdate(sql);
		}
	}
}
