package gov.lormemex.bridges.shared.operations.logging;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EventDetailsView {
	private String actionId;
	private String serviceOperationCode;
	private String operationName;
	private List<Long> indvId;
	private String messageRequestCode;
	private String serviceCode;
	private String source; 
	private List<Long> caseNum; 
	private List<String> appNum; 
	private String internalSource; 
	/**
	 * Stamped when the object is built, which the filter does when the request comes in.
	 */
	private String requestTime = LocalDateTime.now().toString();
}
