/*
 * Moves ecosystem models and overlays between XML files and the repository services that
 * EcoServicesManager provides for a domain. main turns command-line flags into instance fields
 * (domain, update flag, file-or-directory path, object id, version, action code), and
 * performAction then dispatches on the action code to one of four perform*Action methods. Imports
 * go through loadModel/loadOverlay and the services' import calls, while exports query the
 * services and write each object to a Name_Version.xml file. A separate group of directory loaders
 * reads every .xml file under a fixed subdirectory of rootDirectory through readObject and saves
 * each object into the matching service. Callers that use the setters instead of main must set the
 * fields before performAction, because each action reads them at that moment.
 */
package motive.ecosystem.baseservices.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.IPersistable;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEcoResourceModelService;
import motive.ecosystem.services.IOverlayService;
import motive.logging.Log;

import org.xml.sax.SAXException;

public class DataLoader {

	/**
	 * Base path that loadModels, loadResourceModels, loadBlueprints and loadOverlays each extend
	 * with a fixed subdirectory name.
	 */
	String rootDirectory = "";

    /**
     * Passed as the update flag to importModel/importOverlay; only the -update flag turns it on.
     */
    private boolean isUpdate = false;
    /**
     * Service domain used for every EcoServicesManager lookup in this class; -domain replaces it.
     */
    private String domain = "domain.ecosystem";
    private boolean isLoad = true;
    /**
     * Chooses between single-file mode (true, set by -file) and directory mode (false, set by
     * -dir); both export actions reject single-file mode.
     */
    private boolean isFile = true;
    /**
     * Holds the file path or the directory path, depending on isFile; -file and -dir both write
     * here, so the last of them on the command line wins.
     */
    private String fileName = null;
    /**
     * Used only by the export actions: when null, every stored object is exported, otherwise it
     * becomes the "URI" search criterion.
     */
    private String objectId = null;
    /**
     * Optional "version" criterion that is added to the export search only when an id is given as
     * well.
     */
    private String version = null;
    /**
     * Action codes that performAction switches on; setAction accepts any int, and an unknown code
     * reaches the default branch, which only logs an error.
     */
    public static final int ACTION_LOADMODEL = 100;
    public static final int ACTION_LOADOVERLAY = 200;
    public static final int ACTION_EXPORTMODEL = 300;
    public static final int ACTION_EXPORTOVERLAY = 400;

	private static final Log log = Log.getLog(DataLoader.class);

    private int action = ACTION_LOADMODEL;
    /**
     * Only the export-model branch of performAction writes this, so after other actions it keeps
     * whatever value it had before.
     */
    private int actionResult = 0; //0 success, 1 no objects found, 2 exception 
    
	public DataLoader()
	{
	}
	
	
	/**
	 * Saves every .xml file in rootDirectory/models to the model service; unlike the other
	 * directory loaders it doesn't look up or delete a stored object with the same ID first. Any
	 * exception from reading or saving a file propagates and stops the remaining files.
	 */
	public void loadModels() throws Exception{
		
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
        IEcoModelService modelService = sMgr.getEcoModelService(domain);
		
        String modelsDirPath = rootDirectory + "/models";
        File modelsDir = new File(modelsDirPath);
        if (!modelsDir.exists()){
        	System.out.println("The models directory was not found:\n  --> \"" + modelsDir.getAbsolutePath() +"\"");
        	return;
        }
        
		File[] modelFiles = modelsDir.listFiles();
		for (int i = 0; i < modelFiles.length; i++) {
			if (modelFiles[i].getAbsolutePath().endsWith(".xml")){
				EcoModel model = (EcoModel)readObject(EcoModel.class, modelFiles[i]);
				modelService.saveModel(model);
			    System.out.println(" model " + model.getName() + " added to repository");				
				
			}
		}
	}	
	
