package motive.ecosystem;

/**
 * A source of discovered data, delivered as a DAR file. A glossary term; its own elements are
 * kept as read.
 */
public class DataSource extends DefaultEcoGlossaryTerm {

	/** The text of the term's darFilename element. */
	public String getDarFilename() {
		return keptText("darFilename");
	}
}
