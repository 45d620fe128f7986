package motive.ecosystem;

/**
 * Something with an id, a name and a description.
 */
public class ModelElement {

	private String id;
	private String name;
	private String description;

	/** The persistent property that holds the name. */
	public static String getNameAttribute() {
		return "name";
	}

	/** The persistent property that holds the id. */
	public static String getIDAttribute() {
		return "URI";
	}

	public String getID() {
		return id;
	}

	/** Same as getID(). */
	public String getId() {
		return getID();
	}

	public void setID(String id) {
		this.id = id;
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
}
