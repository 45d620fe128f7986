package motive.ecosystem;

import java.io.IOException;
import java.util.Collection;

import motive.ecosystem.baseservices.CapabilityServiceImpl;

/**
 * Capability lookups for the command-line tools, over a CapabilityServiceImpl in the
 * "domain.ecosystem" domain. A ServiceInvocationException is thrown on as an IOException.
 */
public class EcoServiceFacade {

	private static final EcoServiceFacade instance = new EcoServiceFacade();

	private final CapabilityServiceImpl capabilityService = new CapabilityServiceImpl();

	private EcoServiceFacade() {
		capabilityService.setPublishDomain("domain.ecosystem");
	}

	public static EcoServiceFacade getInstance() {
		return instance;
	}

	public Capability[] findAllCapabilities() throws IOException {
		try {
			Collection capabilities = capabilityService.findAllCapabilitys();
			return (Capability[]) capabilities.toArray(new Capability[capabilities.size()]);
		}
		catch (ServiceInvocationException e) {
			throw new IOException(e);
		}
	}

	/** The capability of that key, or null. */
	public Capability findCapabilityByKey(String key) throws IOException {
		try {
			return capabilityService.findCapabilityByKey(key);
		}
		catch (ServiceInvocationException e) {
			throw new IOException(e);
		}
	}
}
