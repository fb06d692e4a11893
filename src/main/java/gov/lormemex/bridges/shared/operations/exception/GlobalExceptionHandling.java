/*
 * Maps the custom exceptions to HTTP replies for every controller. Not-found and bad-header errors
 * get an ExceptionResponse holding a code and the message, answered with 404 and 400.
 * Data-not-found and general errors get the shared response view with only its metadata set, and
 * both are answered with 202. Callers must therefore read the metadata code to tell those two
 * apart.
 */
package gov.lormemex.bridges.shared.operations.exception;

import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.ERROR_RESPONSE_CODE;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.RESPONSE_TEXT_EXCEPTION;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.RESPONSE_TEXT_SUCCESS;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.SUCCESS_RESPONSE_CODE;

import gov.lormemex.bridges.shared.operations.view.response.SharedServicesMetaDataView;
import gov.lormemex.bridges.shared.operations.view.response.SharedServicesResponseView;

import java.time.LocalDateTime;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class GlobalExceptionHandling {

	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ExceptionHandler({NotFoundException.class})
	public ResponseEntity<ExceptionResponse> handleUserNotFoundException(NotFoundException exception) {
		// Only this handler stamps the time; the status field repeats the HTTP status as the
		// number 404.
		ExceptionResponse error = new ExceptionResponse("NOT_FOUND_ERROR", exception.getMessage());
		error.setTimestamp(LocalDateTime.now());
		error.setStatus(HttpStatus.NOT_FOUND.value());
		return new ResponseEntity<>(error, HttpStatus.NOT_FOUND);
	}

	@ResponseStatus(HttpStatus.BAD_REQUEST)
	@ExceptionHandler({InvalidHeaderFieldException.class})
	public ResponseEntity<ExceptionResponse> handleInvalidHeaderFieldException(InvalidHeaderFieldException exception) {
		// Also reached when the interceptor's preHandle rejects a request for a missing header,
		// because exceptions from handler interceptors go through the same resolvers.
		ExceptionResponse error = new ExceptionResponse("BAD_REQUEST", exception.getMessage());
		error.setStatus(HttpStatus.BAD_REQUEST.value());
		return new ResponseEntity<>(error, HttpStatus.BAD_REQUEST);
	}
	
	@ResponseStatus(HttpStatus.ACCEPTED)
	@ExceptionHandler({DataNotFoundException.class})
	public ResponseEntity<SharedServicesResponseView> handleDataNotFoundException(DataNotFoundException exception) {
		SharedServicesResponseView response=new SharedServicesResponseView();
		// Missing data is reported with the success code and success text, with the exception
		// message as the detail; no payload is set.
		response.setMetaDataView(new SharedServicesMetaDataView(exception.getMessage(), SUCCESS_RESPONSE_CODE
																	,RESPONSE_TEXT_SUCCESS));	
		return new ResponseEntity<>(response, HttpStatus.ACCEPTED);
	}
	
	@ResponseStatus(HttpStatus.ACCEPTED)
	@ExceptionHandler({GeneralException.class})
	public ResponseEntity<SharedServicesResponseView> handleGeneralException(GeneralException exception) {
		SharedServicesResponseView response=new SharedServicesResponseView();
		// Same shape as above but with the error code and exception text, so 9999 rather than 0000
		// in the metadata marks a failure.
		response.setMetaDataView(new SharedServicesMetaDataView(exception.getMessage(), ERROR_RESPONSE_CODE
				,RESPONSE_TEXT_EXCEPTION));
		return new ResponseEntity<>(response, HttpStatus.ACCEPTED);
	}
}
