package gov.lormemex.bridges.shared.operations.persistence.dao;

import gov.lormemex.bridges.shared.operations.persistence.cargo.CaseIndividualCargo;
import gov.lormemex.bridges.shared.operations.persistence.cargo.PersonDetailsCargo;

import java.util.List;
import java.util.Optional;

/**
 * Ids and case numbers are passed and returned as strings, except in findById and
 * findByIndvsForCases.
 */
public interface ISharedOperationsDAO {

  /**
   * Returns person name details for one id; no match gives an empty Optional.
   */
  public Optional<PersonDetailsCargo> findById(Long id);

  public List<String> getIndvHoHRecords(Long headOfHouseHoldId);

	/**
	 * Takes case numbers as strings and returns individual ids as strings.
	 */
	public List<String> getIndvsForCaseList(List<String> caseNos);

	/**
	 * Given a list of Individuals, returns the list of Individuals from
	 * domesticviolenceindv, who are NOT in restrictedtoa
	 *
	 * @param indvIds
	 * @return
	 */
	public List<String> getIndvListNotInRestrictedToa(
		List<String> indvIds);

	/**
	 * Given a list of caseNumbers, returns the list of case Numbers from
	 * domesticviolenceindv, who are NOT in restrictedtoa
	 *
	 * @param caseNos
	 * @return
	 */
	public List<String> getCaseListNotInRestrictedToa(
			List<String> caseNos);

	/**
	 * Given a list of Individuals, returns the Individuals from
	 * domesticviolenceindv.
	 *
	 * @param indvIds
	 * @return
	 */
	public List<String> checkForDomesticViolence(List<String> indvIds);

	/**
	 * Given a list of Individuals, returns the list of Individuals from
	 * domesticviolenceindv, each with a case number
	 *
	 * @param indvIds
	 * @return
	 */
	public List<CaseIndividualCargo> findByIndvsForCases(List<String> indvIds);

}
