/*
 * Carries an int reason next to the message; the constructors built from a cause, or from a
 * message alone, set UNKNOWN_REASON.
 */
package motive.ecosystem;

/**
 * A service call that failed, with the reason when one is known.
 */
public class ServiceInvocationException extends Exception {

	public static final int UNKNOWN_REASON = 0;
	public static final int NEVER_PERSISTED = 1;

	private final int reason;

	public ServiceInvocationException(String message) {
		this(UNKNOWN_REASON, message);
	}

	/**
	 * The reason is stored as given and is not checked against the two constants.
	 */
	public ServiceInvocationException(int reason, String message) {
		super(message);
		this.reason = reason;
	}

	public ServiceInvocationException(Throwable cause) {
		super(cause);
		this.reason = UNKNOWN_REASON;
	}

	public ServiceInvocationException(String message, Throwable cause) {
		super(message, cause);
		this.reason = UNKNOWN_REASON;
	}

	public int getReason() {
		return reason;
	}
}