	/**
	 * Loads rootDirectory/roundtripResourceModels, replacing rather than adding. For each file, a
	 * stored resource model with the same ID is deleted before the new one is saved.
	 */
	public void loadResourceModels() throws Exception{
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IEcoResourceModelService rmService = sMgr.getEcoResourceModelService(domain);
		
		String modelsDirPath = rootDirectory + "/roundtripResourceModels";
		File modelsDir = new File(modelsDirPath);
		if (!modelsDir.exists()){
			System.out.println("there is no models directory");
			return;
		}
		File[] modelFiles = modelsDir.listFiles();
		for (int i = 0; i < modelFiles.length; i++) {
			if (modelFiles[i].getAbsolutePath().endsWith(".xml")){
				EcoResourceModel model = (EcoResourceModel)readObject(EcoResourceModel.class, modelFiles[i]);
				// The ID lookup needs the parsed object, so the file has to be read before the old
				// copy can be found and removed.
				EcoResourceModel other = rmService.findResourceModelById(model.getID());
				if (other != null) rmService.deleteResourceModel(other);				
				rmService.saveResourceModel(model);
				System.out.println("resource model " + model.getName() + " added to repository");				
			}
		}
	}	

	
	/**
	 * Same delete-then-save flow as loadResourceModels, for Snapshot blueprints under
	 * rootDirectory/blueprints.
	 */
	public void loadBlueprints() throws Exception{
		IBlueprintService service = EcoServicesManager.getInstance()
				.getBlueprintService(domain);
		String directoryPath = rootDirectory + "/blueprints";
		File directory = new File(directoryPath);
		if (!directory.exists()) {
			System.out.println("there is no blueprints directory");
			return;
		}
		File objectFiles[] = directory.listFiles();
		for (int i = 0; i < objectFiles.length; i++) {
			if (objectFiles[i].getAbsolutePath().endsWith(".xml")) {
				Snapshot blueprint = (Snapshot) readObject(Snapshot.class,
						objectFiles[i]);
				Snapshot other = service.findBlueprintById(blueprint.getID());
				if (other != null)
					service.deleteBlueprint(other);
				service.saveBlueprint(blueprint);
				System.out.println(" blueprint " + blueprint.getName()
						+ " added to repository");
			}
		}
	}
	
	
	/**
	 * Same delete-then-save flow for overlays under rootDirectory/overlays, with progress printed
	 * before and after each save.
	 */
	public void loadOverlays() throws Exception{
		
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IOverlayService overlayService = sMgr.getOverlayService(domain);

        String directoryPath = rootDirectory + "/overlays";
        File directory = new File(directoryPath);
        if (!directory.exists()){
        	System.out.println("The overlays directory was not found:\n  --> \"" + directory.getAbsolutePath() +"\"");
        	return;
        }
        
		File[] objectFiles = directory.listFiles();
		for (int i = 0; i < objectFiles.length; i++) {
			if (objectFiles[i].getAbsolutePath().endsWith(".xml")){
				Overlay overlay = (Overlay)readObject(Overlay.class, objectFiles[i]);
				Overlay other = overlayService.findOverlayById(overlay.getID());
				if (other != null) overlayService.deleteOverlay(other);
				System.out.println("---------------------------");
				System.out.println("Attempting to Save Overlay: "+overlay.getName());
				overlayService.saveOverlay(overlay);
			    System.out.println("--> Overlay " + overlay.getName() + " added to repository");				
				
			}
		}
	}	

	
	/**
	 * Builds an object reflectively: objectClass must have an accessible no-arg constructor and
	 * implement IPersistable, otherwise newInstance or the cast throws. The new instance fills
	 * itself from the file stream through init. A missing file prints a message and returns null
	 * instead of throwing.
	 */
	private IPersistable readObject(Class objectClass, File inputFile) throws Exception {
		if (!inputFile.exists()) {
			System.out.println("file doesnt exist for loading the object");
			return null;
		}
		System.out.println("loading object from file-" + inputFile.getName());
		FileInputStream fi = new FileInputStream(inputFile);
		IPersistable pi = (IPersistable)objectClass.newInstance();
		// The finally block closes the stream whether init succeeds or fails; a failure is printed
		// and then rethrown unchanged to the caller.
		try{
		pi.init(fi);			
		}catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}finally{
		   fi.close();
		}
		
