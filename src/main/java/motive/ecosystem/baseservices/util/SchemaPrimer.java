/*
 * Command-line step that points Hibernate at a given Oracle database and then loads glossary data.
 * It keeps an untouched copy of hibernate.properties as hibernate.properties.orig and rebuilds
 * hibernate.properties from that copy with direct JDBC connection settings. Only after that does
 * it run JarGlossaryLoader.
 */
package motive.ecosystem.baseservices.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SchemaPrimer {
	public static void main(String[] args) throws Exception{

		// args contain: db_user db_password hostname sid port
	    if (args.length < 5) {
	    	System.out.println("Missing parameters. Expecting in order: username, password, hostname, service, port.");
	    	System.exit(1);
	    }
		String db_user= args[0];
		String db_password= args[1];
		String hostname = args[2];
		String sid = args[3];
		String port = args[4];
		String delimiter = ":";
		// The delimiter is read only when exactly six arguments are given. It goes between the
		// port and the service in the URL.
		if (args.length == 6) {
			delimiter = args[5];
		}
		
		try{
			// Both paths are relative to the working directory.
			File origHiberFile = new File("../classes/hibernate.properties.orig");
			File finalHiberFile = new File("../classes/hibernate.properties");
			// The backup is made only once, so every later run starts from the first saved
			// properties, not from a previous run's output.
			if (!origHiberFile.exists()) {
				fileCopy(finalHiberFile, origHiberFile);
			}
			finalHiberFile.delete();
			Properties hibernprops = new Properties();
			FileInputStream is = new FileInputStream(origHiberFile);
		      
			hibernprops.load(is);
			is.close();
		    hibernprops.remove("hibernate.connection.datasource");
		    hibernprops.remove("hibernate.transaction.factory_class");
		    hibernprops.setProperty("hibernate.connection.username", db_user);
		    hibernprops.setProperty("hibernate.connection.password", db_password);
		    // For example, host db1, port 1521, service ORCL and the default ":" give
		    // jdbc:oracle:thin:@db1:1521:ORCL; a "/" delimiter gives
		    // jdbc:oracle:thin:@db1:1521/ORCL.
		    String connectionURL = "jdbc:oracle:thin:@" + hostname + ":" + port + delimiter + sid;
		    System.out.println("Database connection URL: "+ connectionURL);
		    hibernprops.setProperty("hibernate.connection.url", connectionURL);
		    hibernprops.setProperty("hibernate.connection.provider_class", "org.hibernate.connection.DriverManagerConnectionProvider");
		    FileOutputStream os = new FileOutputStream(finalHiberFile);
		    hibernprops.store(os,null);
			os.close();
		}catch(Exception ex){
			// A failure here is only printed, and the glossary load below still runs.
			System.out.println("Problems while setting hibernate.properties file");
			ex.printStackTrace();
		}        

		System.out.println("Hibernate properties/configurations set, now loading glossary...");
		try{
			JarGlossaryLoader jgl = new JarGlossaryLoader();
			jgl.loadGlossaryData();
		}catch(Exception ex){
			System.out.println("Problems while loading glossary");
			ex.printStackTrace();
		}
		// The exit status is 0 even when either step failed.
		System.exit(0);
	}
	
	public static void fileCopy(File srcFile, File dtFile) throws Exception{
        InputStream in = new FileInputStream(srcFile);
	    OutputStream out = new FileOutputStream(dtFile); 
	      
	    // Transfer bytes from in to out
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at the end of the source, which ends the loop. Each pass writes only the
	    // len bytes actually read.
	    while ((len = in.read(buf)) > 0) {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
}
