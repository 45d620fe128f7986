/*
 * Stores, finds, packages and deletes blueprint snapshots and their named attachments through the
 * persistence service of the inherited appDomain. Blueprint XML becomes a Snapshot through a
 * discovery submission handler. Zip imports split an archive into that XML plus attachments, link
 * each attachment to the new snapshot, and store the snapshot before the attachment batch.
 * Metadata queries return Object[] rows whose columns follow the fixed order of
 * formatMetaDataProperties, and several methods map those rows to SnapshotMetaData by index.
 * Export writes the same zip layout back out, and a separate path builds a jar of directives that
 * the security service then signs.
 */
package motive.ecosystem.baseservices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.activation.DataSource;

import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotAttachment;
import motive.ecosystem.discovery.DefaultDiscoverySubmissionHandler;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.DiscoverySubmission;
import motive.ecosystem.discovery.IDiscoverySubmissionHandler;
import motive.ecosystem.discovery.xml.DirectiveSetWriter;
import motive.ecosystem.persistence.hibernate.EcoHibernatePersistenceServiceImpl;
import motive.ecosystem.persistence.hibernate.util.HnPersister;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.EcoSecurityService;
import motive.ecosystem.services.IBlueprintService;
import motive.java.activation.DataHandlers;
import motive.java.activation.ManagedMemoryDataSource;
import motive.java.io.IO;
import motive.java.io.UTF8;

import org.hibernate.Hibernate;

/**
 * Each operation looks up the persistence or security service afresh from EcoServicesManager for
 * appDomain, and most failures reach callers wrapped by the inherited
 * toServiceInvocationException.
 */
public class BlueprintServiceImpl extends EcoServiceImpl implements IBlueprintService {

	/**
	 * Passes an empty map, so no handler is supplied and the default discovery handler parses the
	 * XML.
	 */
	public Snapshot createBlueprintFromXML(String blueprintXML) throws ServiceInvocationException {
		return createBlueprintFromXML(blueprintXML, new Hashtable());
	}

	/**
	 * A handler can be injected through params under the key equal to the interface's fully
	 * qualified name. A null map, a missing key or a null value all fall back to
	 * DefaultDiscoverySubmissionHandler. Nothing is persisted here, and any exception from parsing
	 * is rethrown as ServiceInvocationException.
	 */
	public Snapshot createBlueprintFromXML(String blueprintXML, Map params) throws ServiceInvocationException {
		try {
			IDiscoverySubmissionHandler handler = null;
			if (params != null) {
				handler = (IDiscoverySubmissionHandler) params.get("motive.ecosystem.discovery.IDiscoverySubmissionHandler");
			}
			if (handler == null) {
				handler = new DefaultDiscoverySubmissionHandler();
			}

			// Tagging the submission with the snapshot content type is what the handler receives
			// to know the content is a blueprint.
			DiscoverySubmission ds = new DiscoverySubmission(Snapshot.getContentType());
			ds.setContent(blueprintXML);

			return handler.handle(ds);
		}
		catch (Exception e) {
			throw toServiceInvocationException(e);
		}
	}

	/**
	 * Uses an empty map, so the default handler parses blueprint.xml, and the result is always
	 * saved together with its attachments.
	 */
	public Snapshot createBlueprintFromZipStream(DataHandler datahandler) throws ServiceInvocationException {
		return createBlueprintFromZipStream(datahandler, new Hashtable());
	}

