package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * A failed service call whose message is a localizable one.
 */
public class ServiceException extends Exception {

	public ServiceException(LocalizableMessage message) {
		this(message, null);
	}

	public ServiceException(LocalizableMessage message, Throwable cause) {
		super(message.getMessage(), cause);
	}
}
