/*
 * Declares the overlay operations EcoServicesManager hands out per domain: creating overlays,
 * querying their metadata, linking them to models, saving, deleting and importing. Finders return
 * whole Overlay objects, single Overlay.OverlayMetaData entries, or raw List and Collection
 * results whose element type the signatures leave open. Every method declares
 * ServiceInvocationException; the three import methods also declare SAXException and IOException.
 */
package motive.ecosystem.services;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;

/**
 * Overlays: versions, links to models, metadata, import, save and delete.
 */
public interface IOverlayService
{
	Overlay createOverlay(Overlay overlay, String versionName, String author, String comment) throws ServiceInvocationException;

	/**
	 * The metadata finders from here to findAllOverlayMetaDataByType return raw List values; ids
	 * and types are passed as plain Strings.
	 */
	List findAllDistinctMetaInfo() throws ServiceInvocationException;

	List findDistinctMetaDataByType(String overlayType) throws ServiceInvocationException;

	List findAllMetaInfoForBaseID(String baseID) throws ServiceInvocationException;

	List findAllMetaInfoByType(String overlayType) throws ServiceInvocationException;

	List getOverlayVersions(String overlayBaseID) throws ServiceInvocationException;

	List findDistinctMetaDataForModel(String modelId) throws ServiceInvocationException;

	List findDistinctMetaDataForModelFamily(String modelBaseID) throws ServiceInvocationException;

	List findDistinctMetaDataForModelFamilyByType(String modelBaseID, String overlayType) throws ServiceInvocationException;

	Overlay findOverlayForModel(String overlayID, String modelID) throws ServiceInvocationException;

	/**
	 * These two return a single Overlay.OverlayMetaData instead of a list.
	 */
	Overlay.OverlayMetaData findLatestMetaInfoByBaseID(String baseID) throws ServiceInvocationException;

	Overlay.OverlayMetaData findOverlayMetaInfoForModel(String overlayID, String ecoModelID) throws ServiceInvocationException;

	List findOverlayMetaInfoForModelFamily(String modelBaseID, String overlayType) throws ServiceInvocationException;

	List findMetaInfoByModelAndType(String ecoModelID, String overlayType) throws ServiceInvocationException;

	List findExclusiveOverlayMetaInfoForModel(String ecoModelID, String overlayType) throws ServiceInvocationException;

	List findAllOverlayMetaInfoForModel(String ecoModelID) throws ServiceInvocationException;

	List findAllOverlaysMetaDataForModel(String modelId) throws ServiceInvocationException;

	List findAllOverlayMetaData() throws ServiceInvocationException;

	Collection findAllOverlayNames() throws ServiceInvocationException;

	Collection findAllOverlayIds() throws ServiceInvocationException;

	Collection findAllOverlays() throws ServiceInvocationException;

	Collection findAllOverlaysForModel(String modelId) throws ServiceInvocationException;

	Overlay findOverlayById(String id) throws ServiceInvocationException;

	Overlay findOverlayByIdNoCacheReloading(String id) throws ServiceInvocationException;

	Collection findOverlaysByCriteria(Map criteriaMap, int returnSize, String sortParameter, boolean asc)
		throws ServiceInvocationException;

	List findAllOverlayMetaDataByModelAndType(String modelID, String overlayType) throws ServiceInvocationException;

	List findAllOverlayMetaDataByType(String overlayType) throws ServiceInvocationException;

	/**
	 * Takes a Reader but, unlike the import methods, declares no SAXException or IOException, so
	 * such failures can only come out as ServiceInvocationException or an unchecked exception.
	 */
	Overlay.OverlayMetaData findOverlayMetaInfo(Reader reader) throws ServiceInvocationException;

	/**
	 * The next version is returned as a String, matching the String version columns of EcoDbModel
	 * and EcoDbModelOverlay.
	 */
	String getOverlayNextVersion(Overlay overlay) throws ServiceInvocationException;

	void saveOverlay(Overlay overlay) throws ServiceInvocationException;

	/**
	 * The isModification flag has the name and type of the one EcoPersistenceService.save takes,
	 * where false keeps the object's own last-modified date.
	 */
	void saveOverlay(Overlay overlay, boolean isModification) throws ServiceInvocationException;

	/**
	 * The link methods take an author and comment, the same fields EcoDbRevisionHistory holds;
	 * create and replace each return an Overlay.
	 */
	Overlay createModelOverlayLink(String overlayID, String modelID, String author, String comment)
		throws ServiceInvocationException;

	Overlay replaceModelOverlayLink(String overlayID, String fromModelID, String toModelID, String author, String comment)
		throws ServiceInvocationException;

	/**
	 * Unlike the create and replace link methods, this returns nothing and adds a boolean
	 * deleteOverlayFlag.
	 */
	void deleteModelOverlayLink(String overlayID, String modelID, String author, String comment, boolean deleteOverlayFlag)
		throws ServiceInvocationException;

	/**
	 * The three family methods receive the whole Overlay and no separate name or description
	 * argument.
	 */
	void changeFamilyName(Overlay overlay) throws ServiceInvocationException;

	void changeFamilyDescription(Overlay overlay) throws ServiceInvocationException;

	void changeFamilyNameAndDescription(Overlay overlay) throws ServiceInvocationException;

	void closeOverlay(Overlay overlay) throws ServiceInvocationException;

	/**
	 * The deleteOverlay overloads add, in turn, author and comment strings and then an
	 * isDeleteForReplace flag.
	 */
	void deleteOverlay(Overlay overlay) throws ServiceInvocationException;

	void deleteOverlay(Overlay overlay, String author, String comment) throws ServiceInvocationException;

	void deleteOverlay(Overlay overlay, String author, String comment, boolean isDeleteForReplace) throws ServiceInvocationException;

	void deleteOverlaysByBaseID(String overlayBaseID) throws ServiceInvocationException;

	void deleteOverlaysForModel(String modelID) throws ServiceInvocationException;

	void deleteOverlayAndAllRelatedData(String overlayId) throws ServiceInvocationException;

	/**
	 * The import methods differ in taking a version name or an update flag with a model id; two of
	 * them take deleteExistingFlag.
	 */
	Overlay importOverlay(Reader freader, boolean deleteExistingFlag) throws ServiceInvocationException, SAXException, IOException;

	Overlay importOverlay(Reader freader, String versionName, boolean deleteExistingFlag)
		throws ServiceInvocationException, SAXException, IOException;

	Overlay importOverlayForModel(Reader freader, boolean update, String modelID)
		throws ServiceInvocationException, SAXException, IOException;
}