	/**
	 * Walks the archive entries in order. The entry named exactly "blueprint.xml" is parsed into
	 * the snapshot, and every other entry becomes an attachment holding its raw bytes under the
	 * entry name. If blueprint.xml occurs more than once, each copy is parsed and the last one
	 * replaces the earlier results.
	 */
	public Snapshot createBlueprintFromZipStream(DataHandler datahandler, Map params) throws ServiceInvocationException {

		ZipInputStream zipStream = null;
		try {
			ZipEntry zipEntry = null;
			Snapshot newBlueprint = null;
			List<SnapshotAttachment> attachmentList = new ArrayList<SnapshotAttachment>();
			zipStream = new ZipInputStream(datahandler.getInputStream());
			while ((zipEntry = zipStream.getNextEntry()) != null) {
				if (zipEntry.getName().equals("blueprint.xml")) {
					// The uncloseable wrapper keeps readString from closing the shared
					// ZipInputStream, which must stay open to reach later entries. The text is
					// decoded as UTF-8.
					String xml = IO.readString(IO.unCloseableReader(UTF8.getReader(zipStream)));
					newBlueprint = createBlueprintFromXML(xml, params);
				}
				else {
					SnapshotAttachment attachment = new SnapshotAttachment();
					attachment.setName(zipEntry.getName());
					// The same wrapping applies here, so reading one attachment's bytes cannot end
					// the iteration over the remaining entries.
					attachment.setByteContent(IO.readBytes(IO.unCloseableInputStream(zipStream)));
					attachmentList.add(attachment);
				}
				// Closing the entry moves the stream to the end of the current data so that
				// getNextEntry starts cleanly.
				zipStream.closeEntry();
			}

			// Linking waits until the loop ends because blueprint.xml may come after some
			// attachments in the archive. Those earlier attachments would otherwise have no
			// snapshot to point at.
			Iterator<SnapshotAttachment> attachmentIterator = attachmentList.iterator();
			while (attachmentIterator.hasNext()) {
				SnapshotAttachment at = attachmentIterator.next();
				at.setBlueprint(newBlueprint);
			}
			// The snapshot is saved first, and then the attachments that reference it are saved in
			// one batch.
			saveBlueprint(newBlueprint);
			saveBlueprintAttachments(attachmentList);
			return newBlueprint;
		}
		catch (Exception e) {
			throw toServiceInvocationException(e);
		}
		catch (Throwable t) {
			// Errors that are not Exceptions, such as an OutOfMemoryError while buffering a large
			// entry, are reduced to their toString text so callers still receive a
			// ServiceInvocationException.
			throw toServiceInvocationException(new Exception(t.toString()));
		}
		finally {
			// Runs on both success and failure, releasing the input stream taken from the
			// DataHandler.
			IO.close(zipStream);
		}
	}

