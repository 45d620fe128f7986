package motive.ecosystem.servicemgmt;

import java.io.File;
import java.io.IOException;

import motive.ecosystem.ServiceInvocationException;

/**
 * Signs the archives the services hand out.
 */
public interface EcoSecurityService {

	/** Signs the jar file in place. */
	void signJarFile(File jarFile) throws IOException, ServiceInvocationException;
}
