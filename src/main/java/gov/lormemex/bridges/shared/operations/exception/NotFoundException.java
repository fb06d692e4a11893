/*
 * Unchecked exception the global handler answers with HTTP 404 and a timestamped error body.
 */
package gov.lormemex.bridges.shared.operations.exception;

public class NotFoundException extends RuntimeException{

	public NotFoundException(String message) {
		super(message);
	}

}
