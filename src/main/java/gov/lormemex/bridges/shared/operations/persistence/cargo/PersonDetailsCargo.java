/*
 * Holds a person's name parts and individual id, as returned by the shared DAO's findById.
 */
package gov.lormemex.bridges.shared.operations.persistence.cargo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PersonDetailsCargo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String personGivenName;
	private String personSurName;
	private String personMiddleName;
	private String personNameSuffixText;
	private String personNamePrefixText;
	/**
	 * This is a boxed Long, so unlike the ids in CaseIndividualCargo it may be null.
	 */
	private Long personIndividualId;
	

}
