/*
 * Unchecked exception thrown by the header checks; the global handler answers it with HTTP 400.
 */
package gov.lormemex.bridges.shared.operations.exception;

public class InvalidHeaderFieldException extends RuntimeException {

	public InvalidHeaderFieldException(String message) {
		super(message);
	}

}
