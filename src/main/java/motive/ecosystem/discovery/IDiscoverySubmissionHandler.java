package motive.ecosystem.discovery;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;

/**
 * Turns a discovery submission into a blueprint.
 */
public interface IDiscoverySubmissionHandler {

	Snapshot handle(DiscoverySubmission submission) throws ServiceInvocationException;
}
