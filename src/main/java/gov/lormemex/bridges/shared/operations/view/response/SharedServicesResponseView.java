/*
 * Holds the case-individual lookup result; the all-args constructor follows field order, and
 * SharedService relies on that order.
 */
package gov.lormemex.bridges.shared.operations.view.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SharedServicesResponseView {


	private SharedServicesMetaDataView metaDataView;
	List<String> filteredindvList;
	List<String> filteredCaseList;
	PersonDetailsResponseView personDetailsResponseView;
}
