/*
 * Base for the service implementations: gives each one a logger, a publish domain that selects the
 * persistence service, empty lifecycle hooks and conversion of exceptions to
 * ServiceInvocationException.
 */
package motive.ecosystem.baseservices;

import java.util.Map;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoService;
import motive.logging.Log;

public abstract class EcoServiceImpl implements IEcoService 
{
	protected Log log;

	public EcoServiceImpl() 
	{
		// getClass() returns the runtime class, so each subclass logs under its own name.
		log = Log.getLog(getClass());
	}

	/**
	 * Converts an Exception into a ServiceInvocationException. A plain
	 * RuntimeException that wraps another Exception is unwrapped first.
	 * 
	 * @param e Exception to convert
	 * @return a corresponding ServiceInvocationException
	 */
	protected ServiceInvocationException toServiceInvocationException(Exception e)
	{
		if (e instanceof ServiceInvocationException)
		{
			return (ServiceInvocationException)e;
		}
		else
		{
			// unwrap known cases
			if (e.getClass() == RuntimeException.class && e.getCause() instanceof Exception && null != e.getCause()) {
				e = (Exception)e.getCause();
			}			
			return new ServiceInvocationException(e);
		}
	}

	public void close() 
	{
		
	}

	public void setInitParameters(Map configParams) 
	{
		
	}
	
	/**
	 * Null until setPublishDomain is called; every persistence lookup passes it.
	 */
	protected String appDomain = null;

	public void setPublishDomain(String domain)
	{
		this.appDomain = domain;
	}

	protected Object findByDbId(Class className, long dbId) throws ServiceInvocationException 
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		return eps.findById(className, dbId);
	}


}
