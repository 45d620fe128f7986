package motive.ecosystem;

/**
 * An object is not in the state the operation needs.
 */
public class InvalidStateException extends RuntimeException {

	public InvalidStateException(String message) {
		super(message);
	}
}
