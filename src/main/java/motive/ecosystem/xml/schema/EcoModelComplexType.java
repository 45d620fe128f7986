package motive.ecosystem.xml.schema;

import motive.ecosystem.EcoModel;

/**
 * The model that overlays read on this thread belong to, while one is set.
 */
public class EcoModelComplexType {

	private static final ThreadLocal<EcoModel> model = new ThreadLocal<EcoModel>();

	/** Sets the current model of this thread; null clears it. */
	public static void setModel(EcoModel ecoModel) {
		if (ecoModel == null) {
			model.remove();
		} else {
			model.set(ecoModel);
		}
	}

	/** The current model of this thread, or null. */
	public static EcoModel getModel() {
		return model.get();
	}
}
