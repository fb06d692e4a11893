/*
 * Looks up an individual by id through the DAO and, for a head of household, builds a response
 * with their name details, the cases they head and the individuals on those cases.
 * processDataForCaseIndv first checks that the id exists, then buildCaseIndvDataView chains the
 * DAO queries: head-of-household cases, individuals on those cases, removal of individuals and
 * cases in restricted TOAs, then removal of domestic-violence flagged individuals. The head of
 * household is added back if the domestic-violence step dropped them. Empty results raise
 * DataNotFoundException, and some of those messages depend on the current request's service-name
 * header.
 */
package gov.lormemex.bridges.shared.operations.service;

import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.ERROR_MESSAGE_INDV_INFO_NOT_FOUND;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.INDV_NOT_HOH;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.NO_DETAILS_FOUND;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.NO_VCL;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.SERVICE_NAME;
import static gov.lormemex.bridges.shared.operations.config.SharedServicesConstants.VCL_SERVICE_NAME;

import gov.lormemex.bridges.shared.operations.exception.DataNotFoundException;
import gov.lormemex.bridges.shared.operations.exception.GeneralException;
import gov.lormemex.bridges.shared.operations.exception.NotFoundException;
import gov.lormemex.bridges.shared.operations.persistence.cargo.CaseIndividualCargo;
import gov.lormemex.bridges.shared.operations.persistence.cargo.PersonDetailsCargo;
import gov.lormemex.bridges.shared.operations.persistence.dao.ISharedOperationsDAO;
import gov.lormemex.bridges.shared.operations.view.response.PersonDetailsResponseView;
import gov.lormemex.bridges.shared.operations.view.response.SharedServicesResponseView;
import gov.lormemex.bridges.shared.operations.view.response.ValidationResponseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.modelmapper.ModelMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class SharedService {

	/**
	 * Every lookup and filter in this class is done by this DAO, and the public list methods
	 * return its results unchanged.
	 */
	@Autowired
	private ISharedOperationsDAO sharedOperationsDAO;

	/**
	 * Copies PersonDetailsCargo properties onto PersonDetailsResponseView by matching property
	 * names.
	 */
	@Autowired
	private ModelMapper modelMapper;

	/**
	 * This is the current HTTP request, and it is read only for its service-name header, which
	 * picks the error message.
	 */
	@Autowired
	HttpServletRequest request;

	/**
	 * Checks if an individual exists
	 *
	 */
	public ValidationResponseView isIndvIdExist(Long indvId) {
		log.info("validating individual against the database with id of {}", indvId);

		// An absent id gives an empty Optional and a false flag rather than an exception.
		Optional<PersonDetailsCargo> user = sharedOperationsDAO.findById(indvId);

		ValidationResponseView view = new ValidationResponseView();

		if (false == user.isPresent()) {
			view.setExists(false);

			return view;
		}

		view.setExists(true);

		return view;
	}

	/**
	 * Get individual's first name, last name and prefix, suffix, middle name
	 *
	 */
	public PersonDetailsResponseView getPersonDetails(Long indvId) {
		log.info("fetching individual from the database with id of {}", indvId);

		Optional<PersonDetailsCargo> user = sharedOperationsDAO.findById(indvId);

		if (!user.isPresent()) {
			// Unlike isIndvIdExist, a missing id throws here instead of returning an empty result.
			throw new NotFoundException("No user found with indvId of " + indvId);
		}

		return modelMapper.map(user.get(), PersonDetailsResponseView.class);
	}

	/**
	 * Get Case list where the indvId is head of household
	 *
	 */
	public List<String> getIndvHoHRecords(Long indvId) {
		log.info("fetching individual head of household records from the database with id of {}", indvId);

		return sharedOperationsDAO.getIndvHoHRecords(indvId);
	}

	/**
	 * Get all indvs who are associated to the give list of cases
	 *
	 */
	public List<String> getIndvsForCaseList(List<String> cases) {
		log.info("fetching all individuals for the give CSV of case list");

		return sharedOperationsDAO.getIndvsForCaseList(cases);
	}

	/**
	 * gives list of individuals who are not part of any Restricted TOAs
	 *
	 */
	public List<String> getIndvListNotInRestrictedToa(List<String> indvs) {
		log.info("filtering all the individuals for the give CSV of indv list who will not contain ASDW / FCDW TOAs");
		return sharedOperationsDAO.getIndvListNotInRestrictedToa(indvs);
	}

	/**
	 * gives list of cases which are not part of any Restricted TOAs
	 *
	 */
	public List<String> getCaseListNotInRestrictedToa(List<String> cases) {
		log.info("filtering all the cases for the give CSV of case list who will not contain ASDW / FCDW TOAs");
		return sharedOperationsDAO.getCaseListNotInRestrictedToa(cases);
	}

	public List<String> checkForDomesticViolence(List<String> indvs) {
		return sharedOperationsDAO.checkForDomesticViolence(indvs);
	}

	public List<CaseIndividualCargo> findByIndvsForCases(List<String> indvs) {
		return sharedOperationsDAO.findByIndvsForCases(indvs);
	}
	

	public SharedServicesResponseView processDataForCaseIndv(Long indvId) {
		// An unknown id fails here with ERROR_MESSAGE_INDV_INFO_NOT_FOUND before any case queries
		// run.
		ValidationResponseView view = isIndvIdExist(indvId);
		if (view.isExists()) {
			log.info("Individual is valid in bridges {}", indvId);
			/**
			 * USER exists
			 */
			return buildCaseIndvDataView(indvId);

		} else {
			throw new DataNotFoundException(ERROR_MESSAGE_INDV_INFO_NOT_FOUND);
		}

	}

	private SharedServicesResponseView buildCaseIndvDataView(Long indvId) {
		try {
			PersonDetailsResponseView personDetailsResponseView = getPersonDetails(indvId);
			// CollectionUtils treats a null and an empty list alike, so either one goes to the
			// branch at the end.
			List<String> caseList = getIndvHoHRecords(indvId);
			if (CollectionUtils.isNotEmpty(caseList)) {
				log.info("cases are found for the indv {}", indvId);
				List<String> indvList = getIndvsForCaseList(caseList);
				if (CollectionUtils.isNotEmpty(indvList)) {
					List<String> indvNotInRestrictedToaList = getIndvListNotInRestrictedToa(indvList);
					log.info("filtered indv list for all the hoh cases is extracted");
					// Cases are filtered independently of individuals, and both filtered lists
					// must be non-empty to build a response.
					List<String> casesNotInRestrictedToaList = getCaseListNotInRestrictedToa(caseList);
					log.info("FCDW and ASDW cases are removed");
					if (CollectionUtils.isNotEmpty(indvNotInRestrictedToaList)
							&& CollectionUtils.isNotEmpty(casesNotInRestrictedToaList)) {
						log.info("Cases and indv list are found");
						// Recorded before the domestic-violence filter so that the head of
						// household can be restored after it.
						boolean hohExistBeforeDVChk = indvNotInRestrictedToaList.contains(String.valueOf(indvId));
						List<String> dcDomesticIndvList = this.checkForDomesticViolence(indvNotInRestrictedToaList);
						List<String> filteredIndvList = retainNonDOMRecords(dcDomesticIndvList,
								indvNotInRestrictedToaList);
						log.info("domestic voilence indv's list is filtered");
						log.info("{}{}", hohExistBeforeDVChk, filteredIndvList);
						// Example: indvId 1 and restricted-filtered list [1,2,3] with domestic
						// list [1] give filtered [2,3], and 1 is appended to give [2,3,1].
						if (hohExistBeforeDVChk && !filteredIndvList.contains(String.valueOf(indvId))) {
							filteredIndvList.add(indvId.toString());
							log.info("{}", filteredIndvList);
						}
						
						return new SharedServicesResponseView(null, filteredIndvList,
								casesNotInRestrictedToaList, personDetailsResponseView);

					} else {
						// equalsIgnoreCase returns false for a missing header, so requests without
						// it get NO_DETAILS_FOUND.
						if(VCL_SERVICE_NAME.equalsIgnoreCase(request.getHeader(SERVICE_NAME))){
							throw new DataNotFoundException(NO_VCL);
						} else {
							throw new DataNotFoundException(NO_DETAILS_FOUND);
						}
					}

				} else {
					// If the cases have no individuals, the result is INDV_NOT_HOH whatever the
					// header says.
					throw new DataNotFoundException(INDV_NOT_HOH);
				}
			} else {
				if(VCL_SERVICE_NAME.equalsIgnoreCase(request.getHeader(SERVICE_NAME))){
					throw new DataNotFoundException(INDV_NOT_HOH);
				} else {
					throw new DataNotFoundException(NO_DETAILS_FOUND);
				}
			}

		} catch (DataNotFoundException e) {
			log.error("DataNotFoundException occured :" + e);
			// Rethrown with the same message, so the caller sees the branch-specific text chosen
			// above.
			throw new DataNotFoundException(e.getMessage());
		} catch (Exception e) {
			log.error("exception occur :" + e);
			// Any other failure, including the exception from getPersonDetails and DAO errors,
			// becomes a GeneralException with the original message.
			throw new GeneralException(e.getMessage());
		}
	}

	/**
	 * Returns the entries of the second list that are absent from the first, in their original
	 * order; for example, [2] against [1,2,3] gives [1,3].
	 */
	private List<String> retainNonDOMRecords(List<String> dcDomesticIndvList, List<String> indvNotInRestrictedToaList) {

		List<String> filteredIndvList = new ArrayList<>();
		List<String> indvDOMArrList = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(dcDomesticIndvList)) {
			dcDomesticIndvList.forEach(indvId -> {
				indvDOMArrList.add(indvId);
			});

			for (String indvId : indvNotInRestrictedToaList) {
				if (CollectionUtils.isNotEmpty(indvDOMArrList)) {
					if (!indvDOMArrList.contains(indvId)) {
						filteredIndvList.add(indvId);
					}

				}
			}

			return filteredIndvList;
		} else {
			// With no flagged individuals the caller's list object itself is returned, so the
			// append in buildCaseIndvDataView goes into that list.
			return indvNotInRestrictedToaList;
		}

	}
}
