/*
 * Pairs an individual's id with a case number, as returned by case lookups for individuals.
 */
package gov.lormemex.bridges.shared.operations.persistence.cargo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CaseIndividualCargo {
	private long indvId;
	private long caseNumber;

}
