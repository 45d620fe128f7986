package motive.ecosystem.services;

/**
 * A service published in one domain.
 */
public interface IEcoService
{
	/**
	 * Sets the domain whose persistence service this service uses.
	 */
	void setPublishDomain(String domain);
}
