package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;

import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.discovery.DefaultDiscoverySubmissionHandler;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.IDiscoverySubmissionHandler;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.java.activation.ManagedMemoryDataSource;
import motive.java.io.IO;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;

public class BlueprintServiceImplTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static final String DOMAIN = "blueprints";

	private final BlueprintServiceImpl service = (BlueprintServiceImpl) EcoServicesManager.getInstance()
			.getBlueprintService(DOMAIN);

	@After
	public void forgetSigningKey() {
		System.clearProperty("motive.keystore");
		System.clearProperty("motive.keystore.password");
		System.clearProperty("motive.keystore.alias");
	}

	private static String blueprint(String id, String modelId, String name, String caseId, int classification) {
		return "<blueprint id='" + id + "' modelRefId='" + modelId + "'><name>" + name + "</name><classification>"
				+ classification + "</classification><externalCaseId>" + caseId
				+ "</externalCaseId><discovered><host>pc</host></discovered></blueprint>";
	}

	private static EcoModel model(String id, String baseId) throws Exception {
		EcoModel model = new EcoModel();
		model.init(new StringReader("<ecoModel id='" + id + "' baseId='" + baseId + "'><name>" + id + "</name></ecoModel>"));
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(DOMAIN);
		eps.save(model);
		return model;
	}

	/** The ids of the blueprints, in their order. */
	private static List ids(Collection blueprints) {
		List ids = new ArrayList();
		for (Iterator it = blueprints.iterator(); it.hasNext();) {
			ids.add(((Snapshot) it.next()).getID());
		}
		return ids;
	}

	@Test
	public void blueprintsAreCreatedFoundCountedAndDeleted() throws Exception {
		model("m1", "fam");
		model("m2", "fam");
		Snapshot a = service.saveBlueprintFromXML(blueprint("bp-a", "m1", "A", "case-1", 2));
		Map params = new HashMap();
		params.put(IDiscoverySubmissionHandler.class.getName(), (IDiscoverySubmissionHandler) submission -> {
			Snapshot s = new DefaultDiscoverySubmissionHandler().handle(submission);
			s.setName("B by handler");
			return s;
		});
		Snapshot b = service.createBlueprintFromXML(blueprint("bp-b", "m2", "B", "case-1", 2), params);
		assertEquals("B by handler", b.getName());
		service.saveBlueprint(b);
		Thread.sleep(20);
		Snapshot c = service.saveBlueprintFromXML(blueprint("bp-c", "m1", "C", "case-2", 1));

		assertEquals("A", service.findBlueprintById("bp-a").getName());
		assertEquals("bp-b", service.findBlueprintByDbId(b.getDbId()).getID());
		assertEquals(c.getDbId(), service.findBlueprintMetaData("bp-c").getDbId());
		List dbIds = new ArrayList();
		for (Iterator it = service.findAllBlueprintMetaData().iterator(); it.hasNext();) {
			dbIds.add(((Snapshot.SnapshotMetaData) it.next()).getDbId());
		}
		assertTrue(dbIds.containsAll(Arrays.asList(a.getDbId(), b.getDbId(), c.getDbId())));
		assertEquals(3, service.findAllBlueprintsMetaDataByModelBaseID("fam").size());
		assertEquals(Arrays.asList("bp-a", "bp-c"), ids(service.findBlueprintsByCriteria(Map.of("model.URI", "m1"), 10, "name", true)));
		assertEquals(Arrays.asList("bp-a", "bp-b", "bp-c"), ids(service.findAllBlueprintsForModelFamily("fam")));
		assertEquals(2, service.findAllBlueprintsForModel("m1").size());
		assertEquals(2, service.findAllBlueprintsForExternalCaseId("case-1").size());
		assertEquals("bp-c", service.findLatestBlueprintForModel("m1").getID());
		assertEquals("bp-a", service.findLatestBlueprintForExternalCaseId("m1", "case-1").getID());
		assertEquals(2, service.findBlueprintsCountForModel("m1").intValue());
		assertEquals(3, service.findBlueprintsCountForModelFamily("fam").intValue());
		assertEquals(Arrays.asList("bp-a"), ids(service.findBlueprintsByClassification("m1", 2)));
		assertEquals(Arrays.asList("bp-b"), new ArrayList(service.findBlueprintPropertiesByCriteria(Arrays.asList("URI"),
				Map.of("externalCaseId", "case-1"), 1, "name", false)));

		service.deleteBlueprint(a);
		service.deleteBlueprint(service.findBlueprintMetaData("bp-b"));
		service.deleteBlueprint("bp-c");
		assertEquals(0, service.findBlueprintsCountForModelFamily("fam").intValue());
	}

	private static SnapshotAttachment attachment(String name, String content) {
		SnapshotAttachment attachment = new SnapshotAttachment();
		attachment.setName(name);
		attachment.setByteContent(content.getBytes());
		return attachment;
	}

	@Test
	public void blueprintWithAttachmentsGoesThroughAZipStream() throws Exception {
		model("mz", "famz");
		Snapshot blueprint = service.createBlueprintFromXML(blueprint("bp-z", "mz", "Z", "case-z", 1));
		SnapshotAttachment[] attachments = { attachment("log.txt", "hello"), attachment("data.bin", "\u0001\u0002") };

		Snapshot read = service.createBlueprintFromZipStream(service.getBluePrintAsZipStream(blueprint, attachments), null, false);
		assertEquals("Z", read.getName());
		assertNull(service.findBlueprintById("bp-z"));

		service.createBlueprintFromZipStream(service.getBluePrintAsZipStream(blueprint, attachments));
		assertEquals("Z", service.findBlueprintById("bp-z").getName());
		assertEquals(2, service.findAllBlueprintAttachmentMetaData("bp-z").size());
		List all = new ArrayList(service.findAllBlueprintAttachments("bp-z"));
		assertEquals("data.bin", ((SnapshotAttachment) all.get(0)).getName());
		SnapshotAttachment log = service.findBlueprintAttachmentByName("bp-z", "log.txt");
		assertEquals("log.txt", service.findBlueprintAttachmentByDbId(log.getDbId()).getName());
		SnapshotAttachment payload = new SnapshotAttachment();
		payload.setDbId(log.getDbId());
		service.loadBlueprintAttachmentPayload(payload);
		assertEquals("hello", new String(payload.getByteContent()));
	}

	@Test
	public void zipWithTheBlueprintAfterItsAttachmentsLinksThem() throws Exception {
		ManagedMemoryDataSource zip = new ManagedMemoryDataSource(1024, "application/zip");
		ZipOutputStream out = new ZipOutputStream(zip.getOutputStream());
		out.putNextEntry(new ZipEntry("notes.txt"));
		out.write("first".getBytes());
		out.putNextEntry(new ZipEntry("blueprint.xml"));
		out.write(blueprint("bp-late", "mz", "Late", "case-l", 1).getBytes("UTF-8"));
		out.close();

		service.createBlueprintFromZipStream(new DataHandler(zip));
		SnapshotAttachment notes = service.findBlueprintAttachmentByName("bp-late", "notes.txt");
		assertEquals("first", new String(notes.getByteContent()));
	}

	private static DataSource dataSource(String key) throws Exception {
		DataSource dataSource = new DataSource();
		dataSource.init(new StringReader("<dataSource><key>" + key + "</key><darFilename>" + key
				+ ".dar</darFilename></dataSource>"));
		return dataSource;
	}

	/** Runs a JDK tool; returns its output after checking it ended well. */
	private static String run(String tool, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", tool).toString());
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(output, 0, p.waitFor());
		return output;
	}

	@Test
	public void savedDirectiveSetIsWrittenAsASignedDar() throws Exception {
		File keys = db.newFolder("keys");
		File keystore = new File(keys, "signing.p12");
		run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
				"-alias", "motive", "-keyalg", "EC", "-dname", "CN=Motive test", "-validity", "2");
		System.setProperty("motive.keystore", keystore.getPath());
		System.setProperty("motive.keystore.password", "secret");
		System.setProperty("motive.keystore.alias", "motive");

		DirectiveSet set = new DirectiveSet();
		set.setName("network");
		set.addRequiredDatasource(dataSource("ping"));
		set.addRequiredDatasource(dataSource("dns"));
		service.saveDirectiveSet(set);
		DirectiveSet saved = (DirectiveSet) EcoServicesManager.getInstance().getPersistenceService(DOMAIN)
				.findById(DirectiveSet.class, set.getDbId());

		File dar = new File(keys, "network.dar");
		service.createDirectivesDarFile(saved, dar.getPath());
		String verified = run("jarsigner", "-verify", dar.getPath());
		assertTrue(verified, verified.contains("jar verified."));
		try (JarFile jar = new JarFile(dar)) {
			Properties manifest = new Properties();
			manifest.load(jar.getInputStream(jar.getEntry("MOTIVE-META-INF/manifest.properties")));
			assertEquals("shared.dar ping.dar dns.dar", manifest.getProperty("dependent-scripts"));
			String discoverySet = new String(IO.readBytes(jar.getInputStream(jar.getEntry("DiscoverySet.xml"))), "UTF-8");
			assertTrue(discoverySet.contains("name=\"network\"") && discoverySet.contains("<darFilename>dns.dar</darFilename>"));
		}
	}
}
