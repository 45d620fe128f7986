package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import motive.ecosystem.baseservices.BlueprintServiceImpl;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.serviceinvocation.EcoServicesManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataLoaderBlueprintsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() throws Exception {
		System.setProperty("oracle.standin.dir", tmp.newFolder("db").getPath());
		EcoPersistenceManager.getInstance().shutdown();
		String ddl = new File(DataLoaderBlueprintsTest.class.getResource("/oracle.ddl").toURI()).getPath();
		OracleSchemaLoader.main(new String[] { "localhost", "1521", "ECO", "eco", "eco", ddl });
	}

	@AfterClass
	public static void closeDatabase() {
		EcoPersistenceManager.getInstance().shutdown();
	}

	@Test
	public void loadBlueprintsReplacesTheStoredOnes() throws Exception {
		File root = tmp.newFolder("data");
		File file = new File(tmp.newFolder("data", "blueprints"), "case.xml");
		DataLoader loader = new DataLoader();
		loader.rootDirectory = root.getPath();
		Files.writeString(file.toPath(), "<blueprint id='bp-1'><name>first</name></blueprint>");
		loader.loadBlueprints();
		Files.writeString(file.toPath(), "<blueprint id='bp-1'><name>second</name></blueprint>");
		loader.loadBlueprints();

		BlueprintServiceImpl service = (BlueprintServiceImpl) EcoServicesManager.getInstance().getBlueprintService("domain.ecosystem");
		assertEquals("second", service.findBlueprintById("bp-1").getName());
		assertEquals(1, service.findAllBlueprintMetaData().size());
	}
}
