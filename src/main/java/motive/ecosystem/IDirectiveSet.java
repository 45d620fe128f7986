package motive.ecosystem;

import java.util.Collection;

/**
 * A set of discovery directives: the data sources a discovery run needs.
 */
public interface IDirectiveSet {

	/** The id of the set. */
	String getID();

	/** The name of the set. */
	String getName();

	/** The {@link DataSource} terms this set needs, each delivered by its own DAR file. */
	Collection getRequiredDatasources();
}
