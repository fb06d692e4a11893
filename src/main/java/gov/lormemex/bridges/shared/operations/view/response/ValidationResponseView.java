/*
 * Reports whether an individual id was found, and Lombok generates isExists() for this boolean.
 */
package gov.lormemex.bridges.shared.operations.view.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ValidationResponseView {
	private boolean exists;

}
