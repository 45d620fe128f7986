package motive.ecosystem.exceptions;

import motive.java.lang.LocalizableMessage;

/**
 * A failed service call whose message is a localizable one.
 */
public class ServiceException extends Exception {

	private final LocalizableMessage localizableMessage;

	public ServiceException(LocalizableMessage message) {
		this(message, null);
	}

	public ServiceException(LocalizableMessage message, Throwable cause) {
		super(message.getMessage(), cause);
		this.localizableMessage = message;
	}

	public LocalizableMessage getLocalizableMessage() {
		return localizableMessage;
	}
}
