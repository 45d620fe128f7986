package motive.logging;

import org.apache.log4j.Logger;

/**
 * Settings shared by all logs.
 */
public class LogManager {

	private static final LogManager instance = new LogManager();

	public static LogManager get() {
		return instance;
	}

	/** Sets the level below which no log writes. */
	public void setBaseLogLevel(Log.Level level) {
		Logger.getRootLogger().setLevel(level.log4jLevel);
	}
}
