package motive.ecosystem;

import org.w3c.dom.Element;

/**
 * A reusable piece of a model, filed under a category path. A glossary term whose element
 * (&lt;stencil&gt;) holds a categoryPath element and the stencil's content, kept as read. Its
 * category path and whether it contains option sets are stored as the query parameters
 * categoryPath and containsComplexComponents ("TRUE"/"FALSE").
 */
public class Stencil extends DefaultEcoGlossaryTerm {

	@Override
	public void readElement(Element root) {
		super.readElement(root);
		if (getCategoryPath() != null) {
			addQueryParameter("categoryPath", getCategoryPath());
		}
		addQueryParameter("containsComplexComponents", containsOptionSets() ? "TRUE" : "FALSE");
	}

	public String getCategoryPath() {
		return keptText("categoryPath");
	}

	/** True when the stencil's content holds an optionSet element. */
	public boolean containsOptionSets() {
		return !keptElements("optionSet").isEmpty();
	}

	/** What a stencil list shows of a stencil. */
	public static class StencilMetaData {

		private String key;
		private String name;
		private String description;
		private String categoryPath;
		private boolean containsComplexComponents;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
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

		public String getCategoryPath() {
			return categoryPath;
		}

		public void setCategoryPath(String categoryPath) {
			this.categoryPath = categoryPath;
		}

		public boolean isContainsComplexComponents() {
			return containsComplexComponents;
		}

		public void setContainsComplexComponents(boolean containsComplexComponents) {
			this.containsComplexComponents = containsComplexComponents;
		}
	}
}
