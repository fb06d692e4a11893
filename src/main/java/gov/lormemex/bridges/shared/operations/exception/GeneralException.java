/*
 * Unchecked exception that the global handler answers with 202 and error metadata.
 */
package gov.lormemex.bridges.shared.operations.exception;

public class GeneralException extends RuntimeException{

	public GeneralException(String message) {
		super(message);
	}
	
}
