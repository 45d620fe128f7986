/*
 * Parses a submission's content as a blueprint document into a new Snapshot. The submission's
 * content type is not looked at here.
 */
package motive.ecosystem.discovery;

import java.io.IOException;
import java.io.StringReader;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;

import org.xml.sax.SAXException;

/**
 * Builds a blueprint from a submission holding a blueprint document (content type
 * Snapshot.getContentType()).
 */
public class DefaultDiscoverySubmissionHandler implements IDiscoverySubmissionHandler {

	public Snapshot handle(DiscoverySubmission submission) throws ServiceInvocationException {
		Snapshot blueprint = new Snapshot();
		try {
			blueprint.init(new StringReader(submission.getContent()));
		}
		catch (SAXException | IOException e) {
			// Parse errors and read errors are both wrapped with their cause kept, so callers
			// handle one exception type.
			throw new ServiceInvocationException("The submission is not a blueprint document", e);
		}
		return blueprint;
	}
}
