/*
 * Unchecked exception that the global handler answers with 202 and success metadata.
 */
package gov.lormemex.bridges.shared.operations.exception;

public class DataNotFoundException extends RuntimeException{

	public  DataNotFoundException(String message) {
		super(message);
	}
}
