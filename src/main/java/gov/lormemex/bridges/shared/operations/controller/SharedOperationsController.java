/*
 * Exposes REST endpoints under /users. Each one passes its input straight to the shared service
 * and wraps the result in an HTTP 200 reply. Path endpoints take a numeric indvId, and POST
 * endpoints take a JSON array of strings as the body. Before any method runs, the interceptor's
 * header checks can reject the request with 400. Exceptions of the handled types raised in the
 * service are turned into replies by the global exception handler instead of the 200 set here.
 */
package gov.lormemex.bridges.shared.operations.controller;

import gov.lormemex.bridges.shared.operations.persistence.cargo.CaseIndividualCargo;
import gov.lormemex.bridges.shared.operations.service.SharedService;
import gov.lormemex.bridges.shared.operations.view.response.PersonDetailsResponseView;
import gov.lormemex.bridges.shared.operations.view.response.SharedServicesResponseView;
import gov.lormemex.bridges.shared.operations.view.response.ValidationResponseView;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SharedOperationsController {

	/**
	 * This is the only collaborator; the controller holds no logic or state of its own.
	 */
	@Autowired
	SharedService service;

	@Operation(summary = "This API could be invoked to validate whether the given indvId exist.")
	@GetMapping("/users/{indvId}")
	public ResponseEntity<ValidationResponseView> isIndvIdExist(@PathVariable Long indvId) {
		// Returns 200 with the service's validation view; the existence check itself is done in
		// the service.
		return new ResponseEntity<>(service.isIndvIdExist(indvId), HttpStatus.OK);
	}

	@Operation(summary = "This API could be invoked to fetch person details for the given indvId.")
	@GetMapping("/users/{indvId}/details")
	public ResponseEntity<PersonDetailsResponseView> getPersonDetails(@PathVariable Long indvId) {
		// The status is fixed at 200 here, but any DataNotFoundException or GeneralException
		// raised in the call becomes a 202 reply through the global handler.
		return new ResponseEntity<>(service.getPersonDetails(indvId), HttpStatus.OK);
	}

	@Operation(summary = "This API could be invoked to fetch head of household records for the given indvId.")
	@GetMapping("/users/{indvId}/hohrecords")
	public ResponseEntity<List<String>> getIndvHoHRecords(@PathVariable Long indvId) {
		return new ResponseEntity<>(service.getIndvHoHRecords(indvId), HttpStatus.OK);
	}

	@Operation(summary = "This API could be invoked to fetch distinct indviduals for the given list of case numbers.")
	@PostMapping("/users/indvsforcaselist")
	public ResponseEntity<List<String>> getIndvsForCaseList(@RequestBody List<String> cases) {
		// The body is a JSON array of case numbers, for example ["100","200"], and the list goes
		// to the service unchanged.
		return new ResponseEntity<>(service.getIndvsForCaseList(cases), HttpStatus.OK);
	}
	
	@Operation(summary = "This API could be invoked to fetch will Indv id List who will not contain ASDW / FCDW TOAs.")
	@PostMapping("/users/indvsnotinrestrictedtoa")
	public ResponseEntity<List<String>> getIndvListNotInRestrictedToa(@RequestBody List<String> indvs) {
		// Takes individual ids as strings, not the Long used by the path endpoints.
		return new ResponseEntity<>(service.getIndvListNotInRestrictedToa(indvs), HttpStatus.OK);
	}
	
	@Operation(summary = "This API could be invoked to fetch will case List which will not contain ASDW / FCDW TOAs.")
	@PostMapping("/users/casesnotinrestrictedtoa")
	public ResponseEntity<List<String>> getCaseListNotInRestrictedToa(@RequestBody List<String> cases) {
		return new ResponseEntity<>(service.getCaseListNotInRestrictedToa(cases), HttpStatus.OK);
	}
	
	@Operation(summary = "API level comment goes here ......")
	@PostMapping("/users/checkfordomesticviolence")
	public ResponseEntity<List<String>> checkForDomesticViolence(@RequestBody List<String> indvs) {
		// Same POST shape as the other list endpoints: a JSON array of individual ids in, a list
		// of strings out.
		return new ResponseEntity<>(service.checkForDomesticViolence(indvs), HttpStatus.OK);
	}
	
	@Operation(summary = "API level comment goes here ......")
	@PostMapping("/users/getdomesticcaselist")
	public ResponseEntity<List<CaseIndividualCargo>> findByIndvsForCases(@RequestBody List<String> indvs) {
		// Unlike the other list endpoints, this returns CaseIndividualCargo objects rather than
		// plain strings.
		return new ResponseEntity<>(service.findByIndvsForCases(indvs), HttpStatus.OK);
	}
	
	@Operation(summary = "API level comment goes here ......")
	@GetMapping("/users/{indvId}/fetchcaseindvdata")
	public ResponseEntity<SharedServicesResponseView> processDataForCaseIndv(@PathVariable Long indvId) {
		// The reply body is the shared response view, the same type the global handler fills with
		// metadata in its two 202 cases.
		return new ResponseEntity<>(service.processDataForCaseIndv(indvId), HttpStatus.OK);
	}
	
}
