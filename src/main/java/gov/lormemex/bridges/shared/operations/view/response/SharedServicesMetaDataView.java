/*
 * Holds a response description, code and text as a Lombok bean, and SharedService passes null for
 * it.
 */
package gov.lormemex.bridges.shared.operations.view.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SharedServicesMetaDataView {
	private String responseDescriptionText;
	private String responseCode;
	private String responseText;

}
