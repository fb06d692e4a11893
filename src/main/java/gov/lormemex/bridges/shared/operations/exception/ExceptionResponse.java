package gov.lormemex.bridges.shared.operations.exception;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * JSON body of the 404 and 400 answers from GlobalExceptionHandling.
 */
@Data
public class ExceptionResponse {
	private final String error;
	private final String message;
	private LocalDateTime timestamp;
	private int status;
}
