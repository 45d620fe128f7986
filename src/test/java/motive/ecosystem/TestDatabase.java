package motive.ecosystem;

import java.io.File;
import java.io.IOException;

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

	@Override
	protected void before() throws Throwable {
		folder.create();
		System.setProperty("oracle.standin.dir", folder.newFolder("db").getPath());
		EcoPersistenceManager.getInstance().shutdown();
		String ddl = new File(TestDatabase.class.getResource("/oracle.ddl").toURI()).getPath();
		OracleSchemaLoader.main(new String[] { "localhost", "1521", "ECO", "eco", "eco", ddl });
	}

	@Override
	protected void after() {
		EcoPersistenceManager.getInstance().shutdown();
		folder.delete();
	}

	/** A new folder inside the temporary folder. */
	public File newFolder(String name) throws IOException {
		return folder.newFolder(name);
	}
}
