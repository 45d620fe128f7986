/*
 * Drives DataLoader as its command line does: set the action, the file-or-directory flag and the
 * path, then call performAction. The first test loads a directory of models and a single overlay,
 * then tries a re-import, a missing file and a missing directory. It exports models and overlays
 * and compares each exported file with the file it came from. The second test packs the compiled
 * classes into a jar and runs the loader in a separate JVM. The third points the loader's root
 * directory at a temporary tree and reloads resource models and blueprints in place.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.baseservices.BlueprintServiceImpl;
import motive.ecosystem.baseservices.EcoModelServiceImpl;
import motive.ecosystem.baseservices.EcoResourceModelServiceImpl;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IOverlayService;

import org.junit.ClassRule;
import org.junit.Test;
import org.xml.sax.SAXException;

public class DataLoaderTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static final String DOMAIN = "domain.ecosystem";

	/**
	 * Runs one action with a fresh loader; the export step below builds its own loader so that it
	 * can read getActionResult.
	 */
	private static void run(int action, boolean isFile, File path) {
		DataLoader loader = new DataLoader();
		loader.setAction(action);
		loader.setIsFile(isFile);
		loader.setFileName(path.getPath());
		loader.performAction();
	}

	/** Copies a test document (model.xml or overlay.xml) into the folder. */
	private static File copy(String name, File folder) throws Exception {
		File file = new File(folder, name);
		// Files.copy without a replace option fails if the target exists, so each name can be
		// copied into a folder only once; the resource must exist under /motive/ecosystem on the
		// classpath.
		try (InputStream in = DataLoaderTest.class.getResourceAsStream("/motive/ecosystem/" + name)) {
			Files.copy(in, file.toPath());
		}
		return file;
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void modelsAndOverlaysAreLoadedAndExportedAsTheyWereRead() throws Exception {
		File models = db.newFolder("models");
		File model = copy("model.xml", models);
		Files.writeString(new File(models, "shop.xml").toPath(),
				"<ecoModel id='shop-1' baseId='shop'><name>Shop</name><version>K:001</version></ecoModel>");
		// The assertion below expects this .txt file to be skipped when the directory is loaded.
		Files.writeString(new File(models, "notes.txt").toPath(), "<ecoModel id='notes'><name>Notes</name></ecoModel>");
		run(DataLoader.ACTION_LOADMODEL, false, models);
		File again = new File(db.newFolder("again"), "net.xml");
		Files.writeString(again.toPath(), read(model).replace("Home network", "Changed"));
		// Reloading a changed copy of an existing model leaves the stored name "Home network" as
		// it was, and the missing file on the next line must not throw.
		run(DataLoader.ACTION_LOADMODEL, true, again);
		run(DataLoader.ACTION_LOADMODEL, true, new File(models, "missing.xml"));
		EcoModelServiceImpl modelService = (EcoModelServiceImpl) EcoServicesManager.getInstance().getEcoModelService(DOMAIN);
		assertEquals("Home network", modelService.findModelById("net-1").getName());
		assertNull(modelService.findModelById("notes"));

		File overlays = db.newFolder("overlays");
		File overlay = copy("overlay.xml", overlays);
		run(DataLoader.ACTION_LOADOVERLAY, true, overlay);
		IOverlayService overlayService = EcoServicesManager.getInstance().getOverlayService(DOMAIN);
		assertEquals("Home network", overlayService.findOverlayById("slow-1").getEcoModel().getName());
		try {
			// Directory mode on a missing path throws a RuntimeException whose message starts with
			// a space.
			run(DataLoader.ACTION_LOADOVERLAY, false, new File(overlays, "missing"));
			fail("a missing directory was not reported");
		}
		catch (RuntimeException e) {
			assertEquals(" the directory argument " + new File(overlays, "missing") + " is not a directory", e.getMessage());
		}

		File out = new File(db.newFolder("export"), "models");
		DataLoader export = new DataLoader();
		export.setAction(DataLoader.ACTION_EXPORTMODEL);
		export.setIsFile(false);
		export.setFileName(out.getPath());
		export.performAction();
		assertEquals(0, export.getActionResult());
		String[] files = out.list();
		Arrays.sort(files);
		// Exported files are named after the model name and version, and the folder holds one file
		// per model.
		assertArrayEquals(new String[] { "Home network_local:001.xml", "Shop_K:001.xml" }, files);
		assertEquals(read(model), read(new File(out, "Home network_local:001.xml")));
		// Overlays are exported into the same folder and must match the imported overlay file
		// exactly.
		run(DataLoader.ACTION_EXPORTOVERLAY, false, out);
		assertEquals(read(overlay), read(new File(out, "Slow network_local:001.xml")));
	}

	@Test
	public void theLoaderRunsFromThePackagedLibrary() throws Exception {
		File dir = db.newFolder("jar");
		File jar = new File(dir, "baseservices.jar");
		// The location of DataLoader's classes must be a directory, because Files.walk copies
		// every regular file under it into the jar.
		Path classes = Paths.get(DataLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Jar entry names need '/' separators whatever the platform separator is.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
			}
		}
		Files.writeString(new File(dir, "jar.xml").toPath(), "<ecoModel id='jar-1'><name>Jar</name><version>K:001</version></ecoModel>");
		// the loader's own JVM opens the database file
		EcoPersistenceManager.getInstance().shutdown();
		// The first element of the result is used as the assertion message below, so a failure
		// shows the child's output.
		String[] result = db.java(dir, jar.getPath(), DataLoader.class, "-loadmodel", "-file", "jar.xml");
		// The null check turns a missing model into a failed assertion rather than a
		// NullPointerException.
		EcoModel model = EcoServicesManager.getInstance().getEcoModelService(DOMAIN).findModelById("jar-1");
		assertEquals(result[1], "Jar", model == null ? null : model.getName());
	}

	@Test
	public void resourceModelsAndBlueprintsAreReloadedInPlace() throws Exception {
		File root = db.newFolder("root");
		File file = new File(db.newFolder("root", "roundtripResourceModels"), "res.xml");
		File blueprint = new File(db.newFolder("root", "blueprints"), "case.xml");
		DataLoader loader = new DataLoader();
		// The files are placed under this root in roundtripResourceModels and blueprints, the
		// folders the two load methods are expected to read.
		loader.rootDirectory = root.getPath();
		Files.writeString(file.toPath(), "<ecoModel id='r-1'><name>First</name><version>1</version></ecoModel>");
		Files.writeString(blueprint.toPath(), "<blueprint id='bp-1'><name>first</name></blueprint>");
		loader.loadResourceModels();
		loader.loadBlueprints();
		Files.writeString(file.toPath(), "<ecoModel id='r-1'><name>Second</name><version>2</version></ecoModel>");
		Files.writeString(blueprint.toPath(), "<blueprint id='bp-1'><name>second</name></blueprint>");
		// The second load replaces the same ids in place, leaving one blueprint named "second" and
		// one resource model named "Second".
		loader.loadResourceModels();
		loader.loadBlueprints();

		BlueprintServiceImpl blueprints = (BlueprintServiceImpl) EcoServicesManager.getInstance().getBlueprintService(DOMAIN);
		assertEquals("second", blueprints.findBlueprintById("bp-1").getName());
		assertEquals(1, blueprints.findAllBlueprintMetaData().size());

		EcoResourceModelServiceImpl service = (EcoResourceModelServiceImpl) EcoServicesManager.getInstance()
				.getEcoResourceModelService(DOMAIN);
		assertEquals(Arrays.asList("r-1"), new ArrayList(service.findAllResourceModelIds()));
		assertEquals(Arrays.asList("Second"), new ArrayList(service.findAllResourceModelNames()));
		assertEquals(1, service.findAllResourceModels().size());
		// The unclosed element makes the next load throw SAXException, and the count stays at 1.
		Files.writeString(new File(root, "roundtripResourceModels/broken.xml").toPath(), "<ecoModel id='r-2'>");
		try {
			loader.loadResourceModels();
			fail("a malformed file was loaded");
		}
		catch (SAXException e) {
			assertEquals(1, service.findAllResourceModels().size());
		}
		assertEquals(1, service.findAllResourceModelMetaData().size());
		// Only version 2 of r-1 remains, and resource models are not visible through the ordinary
		// model service.
		assertNull(service.findResourceModelByIdAndVersion("r-1", "1"));
		EcoResourceModel model = service.findResourceModelByIdAndVersion("r-1", "2");
		assertNull(EcoServicesManager.getInstance().getEcoModelService(DOMAIN).findModelById("r-1"));

		File copy = new File(root, "copy.xml");
		// Writing to a file and reading it back must give the same XML.
		service.writeResourceModelToFile(model, copy.getPath());
		assertEquals(model.toXML(), service.readResourceModelFromFile(copy.getPath()).toXML());
		service.deleteResourceModel(model);
		assertNull(service.findResourceModelById("r-1"));
	}
}
