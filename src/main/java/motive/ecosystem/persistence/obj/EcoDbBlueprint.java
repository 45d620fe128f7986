package motive.ecosystem.persistence.obj;

import java.util.HashSet;
import java.util.Set;

/**
 * A stored blueprint (a Snapshot) of a model version: xmlContent is its document.
 */
public class EcoDbBlueprint extends EcoDbDocument {

	private Integer classification;
	private String externalCaseId;
	private String secondaryCaseId;
	private EcoDbModel model;
	private EcoDbModel modelInstance;
	private Set attachments = new HashSet();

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
