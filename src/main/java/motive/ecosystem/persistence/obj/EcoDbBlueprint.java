package motive.ecosystem.persistence.obj;

import java.util.HashSet;
import java.util.Set;

/**
 * A stored blueprint (a Snapshot) of a model version: xmlContent is its document.
 */
public class EcoDbBlueprint extends EcoBase {

	private String URI;
	private String name;
	private String description;
	private String version;
	private Integer classification;
	private String externalCaseId;
	private String secondaryCaseId;
	private String xmlContent;
	private EcoDbModel model;
	private EcoDbModel modelInstance;
	private Set attachments = new HashSet();

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Integer getClassification() {
		return classification;
	}

	public void setClassification(Integer classification) {
		this.classification = classification;
	}

	public String getExternalCaseId() {
		return externalCaseId;
	}

	public void setExternalCaseId(String externalCaseId) {
		this.externalCaseId = externalCaseId;
	}

	public String getSecondaryCaseId() {
		return secondaryCaseId;
	}

	public void setSecondaryCaseId(String secondaryCaseId) {
		this.secondaryCaseId = secondaryCaseId;
	}

	public String getXmlContent() {
		return xmlContent;
	}

	public void setXmlContent(String xmlContent) {
		this.xmlContent = xmlContent;
	}

	/** The model version this blueprint is of. */
	public EcoDbModel getModel() {
		return model;
	}

	public void setModel(EcoDbModel model) {
		this.model = model;
	}

	/** The model again, read from the same column: the name the classification criteria use. */
	public EcoDbModel getModelInstance() {
		return modelInstance;
	}

	public void setModelInstance(EcoDbModel modelInstance) {
		this.modelInstance = modelInstance;
	}

	/** The blueprint's attachments; mapped so that deleting a blueprint deletes them too. */
	public Set getAttachments() {
		return attachments;
	}

	public void setAttachments(Set attachments) {
		this.attachments = attachments;
	}
}
