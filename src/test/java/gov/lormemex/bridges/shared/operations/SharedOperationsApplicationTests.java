/*
 * End-to-end tests that start the service on a random port against an in-memory database under the
 * standin profile. Each test seeds rows with JdbcTemplate and calls the endpoints through
 * TestRestTemplate. clearTables empties seven tables before every test, and person, member and
 * restrictedToa insert the rows a test needs. get and post wrap exchange, and responses are read
 * as Jackson JsonNode trees. One test captures stdout to check the event log, and another drives
 * the logging filter bean directly with mock servlet objects.
 */
package gov.lormemex.bridges.shared.operations;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import gov.lormemex.bridges.shared.operations.logging.EventLoggingAndValidationInterceptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ActiveProfiles;

/**
 * Runs the service over real HTTP on the Oracle stand-in (stubs/), with the rows each test puts in.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = "spring.datasource.url=jdbc:oracle-standin:mem:shared;DB_CLOSE_DELAY=-1")
@ActiveProfiles("standin")
@ExtendWith(OutputCaptureExtension.class)
class SharedOperationsApplicationTests {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	JdbcTemplate jdbc;

	@Autowired
	EventLoggingAndValidationInterceptor filter;

	@BeforeEach
	void clearTables() {
		// DB_CLOSE_DELAY=-1 keeps the database alive for the whole context, so without these
		// deletes one test's rows would leak into the next.
		for (String table : List.of("CV_DC_MCI_INDV", "DC_HEAD_OF_HOUSEHOLD", "DC_CASE_INDIVIDUAL_B",
				"DC_CASE_INDIVIDUAL", "RT_EDTOA_MV", "CV_ED_MCI_EDG_INDIVIDUAL", "DC_DOMESTIC_VIOLENCE")) {
			jdbc.update("DELETE FROM " + table);
		}
	}

	private void person(long indvId, String firstName, String lastName) {
		jdbc.update("INSERT INTO CV_DC_MCI_INDV (INDV_ID, FIRST_NAME, LAST_NAME) VALUES (?, ?, ?)", indvId, firstName, lastName);
	}

	/**
	 * A membership needs rows in both case-individual tables. endDate is text cast to DATE, and
	 * the tests treat a null end with activeSw Y as an active membership.
	 */
	private void member(long caseNum, long indvId, String endDate, String activeSw) {
		jdbc.update("INSERT INTO DC_CASE_INDIVIDUAL_B VALUES (?, ?)", caseNum, indvId);
		jdbc.update("INSERT INTO DC_CASE_INDIVIDUAL VALUES (?, ?, CAST(? AS DATE), ?)", caseNum, indvId, endDate, activeSw);
	}

	/** A current MA eligibility under the restricted TOA ASDW. */
	private void restrictedToa(long indvId, long caseNum) {
		jdbc.update("INSERT INTO RT_EDTOA_MV VALUES ('ASDW', 'MA', NULL)");
		jdbc.update("INSERT INTO CV_ED_MCI_EDG_INDIVIDUAL VALUES (?, ?, 'ASDW', 'MA', NULL)", indvId, caseNum);
	}

	/**
	 * These three headers are required. blankRequiredHeadersAnswer400 blanks each one in turn.
	 */
	private HttpHeaders headers() {
		HttpHeaders headers = new HttpHeaders();
		headers.set("source", "web");
		headers.set("requestorId", "r1");
		headers.set("msgRequestCode", "m1");
		return headers;
	}

	private ResponseEntity<JsonNode> get(String path, HttpHeaders headers) {
		return rest.exchange(path, HttpMethod.GET, new HttpEntity<>(headers), JsonNode.class);
	}

	/**
	 * Sends the ids as a JSON array of strings and fails the test unless the status is 200.
	 */
	private JsonNode post(String path, String... ids) {
		ResponseEntity<JsonNode> response = rest.exchange(path, HttpMethod.POST, new HttpEntity<>(List.of(ids), headers()), JsonNode.class);
		assertThat(response.getStatusCodeValue()).isEqualTo(200);
		return response.getBody();
	}

	/**
	 * Turns array elements into text, so numeric ids such as 5001 compare as "5001".
	 */
	private static List<String> texts(JsonNode array) {
		List<String> texts = new ArrayList<>();
		array.forEach(node -> texts.add(node.asText()));
		return texts;
	}

	@Test
	void existsOnlyForAKnownId() {
		person(101, "Ann", "Lee");
		assertThat(get("/users/101", headers()).getBody().get("exists").asBoolean()).isTrue();
		assertThat(get("/users/999", headers()).getBody().get("exists").asBoolean()).isFalse();
	}

	@Test
	void detailsGiveTheNamesOr404() {
		person(101, "Ann", "Lee");
		JsonNode details = get("/users/101/details", headers()).getBody();
		assertThat(details.get("personGivenName").asText()).isEqualTo("Ann");
		assertThat(details.get("personSurName").asText()).isEqualTo("Lee");
		assertThat(details.get("personIndividualId").asLong()).isEqualTo(101);

		// The 404 body carries the ExceptionResponse fields error, message, timestamp and status.
		ResponseEntity<JsonNode> missing = get("/users/999/details", headers());
		assertThat(missing.getStatusCodeValue()).isEqualTo(404);
		assertThat(missing.getBody().get("error").asText()).isEqualTo("NOT_FOUND_ERROR");
		assertThat(missing.getBody().get("message").asText()).isEqualTo("No user found with indvId of 999");
		assertThat(missing.getBody().get("timestamp").asText()).isNotBlank();
		assertThat(missing.getBody().get("status").asInt()).isEqualTo(404);
	}

	@Test
	void hohRecordsAreTheOpenCasesOnly() {
		// Case 5002 has an end date, so only the open case 5001 must come back.
		jdbc.update("INSERT INTO DC_HEAD_OF_HOUSEHOLD VALUES (101, 5001, NULL)");
		jdbc.update("INSERT INTO DC_HEAD_OF_HOUSEHOLD VALUES (101, 5002, DATE '2020-01-01')");
		assertThat(texts(get("/users/101/hohrecords", headers()).getBody())).containsExactly("5001");
	}

	@Test
	void indvsForCaseListAreTheActiveMembersOnce() {
		// Cases 101 and 202 are posted. Individual 1 is active in both but must appear once, 2 is
		// active, 3 has an end date and 4 has activeSw N. Case 303 is not posted, so 5 is left
		// out, and the expected result is {1, 2}.
		member(101, 1, null, "Y");
		member(202, 1, null, "Y");
		member(202, 2, null, "Y");
		member(202, 3, "2020-01-01", "Y");
		member(202, 4, null, "N");
		member(303, 5, null, "Y");
		assertThat(texts(post("/users/indvsforcaselist", "101", "202"))).containsExactlyInAnyOrder("1", "2");
	}

	@Test
	void restrictedToaFiltersIndividualsAndCases() {
		// Individual 1 and case 501 hold a current MA eligibility under the restricted TOA, so
		// they are filtered out. 2/502 has an ended eligibility and 3/503 is under program SN, so
		// both are kept.
		restrictedToa(1, 501);
		jdbc.update("INSERT INTO CV_ED_MCI_EDG_INDIVIDUAL VALUES (2, 502, 'ASDW', 'MA', DATE '2020-01-01')");
		jdbc.update("INSERT INTO CV_ED_MCI_EDG_INDIVIDUAL VALUES (3, 503, 'ASDW', 'SN', NULL)");
		assertThat(texts(post("/users/indvsnotinrestrictedtoa", "1", "2", "3"))).containsExactlyInAnyOrder("2", "3");
		assertThat(texts(post("/users/casesnotinrestrictedtoa", "501", "502", "503"))).containsExactlyInAnyOrder("502", "503");
	}

	@Test
	void domesticViolenceKeepsOpenRecordsOnly() {
		// Only individual 1 has an open record. The request lists 1 twice and the result must keep
		// both copies, so duplicates are not collapsed.
		jdbc.update("INSERT INTO DC_DOMESTIC_VIOLENCE VALUES (1, NULL)");
		jdbc.update("INSERT INTO DC_DOMESTIC_VIOLENCE VALUES (2, DATE '2020-01-01')");
		assertThat(texts(post("/users/checkfordomesticviolence", "1", "2", "1"))).containsExactly("1", "1");
	}

	@Test
	void domesticCaseListGivesOnePairPerActiveMembership() {
		// The membership in case 503 is inactive, so individual 1 yields pairs for 501 and 502
		// only.
		member(501, 1, null, "Y");
		member(502, 1, null, "Y");
		member(503, 1, null, "N");
		JsonNode pairs = post("/users/getdomesticcaselist", "1");
		assertThat(pairs).hasSize(2);
		assertThat(pairs.findValuesAsText("caseNumber")).containsExactlyInAnyOrder("501", "502");
		assertThat(pairs.findValuesAsText("indvId")).containsOnly("1");
	}

	@Test
	void caseIndvDataKeepsAFlaggedHeadOfHouseholdAndDropsOtherFlaggedMembers() {
		// Head of household 101 and member 202 both have open domestic-violence records. The
		// expected individuals keep 101 but drop 202, leaving 303 and 101 for case 5001.
		person(101, "Ann", "Lee");
		jdbc.update("INSERT INTO DC_HEAD_OF_HOUSEHOLD VALUES (101, 5001, NULL)");
		member(5001, 101, null, "Y");
		member(5001, 202, null, "Y");
		member(5001, 303, null, "Y");
		jdbc.update("INSERT INTO DC_DOMESTIC_VIOLENCE VALUES (101, NULL)");
		jdbc.update("INSERT INTO DC_DOMESTIC_VIOLENCE VALUES (202, NULL)");

		ResponseEntity<JsonNode> response = get("/users/101/fetchcaseindvdata", headers());
		assertThat(response.getStatusCodeValue()).isEqualTo(200);
		assertThat(texts(response.getBody().get("filteredindvList"))).containsExactlyInAnyOrder("303", "101");
		assertThat(texts(response.getBody().get("filteredCaseList"))).containsExactly("5001");
		assertThat(response.getBody().at("/personDetailsResponseView/personGivenName").asText()).isEqualTo("Ann");
	}

	/**
	 * Empty or failed stages are expected to answer 202 rather than an error status, with the
	 * outcome carried in metaDataView.
	 */
	private void assertAccepted(String path, HttpHeaders headers, String code, String message) {
		ResponseEntity<JsonNode> response = get(path, headers);
		assertThat(response.getStatusCodeValue()).isEqualTo(202);
		assertThat(response.getBody().at("/metaDataView/responseCode").asText()).isEqualTo(code);
		assertThat(response.getBody().at("/metaDataView/responseDescriptionText").asText()).isEqualTo(message);
	}

	@Test
	void caseIndvDataAnswers202WhenAStageIsEmptyOrFails() {
		// The serviceName VCL header changes the description given for the same empty stage, as
		// the two calls for 101 below show.
		HttpHeaders vcl = headers();
		vcl.set("serviceName", "VCL");
		// 999 has no person row, so the first stage reports that the individual is not found.
		assertAccepted("/users/999/fetchcaseindvdata", headers(), "0000", "Individual information not found");

		person(101, "Ann", "Lee");
		// The person exists but heads no case: the plain call and the VCL call must give different
		// descriptions.
		assertAccepted("/users/101/fetchcaseindvdata", headers(), "0000", "No details for the requested individual");
		assertAccepted("/users/101/fetchcaseindvdata", vcl, "0000", "Individual is not Head of Household in any cases.");

		// With a head-of-household row but no memberships yet, the plain call still reports not
		// head of household.
		jdbc.update("INSERT INTO DC_HEAD_OF_HOUSEHOLD VALUES (101, 5001, NULL)");
		assertAccepted("/users/101/fetchcaseindvdata", headers(), "0000", "Individual is not Head of Household in any cases.");

		member(5001, 101, null, "Y");
		// Under VCL, the only case falls within the restricted TOA, so nothing is left and the
		// answer is No VCLs found.
		restrictedToa(101, 5001);
		assertAccepted("/users/101/fetchcaseindvdata", vcl, "0000", "No VCLs found.");

		// The eligibility rows are cleared and the domestic-violence table is renamed away so that
		// its query fails. The failure must still answer 202, with code 9999 and responseText
		// Exception.
		jdbc.update("DELETE FROM CV_ED_MCI_EDG_INDIVIDUAL");
		jdbc.update("ALTER TABLE DC_DOMESTIC_VIOLENCE RENAME TO DC_DOMESTIC_VIOLENCE_OFF");
		try {
			ResponseEntity<JsonNode> failed = get("/users/101/fetchcaseindvdata", headers());
			assertThat(failed.getStatusCodeValue()).isEqualTo(202);
			assertThat(failed.getBody().at("/metaDataView/responseCode").asText()).isEqualTo("9999");
			assertThat(failed.getBody().at("/metaDataView/responseText").asText()).isEqualTo("Exception");
		} finally {
			// Restores the table name even when an assertion fails, because later tests share this
			// database.
			jdbc.update("ALTER TABLE DC_DOMESTIC_VIOLENCE_OFF RENAME TO DC_DOMESTIC_VIOLENCE");
		}
	}

	@Test
	void blankRequiredHeadersAnswer400() {
		// A single space counts as missing. The message is matched exactly, including the double
		// space after "key".
		for (String header : List.of("source", "requestorId", "msgRequestCode")) {
			HttpHeaders headers = headers();
			headers.set(header, " ");
			ResponseEntity<JsonNode> response = get("/users/101", headers);
			assertThat(response.getStatusCodeValue()).isEqualTo(400);
			assertThat(response.getBody().get("message").asText()).isEqualTo("[" + header + "] header key  is missing.");
		}
	}

	@Test
	void eventLogCarriesTheOperationAndMasksAuthorization(CapturedOutput output) {
		person(101, "Ann", "Lee");
		HttpHeaders headers = headers();
		headers.set("Authorization", "Bearer secret");
		get("/users/101/details", headers);
		assertThat(output.getOut()).contains("\"serviceOperationCode\":\"GET [DETAILS] USERS\",\"indvId\":[101]")
				.contains("authorization=****").doesNotContain("secret");

		// A non-numeric indvId must give 400, and the captured output must hold an Event line that
		// starts with actionId GET and the same operation code.
		assertThat(get("/users/abc/details", headers()).getStatusCodeValue()).isEqualTo(400);
		assertThat(output.getOut()).contains("Event :: {\"actionId\":\"GET\",\"serviceOperationCode\":\"GET [DETAILS] USERS\",\"messageRequestCode\"");
	}

	@Test
	void eventFilterPassesABodyReadThroughAReaderAndWrittenThroughAWriter() throws Exception {
		// Calls the filter bean without HTTP. The servlet reads the body through getReader and
		// writes through getWriter, so whatever the filter wraps around the request and response
		// must keep UTF-8 text intact; ë takes two bytes.
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/users/checkfordomesticviolence");
		request.setCharacterEncoding("UTF-8");
		request.setContent("[\"Zoë\"]".getBytes(StandardCharsets.UTF_8));
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, new MockFilterChain(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
				res.getWriter().print(req.getReader().readLine());
				res.getWriter().print("!");
			}
		}));
		// The exact echo followed by "!" shows that the body reached the servlet and that the
		// servlet's output reached the real response.
		assertThat(response.getContentAsString()).isEqualTo("[\"Zoë\"]!");
	}

	@Test
	void apiDocsListTheNineOperations() {
		// Counts the summary fields under paths, one per documented operation. In the JSON
		// Pointer, ~1 escapes each slash of /users/{indvId}/details.
		JsonNode paths = get("/v3/api-docs", headers()).getBody().get("paths");
		assertThat(paths.findValues("summary")).hasSize(9);
		assertThat(paths.at("/~1users~1{indvId}~1details/get/summary").asText())
				.isEqualTo("This API could be invoked to fetch person details for the given indvId.");
	}
}
