package ixrotec.app.medicotantra.exceptions;

/**
 * An error to show the user. toString() is the message alone, so callers can show it as it is.
 */
public class ErrorResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ErrorResponseException(String message) {
		super(message);
	}

	@Override
	public String toString() {
		return getMessage() == null ? "" : getMessage();
	}
}