    /**
     * Performs the same unpacking and linking as the other overloads, but storage is optional.
     * With saveBlueprint false, the caller gets an unsaved snapshot whose attachments are already
     * linked. Only Exception is caught here, so Errors propagate unwrapped.
     */
    public Snapshot createBlueprintFromZipStream(DataHandler datahandler, Map params, boolean saveBlueprint)
            throws ServiceInvocationException {

        ZipInputStream zipStream = null;
        try {
            ZipEntry zipEntry = null;
            Snapshot newBlueprint = null;
            List<SnapshotAttachment> attachmentList = new ArrayList<SnapshotAttachment>();
            zipStream = new ZipInputStream(datahandler.getInputStream());
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                if (zipEntry.getName().equals("blueprint.xml")) {
                    String xml = IO.readString(IO.unCloseableReader(UTF8.getReader(zipStream)));
                    newBlueprint = createBlueprintFromXML(xml, params);
                }
                else {
                    SnapshotAttachment attachment = new SnapshotAttachment();
                    attachment.setName(zipEntry.getName());
                    attachment.setByteContent(IO.readBytes(IO.unCloseableInputStream(zipStream)));
                    attachmentList.add(attachment);
                }
                zipStream.closeEntry();
            }

            Iterator<SnapshotAttachment> attachmentIterator = attachmentList.iterator();
            while (attachmentIterator.hasNext()) {
                SnapshotAttachment at = attachmentIterator.next();
                at.setBlueprint(newBlueprint);
            }

            // Both saves are skipped together, so either nothing is stored or the snapshot and
            // then its attachments are stored.
            if (saveBlueprint) {
                saveBlueprint(newBlueprint);
                saveBlueprintAttachments(attachmentList);
            }

            return newBlueprint;
        }
        catch (Exception e) {
            throw toServiceInvocationException(e);
        }
        finally {
            IO.close(zipStream);
        }
    }


	/**
	 * Several stored versions can share one URI. Sorting by version with asc false and limiting
	 * the result to 1 returns the highest version, or null when no snapshot has that URI.
	 */
	@Override
	public Snapshot findBlueprintById(String id) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propertyMap = new HashMap();
		propertyMap.put("URI", id);
		Collection collection = eps.findAll(Snapshot.class, propertyMap, "version", false, 1);

		Snapshot blueprint = null;
		if (collection.size() > 0) {
			blueprint = (Snapshot) collection.iterator().next();
		}
		return blueprint;
	}

	/**
	 * Fetches only the five scalar columns rather than whole snapshots, ordered by name ascending.
	 */
	public List findAllBlueprintMetaData() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection idsAndNames = eps.findScalarProperties(Snapshot.class, formatMetaDataProperties(), null, ModelElement
				.getNameAttribute(), true, -1);

		List meta = new ArrayList(idsAndNames.size());
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext()) {
			// Row layout is [0] URI, [1] name, [2] creationDate, [3] classification, [4] dbId, as
			// fixed by formatMetaDataProperties. The constructor takes the name before the URI, so
			// indexes 1 and 0 appear swapped in the call. For example, the row {"u1", "Alpha", d,
			// 2, 7L} yields metadata named Alpha with id u1.
			Object[] metaData = (Object[]) iter.next();

			meta.add(new Snapshot.SnapshotMetaData((String) metaData[1], (String) metaData[0], (Date) metaData[2],
					(Integer) metaData[3], (Long) metaData[4]));
		}
		return meta;
	}

	/**
	 * Uses the same column list and index mapping, filtered on URI. Only the first row is used,
	 * and null is returned when nothing matches.
	 */
	public Snapshot.SnapshotMetaData findBlueprintMetaData(String id) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		Map map = new HashMap();
		map.put("URI", id);
		Collection idsAndNames = eps.findScalarProperties(Snapshot.class, formatMetaDataProperties(), map,
				ModelElement.getNameAttribute(), true, -1);

		Iterator itr = idsAndNames.iterator();
		Snapshot.SnapshotMetaData meta = null;
		if (itr.hasNext()) {
			Object[] metaData = (Object[]) itr.next();

			meta = new Snapshot.SnapshotMetaData((String) metaData[1], // name
					(String) metaData[0], // id
					(Date) metaData[2], // Creation date
					(Integer) metaData[3], // Classification id
					(Long) metaData[4]); // Database ID
		}
		return meta;
	}

	@Override
	public void saveBlueprint(Snapshot blueprint) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(blueprint);
	}

	/**
	 * Parses with the default handler and then persists the result.
	 */
	public Snapshot saveBlueprintFromXML(String blueprintXML) throws ServiceInvocationException {
		return saveBlueprintFromXML(blueprintXML, new Hashtable());
	}

	public Snapshot saveBlueprintFromXML(String blueprintXML, Map params) throws ServiceInvocationException {
		// Parsing happens before saving, so a parse failure leaves nothing stored.
		Snapshot newBlueprint = createBlueprintFromXML(blueprintXML, params);
		saveBlueprint(newBlueprint);
		return newBlueprint;
	}

	@Override
	public void deleteBlueprint(Snapshot blueprint) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(blueprint);
	}

	/**
	 * Deletes every attachment row whose owning blueprint has this database id. The value and type
	 * lists are index-aligned with the single positional "?" parameter, and the id is bound as a
	 * Hibernate LONG.
	 */
	private void deleteAttachements(long blueprintID) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List valueList = new ArrayList();
		List typeList = new ArrayList();
		valueList.add(new Long(blueprintID));
		typeList.add(Hibernate.LONG);
		String query = "from EcoDbBlueprintAttachment as cls where cls.blueprint.dbId = ?";
		eps.deleteUsingQuery(query, valueList, typeList);
	}

	/**
	 * A null argument is a no-op. Deletion goes by database id, not by URI.
	 */
	public void deleteBlueprint(Snapshot.SnapshotMetaData meta) throws ServiceInvocationException {
		if (meta == null) {
			return;
		}

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(Snapshot.class, meta.getDbId());
	}

	/**
	 * First resolves the URI to its metadata. When no snapshot has that URI, the metadata is null
	 * and the delegated call does nothing, so an unknown id is silently ignored.
	 */
	public void deleteBlueprint(String id) throws ServiceInvocationException {
		if (id == null) {
			return;
		}
		Snapshot.SnapshotMetaData meta = findBlueprintMetaData(id);
		deleteBlueprint(meta);
	}

	/**
	 * Writes the layout the zip import reads back: blueprint.xml as the UTF-8 XML, then one entry
	 * per attachment under its name. The attachments array must be non-null; an empty array yields
	 * an archive holding only blueprint.xml. ZipOutputStream throws ZipException on a duplicate
	 * entry name, so attachment names must be unique and none may be "blueprint.xml".
	 */
	public DataHandler getBluePrintAsZipStream(Snapshot blueprint, SnapshotAttachment[] attachments) throws ServiceInvocationException {
		DataSource ds = new ManagedMemoryDataSource(100 * 1024, DataHandlers.getMimeType("blueprint.zip"));

		ZipOutputStream zipout = null;

		try {
			zipout = new ZipOutputStream(ds.getOutputStream());

			byte[] bpBytes = blueprint.toXML().getBytes("UTF-8");

			ZipEntry entry = new ZipEntry("blueprint.xml");
			// Setting the size lets the zip stream verify that the number of bytes written matches
			// the declared length.
			entry.setSize(bpBytes.length);
			zipout.putNextEntry(entry);
			zipout.write(bpBytes, 0, bpBytes.length);

			zipout.closeEntry();

			for (int i = 0; i < attachments.length; i++) {
				SnapshotAttachment attachment = attachments[i];
				byte[] attachmentBuffer = attachment.getByteContent();
				ZipEntry attachmentEntry = new ZipEntry(attachment.getName());
				attachmentEntry.setSize(attachmentBuffer.length);
				zipout.putNextEntry(attachmentEntry);
				zipout.write(attachmentBuffer, 0, attachmentBuffer.length);
				zipout.closeEntry();
			}
		}
		catch (Exception e) {
			throw toServiceInvocationException(e);
		}
		finally {
			// Closing the zip writes its central directory. The DataHandler is built only after
			// this finally block, so readers always see a finished archive.
			IO.close(zipout);
		}

		return new DataHandler(ds);
	}

	/**
	 * A null id returns an empty list without querying. Matching follows the snapshot's model.URI
	 * path.
	 */
	public Collection findAllBlueprintsForModel(String ecoModelID) throws ServiceInvocationException {
		if (ecoModelID == null) {
			return new ArrayList();
		}
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propMap = new HashMap();
		propMap.put("model.URI", ecoModelID);
		return eps.findAll(Snapshot.class, propMap);
	}

	/**
	 * A family is every model sharing one baseURI, ordered by snapshot name. The HQL returns
	 * persistence-layer rows, which the Hibernate helper converts into Snapshot objects. That
	 * conversion is skipped when the list is empty.
	 */
	public Collection findAllBlueprintsForModelFamily(String instanceBaseID) throws ServiceInvocationException {
		if (instanceBaseID == null) {
			return new ArrayList();
		}
		String query = "select cls from EcoDbBlueprint as cls where cls.model.baseURI = :instanceBaseID order by cls."
				+ ModelElement.getNameAttribute();
		HashMap map = new HashMap();
		map.put("instanceBaseID", instanceBaseID);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		if (list.size() != 0) {
			HnPersister persister = EcoHibernatePersistenceServiceImpl.getHelperClass(Snapshot.class);
			list = persister.convertToIPersistableObjects(Snapshot.class, list);
		}
		return list;
	}

	/**
	 * Same query-then-convert pattern as the family lookup, filtered on externalCaseId with no
	 * ordering clause. A null id yields an empty list.
	 */
	public Collection findAllBlueprintsForExternalCaseId(String externalCaseId) throws ServiceInvocationException {
		if (externalCaseId == null) {
			return new ArrayList();
		}
		String query = "select cls from EcoDbBlueprint as cls where cls.externalCaseId = :externalCaseId";
		HashMap map = new HashMap();
		map.put("externalCaseId", externalCaseId);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		if (list.size() != 0) {
			HnPersister persister = EcoHibernatePersistenceServiceImpl.getHelperClass(Snapshot.class);
			list = persister.convertToIPersistableObjects(Snapshot.class, list);
		}
		return list;
	}

	/**
	 * A null id returns 0 without querying. The count arrives as a Number, whose exact type
	 * depends on Hibernate, so it is read through intValue and autoboxed. An empty result also
	 * gives 0.
	 */
	@Override
	public Integer findBlueprintsCountForModel(String modelID) throws ServiceInvocationException {
		if (modelID == null) {
			return new Integer(0);
		}
		String query = "select count (*) from EcoDbBlueprint as cls where cls.model.URI = :modelID";
		Map map = new HashMap();
		map.put("modelID", modelID);

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);

		if (list.size() != 0) {
			Number count = (Number) list.iterator().next();
			return count.intValue();
		}
		return new Integer(0);
	}

	@Override
	public Integer findBlueprintsCountForModelFamily(String modelBaseID) throws ServiceInvocationException {
		if (modelBaseID == null) {
			return new Integer(0);
		}
		// Same counting logic as for a single model, matched on model.baseURI so every model in
		// the family is counted.
		String query = "select count (*) from EcoDbBlueprint as cls where cls.model.baseURI = :modelBaseID";
		HashMap map = new HashMap();
		map.put("modelBaseID", modelBaseID);

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);

		if (list.size() != 0) {
			Number count = (Number) list.iterator().next();
			return count.intValue();
		}
		return new Integer(0);
	}

	/**
	 * The HQL selects the same five columns in the same order as formatMetaDataProperties, so the
	 * index mapping below matches the other metadata methods. Any change to the select order must
	 * be mirrored there.
	 */
	public List findAllBlueprintsMetaDataByModelBaseID(String modelBaseID) throws ServiceInvocationException {
		if (modelBaseID == null) {
			return new ArrayList();
		}
		String query = "select cls.URI, " + "cls." + ModelElement.getNameAttribute() + ", " + "cls."
				+ "creationDate" + ", " + "cls." + "classification" + ", "
				+ "cls.dbId" + " from EcoDbBlueprint as cls" + " where cls.model."
				+ "baseURI" + " = :modelBaseID" + " order by cls." + ModelElement.getNameAttribute();

		Map map = new HashMap();
		map.put("modelBaseID", modelBaseID);

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);

		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			Object[] metaData = (Object[]) iter.next();

			meta.add(new Snapshot.SnapshotMetaData((String) metaData[1], (String) metaData[0], (Date) metaData[2],
					(Integer) metaData[3], (Long) metaData[4]));
		}
		return meta;

	}

	/**
	 * Both criteria must match. The lookup uses modelInstance.URI, not model.URI as the other
	 * model lookups do.
	 */
	public Collection findBlueprintsByClassification(String ecoModelInstanceID, int classificationId)
			throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		HashMap propMap = new HashMap();
		propMap.put("modelInstance.URI", ecoModelInstanceID);
		propMap.put("classification", new Integer(classificationId));
		return eps.findAll(Snapshot.class, propMap);
	}

	public Snapshot findLatestBlueprintForModel(String ecoModelID) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propMap = new HashMap();
		propMap.put("model.URI", ecoModelID);
		// Sorting on lastModifiedDate with asc false and limiting to 1 yields the most recently
		// modified snapshot, or null when the model has none.
		Collection ret = eps.findAll(Snapshot.class, propMap, "lastModifiedDate", false, 1);
		if (ret != null && ret.size() > 0) {
			return (Snapshot) ret.iterator().next();
		}
		return null;
	}

	/**
	 * Joins each blueprint to its model by URI and keeps blueprints whose creationDate is at least
	 * the latest creationDate for the same case and model. If two blueprints share that latest
	 * timestamp, both match and the first one after conversion is returned. A null externalCaseId
	 * returns null without querying.
	 */
	public Snapshot findLatestBlueprintForExternalCaseId(String modelId, String externalCaseId)
			throws ServiceInvocationException {
		if (externalCaseId == null) {
			return null;
		}
		String query = "SELECT eb FROM EcoDbBlueprint as eb, EcoDbModel mi WHERE eb.externalCaseId = :externalCaseId "
				+ "AND mi.URI = :modelId "
				+ "AND eb.model.URI = mi.URI "
				+ "AND eb.creationDate >= (SELECT MAX(eb2.creationDate) FROM EcoDbBlueprint as eb2 "
				+ "WHERE eb2.externalCaseId = eb.externalCaseId AND eb2.model.dbId = eb.model.dbId)";
		
		
		HashMap map = new HashMap();
		map.put("externalCaseId", externalCaseId);
		map.put("modelId", modelId);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		if (list.size() != 0) {
			HnPersister persister = EcoHibernatePersistenceServiceImpl.getHelperClass(Snapshot.class);
			list = persister.convertToIPersistableObjects(Snapshot.class, list);
			return (Snapshot) list.iterator().next();
		}
		return null;
	}

	public void saveDirectiveSet(IDirectiveSet ds) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// The cast requires the concrete DirectiveSet class; any other IDirectiveSet
		// implementation causes a ClassCastException.
		eps.save((DirectiveSet) ds);
	}

	/**
	 * this fuction will create a signed dar file at the location given by the path
	 * 
	 * @param directive
	 *            the directive to use to create the dar
	 * @param darFilePath
	 *            file where the dar should be stored.
	 * @throws IOException
	 *             io errors
	 * @throws ServiceInvocationException
	 *             if the signed jar could not be created
	 */
	public void createDirectivesDarFile(IDirectiveSet directive, String darFilePath) throws IOException, ServiceInvocationException {
		// The directive set is serialized to XML in memory first, so a writer failure happens
		// before any file is created.
		StringWriter sw = new StringWriter();
		DirectiveSetWriter out = DirectiveSetWriter.newInstance();
		out.write(sw, directive);

		File darFile = new File(darFilePath);
		// Creates the file or truncates an existing one at that path.
		FileOutputStream fs = new FileOutputStream(darFile);

		StringBuffer sb = new StringBuffer();
		// write manifest entry
		sb.append("Manifest-Version: 1.0").append("\n");
		// The manifest is written as an ordinary first entry named META-INF/MANIFEST.MF rather
		// than passed to the JarOutputStream constructor.
		JarOutputStream jStream = new JarOutputStream(fs);

		JarEntry manifestEntry = new JarEntry("META-INF/MANIFEST.MF");
		jStream.putNextEntry(manifestEntry);
		// getBytes without a charset uses the platform default encoding, and the same holds for
		// the two later entries.
		jStream.write(sb.toString().getBytes());
		jStream.closeEntry();

		// write properties entry
		sb = new StringBuffer();
		// The dependent-scripts value is space-separated, starting with shared.dar and followed by
		// each required datasource's dar file name. For example, datasources a.dar and b.dar give
		// "dependent-scripts=shared.dar a.dar b.dar".
		sb.append("motive-manifest-version=1.1").append("\n");
		sb.append("script-type=classic-java").append("\n");
		sb.append("script-main=InstrumentationExecutiveDarInvoker.js").append("\n");
		sb.append("dependent-scripts=shared.dar");

		Collection datasources = directive.getRequiredDatasources();
		Iterator it = datasources.iterator();
		while (it.hasNext()) {
			motive.ecosystem.DataSource ds = (motive.ecosystem.DataSource) it.next();
			sb.append(" " + ds.getDarFilename());
		}
		sb.append("\n");
		JarEntry motiveManifestEntry = new JarEntry("MOTIVE-META-INF/manifest.properties");
		jStream.putNextEntry(motiveManifestEntry);
		jStream.write(sb.toString().getBytes());
		jStream.closeEntry();

		JarEntry jarEntry = new JarEntry("DiscoverySet.xml");
		jStream.putNextEntry(jarEntry);
		jStream.write(sw.getBuffer().toString().getBytes());
		jStream.closeEntry();
		// Both streams are closed before signing, so the signer works on a complete archive on
		// disk.
		jStream.close();
		fs.close();

		if(!darFile.exists())
			throw new IOException("failed to create dar file "+darFilePath);
		
		// Signing is the last step; any failure is reported by the security service after the
		// unsigned file already exists.
		EcoSecurityService ss = EcoServicesManager.getInstance().getSecurityService(appDomain);
		ss.signJarFile(darFile);
	}

	/**
	 * Copies the stored byte content onto the given attachment, matched by database id. When no
	 * stored attachment is found, the argument is left unchanged. Persistence errors are printed
	 * and swallowed, so callers cannot tell a failure from a missing record.
	 */
	public void loadBlueprintAttachmentPayload(SnapshotAttachment attach) {
		try {
			EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
			SnapshotAttachment other = (SnapshotAttachment) eps.findById(SnapshotAttachment.class, attach.getDbId());
			if (other != null) {
				attach.setByteContent(other.getByteContent());
			}
		}
		catch (ServiceInvocationException e) {
			e.printStackTrace();
		}
	}

	public Collection findBlueprintsByCriteria(Map criteriaMap, int returnSize, String sortParameter, boolean asc)
			throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// The argument order is rearranged for the persistence call, which takes the sort field
		// and direction before the result limit.
		return eps.findAll(Snapshot.class, criteriaMap, sortParameter, asc, returnSize);
	}

	public Collection findBlueprintPropertiesByCriteria(List scalarProperties, Map criteriaMap, int returnSize,
			String sortParameter, boolean asc) throws ServiceInvocationException {

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Each returned element holds the requested properties in the order given by
		// scalarProperties.
		return eps.findScalarProperties(Snapshot.class, scalarProperties, criteriaMap, sortParameter, asc, returnSize);
	}

	public void saveBlueprintAttachments(List attachments) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Sends the whole list in one batch call. The zip import relies on this after linking
		// every attachment to its snapshot.
		eps.batchProcess(attachments, null);
	}

	/**
	 * Returns lightweight rows without payload bytes, filtered by the owning blueprint's URI and
	 * ordered by name. Row indexes follow the scalarProperties order: [0] dbId, [1] name, [2]
	 * description.
	 */
	public List findAllBlueprintAttachmentMetaData(String blueprintId) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("dbId");
		scalarProperties.add("name");
		scalarProperties.add("description");

		HashMap propMap = new HashMap();
		propMap.put("blueprint.URI", blueprintId);
		Collection scalarVals = eps.findScalarProperties(SnapshotAttachment.class, scalarProperties, propMap, ModelElement
				.getNameAttribute(), true, -1);

		List meta = new ArrayList(scalarVals.size());
		Iterator iter = scalarVals.iterator();
		while (iter.hasNext()) {
			Object[] metaData = (Object[]) iter.next();

			SnapshotAttachment.BlueprintAttachmentMetaData md = new SnapshotAttachment.BlueprintAttachmentMetaData();
			md.setDbId((Long) metaData[0]);
			md.setName((String) metaData[1]);
			md.setDescription((String) metaData[2]);
			meta.add(md);
		}
		return meta;
	}

	public Collection findAllBlueprintAttachments(String blueprintId) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propMap = new HashMap();
		propMap.put("blueprint.URI", blueprintId);
		return eps.findAll(SnapshotAttachment.class, propMap, ModelElement.getNameAttribute(), true, -1);
	}

	public SnapshotAttachment findBlueprintAttachmentByName(String blueprintId, String name) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propMap = new HashMap();
		propMap.put("blueprint.URI", blueprintId);
		propMap.put("name", name);
		// With a limit of 1, only one attachment is returned even if several share the name under
		// this blueprint.
		Collection attachments = eps.findAll(SnapshotAttachment.class, propMap, ModelElement.getNameAttribute(), true, 1);
		if (attachments.size() > 0) {
			return (SnapshotAttachment) attachments.iterator().next();
		}
		return null;
	}

	public SnapshotAttachment findBlueprintAttachmentByDbId(long attachmentDbId) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		return (SnapshotAttachment) eps.findById(SnapshotAttachment.class, attachmentDbId);
	}

	public Snapshot findBlueprintByDbId(long id) throws ServiceInvocationException {
		// Delegates to the inherited generic lookup by database id.
		return (Snapshot) super.findByDbId(Snapshot.class, id);
	}

	/**
	 * Builds a new list on each call. This column order is what every index-based SnapshotMetaData
	 * mapping in this class assumes.
	 */
	private ArrayList formatMetaDataProperties() {
		ArrayList scalarProperties = new ArrayList();

		scalarProperties.add("URI");
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("creationDate");
		scalarProperties.add("classification");
		scalarProperties.add("dbId");

		return scalarProperties;
	}

}
