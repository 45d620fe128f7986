/*
 * A plain bean for a file attached to a blueprint: name, description, raw bytes and the owning
 * blueprint row, with creator and row data inherited through EcoBase.
 */
package motive.ecosystem.persistence.obj;

/**
 * A named file stored with a blueprint.
 */
public class EcoDbBlueprintAttachment extends EcoBase {

	private String name;
	private String description;
	/**
	 * The array is kept and returned as given, not copied.
	 */
	private byte[] byteContent;
	private EcoDbBlueprint blueprint;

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

	public byte[] getByteContent() {
		return byteContent;
	}

	public void setByteContent(byte[] byteContent) {
		this.byteContent = byteContent;
	}

	public EcoDbBlueprint getBlueprint() {
		return blueprint;
	}

	public void setBlueprint(EcoDbBlueprint blueprint) {
		this.blueprint = blueprint;
	}
}
