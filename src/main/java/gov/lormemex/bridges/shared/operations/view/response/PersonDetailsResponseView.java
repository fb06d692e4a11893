/*
 * Carries an individual's name parts and id, filled by ModelMapper from PersonDetailsCargo; Lombok
 * generates accessors and constructors.
 */
package gov.lormemex.bridges.shared.operations.view.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PersonDetailsResponseView {

	private String personGivenName;
	private String personSurName;
	private String personMiddleName;
	private String personNameSuffixText;
	private String personNamePrefixText;
	private Long personIndividualId;
}
