/*
 * A plain bean for one revision entry; through EcoBase and EcoPersistent it also carries a creator
 * id, db id, Hibernate version and creation and last-modified dates, and a new entry starts with
 * db id EcoBase.NEW_OBJECT_ID.
 */
package motive.ecosystem.persistence.obj;

/**
 * One revision entry of a model or overlay version; creationDate is when it was written.
 */
public class EcoDbRevisionHistory extends EcoBase {

	/**
	 * modelURI and modelBaseURI mirror the URI and baseURI columns of EcoDbModel.
	 */
	private String modelURI;
	private String modelBaseURI;
	private String associatedModelURI;
	private String modelVersion;
	private String versionName;
	private String comment;
	/**
	 * A free string kept separately from the inherited creatorId; nothing here ties the two
	 * together.
	 */
	private String author;

	public String getModelURI() {
		return modelURI;
	}

	public void setModelURI(String modelURI) {
		this.modelURI = modelURI;
	}

	public String getModelBaseURI() {
		return modelBaseURI;
	}

	public void setModelBaseURI(String modelBaseURI) {
		this.modelBaseURI = modelBaseURI;
	}

	public String getAssociatedModelURI() {
		return associatedModelURI;
	}

	public void setAssociatedModelURI(String associatedModelURI) {
		this.associatedModelURI = associatedModelURI;
	}

	public String getModelVersion() {
		return modelVersion;
	}

	public void setModelVersion(String modelVersion) {
		this.modelVersion = modelVersion;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
