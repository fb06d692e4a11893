/*
 * Shared string constants: the three request header names that the interceptor checks and reads,
 * the response codes and texts that the exception handler puts into reply metadata, and fixed
 * messages for empty results.
 */
package gov.lormemex.bridges.shared.operations.config;

public class SharedServicesConstants {
// Constants
    public static final String ENVIRONMENT = "ENVIRONMENT"; 
	public static final String SOURCE = "source";
	public static final String REQUESTER_ID = "requestorId";
	public static final String MESSAGE_REQUEST_CODE = "msgRequestCode";
	public static final String DEV = "dev";
	public static final String SUCCESS_RESPONSE_CODE = "0000";
	public static final String RESPONSE_TEXT_SUCCESS = "Success";
	public static final String BADREQUEST_RESPONSE_CODE = "1111";
	public static final String ERROR_RESPONSE_CODE = "9999";
	public static final String RESPONSE_TEXT_EXCEPTION = "Exception";
	public static final String NO_DETAILS_FOUND = "No details for the requested individual";
	public static final String NO_VCL = "No VCLs found.";
	public static final String SERVICE_NAME = "serviceName";
	public static final String VCL_SERVICE_NAME = "vcl";
	public static final String INDV_NOT_HOH = "Individual is not Head of Household in any cases.";
	public static final String ERROR_MESSAGE_INDV_INFO_NOT_FOUND = "Individual information not found";  
	
	/**
	 * Private, so no code outside this class can create an instance.
	 */
	private SharedServicesConstants() {
	}
	
}
