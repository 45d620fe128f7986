package motive.ecosystem.baseservices.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

import motive.ecosystem.Capability;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.javascript.functions.SharedFunctiontoCapability;
import motive.ecosystem.xml.EcoGlossaryWriter;

/**
 * Writes one shared-function XML file per capability.
 */
public class SharedFunctionFromCapabilityGenerator {

	/**
	 * Writes out a sharedFunctionSet for each capability.
	 * Files are written to the output directory, and files are of the format
	 * [CapName]_SharedFunctions.xml.
	 * @param directory the directory to write files into
	 * @throws IOException
	 */
	public void writeAllFunctions(File directory) throws IOException{
		Capability[] capabilities = 
			EcoServiceFacade.getInstance().findAllCapabilities();
		for (int i = 0; i < capabilities.length; i++) {
			Capability capability = capabilities[i];
			//no need to generate functions for Default Capability
			if (capability.getName().equals("Default")) continue;
			writeSharedFunctionsForCapability(directory, capability);
		}
		
	}

	
	/**
	 * Write out a single shared function for the capability.
	 * 
	 * This method allows you to pass in only the name of the capability
	 * you want, rather than a whole capability object.  This works for
	 * the short capability names first, and full urls second.  This allows
	 * you to call this as:
	 * {@code writeSharedFunctionsForCapability(tmpDir, "MyCap");}
	 * 
	 * along with
	 * {@code writeSharedFunctionsForCapability(tmpDir, "http://host.example/contexts/Default/myCap");}
	 * 
	 * in tests, or for any other program that wants to get it done.
	 * 
	 * @param directory - the directory to write the file into
	 * @param capabilityName the name of the capability to write out
	 * @return false if the capability does not exist, true if it does
	 * @throws IOException
	 */
	public boolean writeSharedFunctionsForCapability(File directory, 
			String capabilityName) throws IOException{
		Capability cap = EcoServiceFacade.getInstance().findCapabilityByKey(capabilityName);
		if (cap ==null)
		{
			cap = EcoServiceFacade.getInstance().findCapabilityByKey("http://www.motive.com/contexts/Default/"+capabilityName);
            if (cap == null) return false;
		}
		return writeSharedFunctionsForCapability(directory, cap);
		
	}
	
	public boolean writeSharedFunctionsForCapability(File directory, 
			Capability cap) throws IOException{
		
		Collection<SharedFunction> sharedFunctions = 
			SharedFunctiontoCapability.getCapabilityAsFunctions(cap);
		// The file name is formatCapAsNamespace(name) + "_SharedFunctions.xml". An existing file
		// is overwritten.
		File targetFile = new File(directory, SharedFunctiontoCapability.formatCapAsNamespace(cap.getName())+"_SharedFunctions.xml");
		System.out.println("Generating " + targetFile.getName());		
		FileWriter writer = new FileWriter(targetFile);
		BufferedWriter buff = new BufferedWriter(writer);
		EcoGlossaryWriter glossaryWriter = EcoGlossaryWriter.newInstance();
		glossaryWriter.setPrettyPrint(true);
		try {
			glossaryWriter.write(buff, sharedFunctions);
		} finally {
			buff.close();
			writer.close();
		}
		// Always true here. false comes only from the name overload.
		return true;
	}  

	
	public static void usage(){
		System.out.println();
		
		System.out.println("The following options are supported:");
		System.out.println();
		System.out.println("-capability capabilityName");
		System.out.println("\tUse this to only generate functions for a single capability - otherwise all capabilities are processed");
		System.out.println("-dir directoryName");
		System.out.println("\toutput the resulting sharedFunctions into the specified directory - otherwise .\\sharedFunctions is used.");
		
	}
	/**
	 * Generates the Shared Function set for capabilities.  Each
	 * capability's functions will be written to a separate file.
	 *   
	 * @param args -dir indicates the output directory
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {
		try{
			// Arguments are option/value pairs, so an odd count prints usage and exits with status
			// 0.
			if (args.length%2 != 0) {
				usage();
				System.exit(0);
			}
			
			String capability = null;
			String directory = null;
			
			for (int i = 0; i < args.length; i++) {
				String argument = args[i];
				// Values are skipped here and are read as args[i+1] by their option.
				if (!argument.startsWith("-")) continue;
				// Options are accepted only at positions 0 and 2, which allows at most two
				// options.
				if (i != 0 && i != 2 || args.length < i+1) {
					usage();
					System.exit(0);
				}
				if (argument.equals("-capability")) {
					capability = args[i+1];
				} else if (argument.equals("-dir")) {
					directory = args[i+1];
				} else {
					usage();
					System.exit(0);
				}
			} 
	
			File targetDirectory = null;
			if (directory != null){
				targetDirectory = new File(directory);
				// A missing directory fails this check before the isDirectory test.
				if(!targetDirectory.canWrite()){
					throw new IllegalArgumentException(
					"Directory passed in must be writable");
				}
				if(!targetDirectory.isDirectory()){
					throw new IllegalArgumentException(
						"Directory value must be a directory");
				}
			}
			else{
				// Relative to the working directory. Only this one level is created.
				targetDirectory = new File("GeneratedFunctions");
				if (!targetDirectory.exists()) {
					targetDirectory.mkdir();
				}
			}
			System.out.println("Output Directory is "+ targetDirectory.getAbsolutePath());
			System.out.println("");
			// With no capability given, or an empty one, every capability except "Default" is
			// written.
			if (capability == null || capability.length() ==0) {
				new SharedFunctionFromCapabilityGenerator().
					writeAllFunctions(targetDirectory);
			} else {
				if (!new SharedFunctionFromCapabilityGenerator().
						writeSharedFunctionsForCapability(targetDirectory, capability))
					throw new IllegalArgumentException("Capability not found: " + capability);
				
			}
			
			
		}
		catch (Exception e) {
			// A failure is printed and ends the run with status 1.
			e.printStackTrace();
			System.exit(1);
		}
		finally{
			// Exit status is 0 when the run ends without an exception.
			System.exit(0);
		}
	}

}
