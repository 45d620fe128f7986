/*
 * Wraps the log4j 1.2 Logger of one class: getLog fetches it by class and each instance method
 * forwards to it, so the root level LogManager sets decides what is written.
 */
package motive.logging;

import org.apache.log4j.Logger;

/**
 * A logger of one class, on log4j 1.2.
 */
public class Log {

	/** The levels a log can be set to. */
	public enum Level {
		DEBUG(org.apache.log4j.Level.DEBUG), ERROR(org.apache.log4j.Level.ERROR);

		/**
		 * Package-private so LogManager, in the same package, can hand it to log4j's root logger.
		 */
		final org.apache.log4j.Level log4jLevel;

		Level(org.apache.log4j.Level log4jLevel) {
			this.log4jLevel = log4jLevel;
		}
	}

	private final Logger logger;

	private Log(Logger logger) {
		this.logger = logger;
	}

	public static Log getLog(Class<?> type) {
		return new Log(Logger.getLogger(type));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	public void error(Object message) {
		logger.error(message);
	}

	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	public void fatal(Object message) {
		logger.fatal(message);
	}
}
