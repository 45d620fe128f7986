package motive.ecosystem.discovery;

/**
 * A document submitted for discovery, with the content type that says how to read it.
 */
public class DiscoverySubmission {

	private final String contentType;
	private String content;

	public DiscoverySubmission(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