		return pi;
	}
		
	
	/**
	 * Opens the file with FileReader (platform default charset) and hands the reader to the model
	 * service's importModel along with the update flag. The reader is closed in finally, and every
	 * failure propagates to the caller.
	 */
	public void loadModel(String modelFileName, boolean update) throws ServiceInvocationException,  SAXException, IOException{
		
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IEcoModelService modelService = sMgr.getEcoModelService(domain);	
		
		FileReader freader = new FileReader(modelFileName);
		try {
			modelService.importModel(freader, update);
		} finally {
			freader.close();
		}
		
	}
	
	/**
	 * Overlay counterpart of loadModel, with the same reader handling and the same propagation of
	 * failures.
	 */
	public void loadOverlay(String overlayFileName, boolean update) throws ServiceInvocationException,  SAXException, IOException{
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IOverlayService overlayService = sMgr.getOverlayService(domain);	
		
		FileReader freader = new FileReader(overlayFileName);
		try {
			overlayService.importOverlay(freader,update);
		} finally {
			freader.close();
		}
		
	}
		
    /**
     * Reads flags left to right, so later flags override earlier ones. For example, "-file a.xml
     * -dir out" ends with isFile false and fileName "out". Unknown arguments are ignored. The exit
     * status is 0 whenever performAction returns, even if an export recorded a nonzero
     * actionResult.
     */
    public static void main(String[] args) throws  Exception{
    	
    	DataLoader dl = new DataLoader();
    	
    	// With no arguments the help text is printed and nothing runs.
    	if (args == null || args.length == 0){
    		printHelp();
    		System.exit(0);

    	}
    	
    	for (int i = 0; i < args.length; i++){

    		if ("-help".equals(args[i])){
    			printHelp();
    			System.exit(0);
    		}
    		else if ("-domain".equals(args[i])){
    			// Value flags consume the next argument by advancing i. If the flag is the last
    			// argument, i passes the end, nothing is set, and the loop ends.
    			i++;
    			if (i < args.length){
    				dl.domain = args[i];
    				continue;
    			}
    		}   
    		else if ("-update".equals(args[i])){
    			dl.isUpdate = true;
    		}
    		else if ("-loadmodel".equals(args[i])){
    			dl.action = ACTION_LOADMODEL;
    		}
    		else if ("-loadoverlay".equals(args[i])){
    			dl.action = ACTION_LOADOVERLAY;
    		}
    		else if ("-file".equals(args[i])){
    			i++;
    			if (i < args.length){
    				dl.isFile = true;
    				dl.fileName = args[i];
    				continue;
    			}
    		}
    		else if ("-dir".equals(args[i])){
    			i++;
    			if (i < args.length){
    				dl.isFile = false;
    				dl.fileName = args[i];
    				continue;
    			}
    		}
    		else if ("-exportmodel".equals(args[i])) {
    			dl.action = ACTION_EXPORTMODEL;
    		}
    		else if ("-exportoverlay".equals(args[i])) {
    			dl.action = ACTION_EXPORTOVERLAY;
    		}
    		else if ("-id".equals(args[i])){
    			i++;
    			if (i < args.length){
    				dl.objectId = args[i];
    				continue;
    			}
    		}
    		else if ("-version".equals(args[i])){
    			i++;
    			if (i < args.length){
    				dl.version = args[i];
    				continue;
    			}
    		}
    	}
    	
    	// All flags are parsed before the one action runs, so flag order doesn't affect which
    	// action is chosen, only which value wins.
    	dl.performAction();
    	System.exit(0);
    }

    /**
     * In file mode a missing or empty path throws RuntimeException. Service, parse and I/O
     * failures are logged, not rethrown.
     */
    private void performLoadModelAction(){
		if (isFile){
			if (fileName == null || fileName.length() <= 0){
				throw new RuntimeException("No file specified for model import");
			}
	    	System.out.println("Loading model from file " + fileName);
			System.out.println("update = " + isUpdate);
	    	try {
				this.loadModel(fileName, isUpdate);
			} catch (ServiceInvocationException e) {
				log.error(e.getMessage());
			} catch (SAXException e) {
				log.error(e.getMessage());
			} catch (IOException e) {
				log.error(e.getMessage());
			} 			
		}
		else{
			if (fileName == null || fileName.length() <= 0){
				throw new RuntimeException("No directory specified for model import");
			}
			// In directory mode the path must exist as a directory. Each XML file is imported
			// separately, so one bad file is logged and the loop continues with the next.
			File dir = new File(fileName);
			if (!dir.isDirectory()){
				throw new RuntimeException(" the directory argument " + fileName + " is not a directory");
				
			}
			// The filter keeps only names ending in ".xml"; an empty result, or null from
			// listFiles, falls into the "No model files" branch.
			File[] fileList = dir.listFiles(new XmlFileFilter());
			if (fileList != null && fileList.length > 0){
				for (int i = 0; i < fileList.length; i++){
					System.out.println("Loading model from file " + fileList[i].getAbsolutePath());
					System.out.println("update = " + isUpdate);
					try{
						this.loadModel(fileList[i].getAbsolutePath(), isUpdate);
					} catch (ServiceInvocationException e) {
						log.error(e.getMessage());
					} catch (SAXException e) {
						log.error(e.getMessage());
					} catch (IOException e) {
						log.error(e.getMessage());
					} 
				}
			}
			else {
				log.error("No model files exist in the directory");
			}
		}		
    }

	/**
	 * Overlay version of performLoadModelAction, with the same file/directory split and per-file
	 * error logging. An empty directory is reported on stdout here rather than through the log.
	 */
	private void performLoadOverlayAction(){
		if (isFile){
			if (fileName == null || fileName.length() <= 0){
				throw new RuntimeException("No file specified for model import");
			}
	    	System.out.println("Loading overlay from file " + fileName);
	    	try {
				this.loadOverlay(fileName, isUpdate);
			} catch (ServiceInvocationException e) {
				log.error(e.getMessage());
			} catch (SAXException e) {
				log.error(e.getMessage());
			} catch (IOException e) {
				log.error(e.getMessage());
			} 			
		}
		else{
			if (fileName == null || fileName.length() <= 0){
				throw new RuntimeException("No directory specified for model import");
			}
			File dir = new File(fileName);
			if (!dir.isDirectory()){
				throw new RuntimeException(" the directory argument " + fileName + " is not a directory");
			}
			File[] fileList = dir.listFiles(new XmlFileFilter());
			if (fileList != null && fileList.length > 0){
				for (int i = 0; i < fileList.length; i++){
					System.out.println("Loading overlay from file " + fileList[i].getAbsolutePath());
					try{
						this.loadOverlay(fileList[i].getAbsolutePath(), isUpdate);
					} catch (ServiceInvocationException e) {
						log.error(e.getMessage());
					} catch (SAXException e) {
						log.error(e.getMessage());
					} catch (IOException e) {
						log.error(e.getMessage());
					} 
				}
			}
			else {
				System.out.println("No overlay xml files exist in the directory");
			}
		}		
    }
	
	/**
	 * Returns the result code that performAction stores: 1 when no models exist, 2 when the
	 * metadata listing fails, otherwise 0. Only directory mode is accepted, and the directory is
	 * created when missing. With an id, a failed criteria search is only logged and still returns
	 * 0.
	 */
	private int performExportModelAction() {
		if (!isFile){
			if (fileName == null || fileName.length() == 0){
				throw new RuntimeException("Please specify the directory to export with -dir option");
			}
			File dir = new File(fileName);
			// mkdirs creates missing parent directories too; a false result is treated as fatal
			// before any service call is made.
			if (!dir.exists()){
				boolean makig = dir.mkdirs();
				if (!makig){
					throw new RuntimeException("Failed to make the directory " + fileName);
				}
			}
			if (! dir.isDirectory()){
				throw new RuntimeException("the file specified is not a directory:" + fileName);
			}
	    	EcoServicesManager sMgr = EcoServicesManager.getInstance();
			IEcoModelService modelService = sMgr.getEcoModelService(domain);			
			// No id means a full export: each metadata entry's id is used to fetch the whole
			// model, and a failure on one model prints "Skipping Model" and moves on to the next.
			if (objectId == null){
				try{
					List modelMetaDataCollection = modelService.findAllModelMetaData();
					if (modelMetaDataCollection.size() <= 0){
						log.error("No Models were found in the db.");
						return 1;
					}
					System.out.println("Model Count: "+modelMetaDataCollection.size());
					Iterator iterator = modelMetaDataCollection.iterator();
					while (iterator.hasNext()){
						try{
							EcoModel.ModelMetaData md = (EcoModel.ModelMetaData)iterator.next();
							log.debug("got metadata object"+md.getName());
							EcoModel model = modelService.findModelById(md.getId());
							// The file name comes from name and version, so a model "Core" at
							// version "3" goes to dir/Core_3.xml. Two models with the same name
							// and version write to the same path, and the later one replaces the
							// earlier file.
							String modelFileName = dir.getAbsolutePath()
							+ File.separator
							+ model.getName()
							+ "_"
							+ model.getVersion()
							+ ".xml";
							log.debug("created modelFileName: "+modelFileName);
							System.out.println("writing Model to File: "+modelFileName);
							FileWriter fw = new FileWriter(modelFileName);
							model.write(fw);
							fw.close();
						}catch (IOException ioe){
							System.out.println("Skipping Model: "+ioe.getMessage());
						}catch (ServiceInvocationException sie){
							System.out.println("Skipping Model: "+sie.getMessage());
						}
					}
				}catch (ServiceInvocationException sie){
					log.error("ServiceInvocationException: Service Call Failed.");
					log.debug(sie);
					return 2;
				}
				return 0;
			}			
			
			// Targeted export: the id becomes the "URI" criterion and the optional version narrows
			// the search. Every model the search returns is written with the same Name_Version
			// naming.
			HashMap criteria = new HashMap();
			criteria.put("URI", objectId);
			if (version != null){
				criteria.put("version", version);
			}
	    	try {
				Collection collection = modelService.findModelsByCriteria(criteria, -1, "version", true);
				Iterator iterator = collection.iterator();
				while (iterator.hasNext()){
					EcoModel model = (EcoModel)iterator.next();
					String modelFileName = dir.getAbsolutePath()+File.separator+model.getName()+"_"+model.getVersion()+".xml";
					try{
						FileWriter fw = new FileWriter(modelFileName);
						model.write(fw);						
						fw.close();
					}catch (IOException io){
						log.error(io.getMessage());
					}
				}
			} catch (ServiceInvocationException e) {
				log.error(e.getMessage());
			}
			return 0;
		}
		else{
			throw new RuntimeException("Please specify the directory to export with -dir option");
		}		
    }
	
	/**
	 * Works the same way as performExportModelAction but returns nothing, so its failures never
	 * reach actionResult. In the full-export loop any Exception thrown for one overlay, not only
	 * service or I/O failures, is printed and that overlay is skipped.
	 */
	private void performExportOverlayAction() {
		if (!isFile){
			if (fileName == null || fileName.length() == 0){
				throw new RuntimeException("Please specify the directory to export with -dir option");
			}
			File dir = new File(fileName);
			if (!dir.exists()){
				boolean makig = dir.mkdirs();
				if (!makig){
					throw new RuntimeException("Failed to make the directory " + fileName);
				}
			}
			if (! dir.isDirectory()){
				throw new RuntimeException("the file specified is not a directory:" + fileName);
			}
	    	EcoServicesManager sMgr = EcoServicesManager.getInstance();
			IOverlayService overlayService = sMgr.getOverlayService(domain);			
			if (objectId == null){
				Collection collection;
				try {
					collection = overlayService.findAllOverlayIds();
					System.out.println("Overlay Count: "+collection.size());
				} catch (ServiceInvocationException e) {
					log.error(e.getMessage());
					return;
				}
				if (collection != null && collection.size() > 0){
					Iterator iterator = collection.iterator();
					while (iterator.hasNext()){
						try{
							// The service returns overlay ids, each cast to String and used to
							// fetch the full overlay before it is written.
							Overlay overlay = overlayService.findOverlayById((String)iterator.next());
							String overlayFileName = dir.getAbsolutePath()
							+ File.separator
							+ overlay.getName()
							+ "_"
							+ overlay.getVersion()
							+ ".xml";
							System.out.println("writing Overlay to File: "+overlayFileName);
							FileWriter fw = new FileWriter(overlayFileName);
							overlay.write(fw);	
							fw.close();
						}catch (ServiceInvocationException sie){
							System.out.println("Skipping Overlay: "+sie.getMessage());
						}catch (IOException ioe){
							System.out.println("Skipping Overlay: "+ioe.getMessage());
						}catch (Exception ex){
							System.out.println("Skipping Overlay: "+ex.getMessage());
						}
					}
				}
				else{
					log.error("No Overlays Found");
				}
				return;
			}			
			
			// Criteria search for a single overlay id, optionally narrowed by version; write
			// failures print a stack trace, and the remaining results are still written.
			HashMap criteria = new HashMap();
			criteria.put("URI", objectId);
			if (version != null){
				criteria.put("version", version);
			}
	    	try {
				Collection collection = overlayService.findOverlaysByCriteria(criteria, -1, "version", true);
				Iterator iterator = collection.iterator();
				while (iterator.hasNext()){
					Overlay overlay = (Overlay)iterator.next();
					String overlayFileName = dir.getAbsolutePath()+File.separator+overlay.getName()+"_"+overlay.getVersion()+".xml";
					try{
						FileWriter fw = new FileWriter(overlayFileName);
						overlay.write(fw);						
						fw.close();
					}catch (IOException io){
						io.printStackTrace();
					}
				}
			} catch (ServiceInvocationException e) {
				log.error(e.getMessage());
			}
			
		}
		else{
			throw new RuntimeException("Please specify the directory to export with -dir option");
		}		
    }
	
    /**
     * Runs exactly the one action selected by the action field. Load and export-overlay failures
     * surface only as exceptions or log lines; only export-model updates actionResult.
     */
    public void performAction(){
    	
    	switch (action){
    	case ACTION_LOADMODEL:
    		performLoadModelAction();
    		break;
    	case ACTION_LOADOVERLAY:
    		performLoadOverlayAction();
    		break;
    	case ACTION_EXPORTMODEL:
    		int errorCode = performExportModelAction();
    		setActionResult(errorCode);
    		break;
    	case ACTION_EXPORTOVERLAY:
    		performExportOverlayAction();
    		break;
    	default:
    		log.error("No action was specified");
    	}    	    	
    }
	
	/**
	 * Prints the supported flag combinations; printing has no effect on any field.
	 */
	public static void printHelp(){
		
		System.out.println("The following args are supported");
		System.out.println("-domain domainName");
		System.out.println("the appservices domain under which the services are run. defaults to domain.ecosystem");
		System.out.println("-update");
		System.out.println("update an existing object in the database if one exists. default is false");
		System.out.println("-loadmodel -file fileName");
		System.out.println("-loadmodel -dir  directory");
		System.out.println("-loadoverlay -file fileName");
		System.out.println("-loadoverlay -dir  directoryName");
		System.out.println("-exportmodel -id modelid -version version -dir  dirName");
		System.out.println("-exportoverlay -id overlayid -version version -dir  dirName");
		
		
	}
	
	protected void setUp() throws Exception {
	}
	
	/**
	 * Accepts a path by case-sensitive suffix on its absolute path, so "a.XML" is rejected, while
	 * a directory named "x.xml" is accepted.
	 */
	public class XmlFileFilter implements FileFilter{
		
		@Override
		public boolean accept(File pathname) {
			if (! pathname.getAbsolutePath().endsWith(".xml")){
				return false;
			}
			return true;
		}		
	}


	public int getAction() {
		return action;
	}


	public void setAction(int action) {
		this.action = action;
	}
	
    public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isFile() {
		return isFile;
	}
	/**
	 * Decides whether fileName is read as a file or as a directory when performAction runs;
	 * exports need false.
	 */
	public void setIsFile(boolean isFile) {
		this.isFile = isFile;
	}

	public int getActionResult() {
		return actionResult;
	}


	public void setActionResult(int actionResult) {
		this.actionResult = actionResult;
	}
	
}
