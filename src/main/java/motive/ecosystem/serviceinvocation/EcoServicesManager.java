/*
 * One process-wide instance hands out a service per domain and interface. Each getter passes its
 * interface and an implementation constructor to get, which builds the service on the first
 * request for that pair, gives an IEcoService its domain, and returns the kept object on every
 * later request. Different domains get separate instances of the same class.
 */
package motive.ecosystem.serviceinvocation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import motive.ecosystem.baseservices.BlueprintServiceImpl;
import motive.ecosystem.baseservices.EcoModelServiceImpl;
import motive.ecosystem.baseservices.EcoResourceModelServiceImpl;
import motive.ecosystem.baseservices.EvaluatedModelServiceImpl;
import motive.ecosystem.baseservices.OverlayServiceImpl;
import motive.ecosystem.baseservices.RevisionHistoryServiceImpl;
import motive.ecosystem.baseservices.StencilServiceImpl;
import motive.ecosystem.persistence.hibernate.EcoHibernatePersistenceServiceImpl;
import motive.ecosystem.servicemgmt.EcoCacheService;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.servicemgmt.EcoSecurityService;
import motive.ecosystem.servicemgmt.InMemoryEcoCacheService;
import motive.ecosystem.servicemgmt.JarSignerSecurityService;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEcoResourceModelService;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.services.IRevisionHistoryService;
import motive.ecosystem.services.IStencilService;

/**
 * Hands out the services of a domain. Each service is created once per domain, published in that
 * domain and then shared by every caller.
 */
public class EcoServicesManager
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final EcoServicesManager instance = new EcoServicesManager();

	// "domain|service interface" -> service
	private final Map<String, Object> services = new HashMap<String, Object>();

	private EcoServicesManager()
	{
	}

	public static EcoServicesManager getInstance()
	{
		return instance;
	}

	public EcoPersistenceService getPersistenceService(String domain)
	{
		return get(domain, EcoPersistenceService.class, EcoHibernatePersistenceServiceImpl::new);
	}

	public EcoCacheService getCacheService(String domain)
	{
		return get(domain, EcoCacheService.class, InMemoryEcoCacheService::new);
	}

	public EcoSecurityService getSecurityService(String domain)
	{
		// The implementation reads its keystore properties on every signing, so they can be set
		// after this service is created.
		return get(domain, EcoSecurityService.class, JarSignerSecurityService::new);
	}

	public IStencilService getStencilService(String domain)
	{
		return get(domain, IStencilService.class, StencilServiceImpl::new);
	}

	public IEcoModelService getEcoModelService(String domain)
	{
		return get(domain, IEcoModelService.class, EcoModelServiceImpl::new);
	}

	public IEcoResourceModelService getEcoResourceModelService(String domain)
	{
		return get(domain, IEcoResourceModelService.class, EcoResourceModelServiceImpl::new);
	}

	public IOverlayService getOverlayService(String domain)
	{
		return get(domain, IOverlayService.class, OverlayServiceImpl::new);
	}

	public IBlueprintService getBlueprintService(String domain)
	{
		return get(domain, IBlueprintService.class, BlueprintServiceImpl::new);
	}

	public IRevisionHistoryService getRevisionHistoryService(String domain)
	{
		return get(domain, IRevisionHistoryService.class, RevisionHistoryServiceImpl::new);
	}

	public IEvaluatedModelService getEvaluatedModelService(String domain)
	{
		return get(domain, IEvaluatedModelService.class, EvaluatedModelServiceImpl::new);
	}

	/**
	 * Returns the domain's service of this type, creating and publishing it on first use.
	 */
	private synchronized <T> T get(String domain, Class<T> type, Supplier<? extends T> factory)
	{
		// For domain "sales" and EcoPersistenceService the key is
		// "sales|motive.ecosystem.servicemgmt.EcoPersistenceService"; the full class name keeps
		// interfaces of the same simple name apart, and a null domain is concatenated as "null".
		String key = domain + "|" + type.getName();
		Object service = services.get(key);
		if (service == null)
		{
			// The factory runs while the lock is held, so two threads asking for the same pair at
			// once still create only one instance.
			service = factory.get();
			// The domain is set before the service is stored, so no caller can receive it without
			// its domain.
			if (service instanceof IEcoService)
			{
				((IEcoService) service).setPublishDomain(domain);
			}
			services.put(key, service);
		}
		// The cast cannot fail: the key contains the type's name, and each getter pairs that type
		// with a constructor of it.
		return type.cast(service);
	}
}
