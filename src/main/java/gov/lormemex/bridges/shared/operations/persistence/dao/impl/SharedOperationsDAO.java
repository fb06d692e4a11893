/*
 * Runs read-only Oracle SQL through a Spring JdbcTemplate to look up individuals, household cases,
 * case members and screening flags. Every method binds exactly one value. The list methods join
 * their input with commas into a single string, and the SQL splits that string back into rows in a
 * WITH clause before joining it to case, eligibility or domestic-violence tables. Three shared
 * RowMapper fields turn result rows into id strings, PersonDetailsCargo or CaseIndividualCargo
 * objects. No state changes between calls, so the methods can be called in any order.
 */
package gov.lormemex.bridges.shared.operations.persistence.dao.impl;

import gov.lormemex.bridges.shared.operations.persistence.cargo.CaseIndividualCargo;
import gov.lormemex.bridges.shared.operations.persistence.cargo.PersonDetailsCargo;
import gov.lormemex.bridges.shared.operations.persistence.dao.ISharedOperationsDAO;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.tomcat.util.buf.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class SharedOperationsDAO implements ISharedOperationsDAO {

  /**
   * Only rows with a NULL HOH_END_DT are returned, so ended head-of-household periods are ignored.
   */
  private static final String SELECT_CASE_NUM_FROM_DC_HEAD_OF_HOUSEHOLD =
      "SELECT CASE_NUM FROM DC_HEAD_OF_HOUSEHOLD where indv_id = ? and  HOH_END_DT is NULL";

  private static final String SELECT_FROM_CV_DC_MCI_INDV_WHERE_INDV_ID =
      "select INDV_ID,FIRST_NAME,MID_NAME,PREFIX_NAME,SUFX_NAME,LAST_NAME from CV_DC_MCI_INDV where indv_id = ? ";

  /**
   * These column labels are shared by the row mappers and the inline lambdas below, so a renamed
   * SQL column must be changed here too.
   */
  private static final String LAST_NAME = "LAST_NAME";
  private static final String SUFX_NAME = "SUFX_NAME";
  private static final String PREFIX_NAME = "PREFIX_NAME";
  private static final String MID_NAME = "MID_NAME";
  private static final String FIRST_NAME = "FIRST_NAME";
  private static final String INDV_ID = "INDV_ID";
  private static final String CASE_NUM = "CASE_NUM";

  /**
   * Reads INDV_ID as text so the id lists from different queries share the List<String> type that
   * callers pass back into the next filtering method.
   */
  private RowMapper<String> rowMapperForIndvId =
      (rs, rowNum) -> {
        return rs.getString(INDV_ID);
      };

  @Autowired JdbcTemplate jdbcTemplate;

  @Autowired
  public SharedOperationsDAO(final JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  /**
   * Used only by findById; INDV_ID is read with getLong, which JDBC defines to return 0 for a SQL
   * NULL.
   */
  RowMapper<PersonDetailsCargo> rowMapper =
      ((rs, rowNum) -> {
        PersonDetailsCargo personDetailsCargo = new PersonDetailsCargo();
        personDetailsCargo.setPersonIndividualId(rs.getLong(INDV_ID));
        personDetailsCargo.setPersonGivenName(rs.getString(FIRST_NAME));
        personDetailsCargo.setPersonMiddleName(rs.getString(MID_NAME));
        personDetailsCargo.setPersonNamePrefixText(rs.getString(PREFIX_NAME));
        personDetailsCargo.setPersonNameSuffixText(rs.getString(SUFX_NAME));
        personDetailsCargo.setPersonSurName(rs.getString(LAST_NAME));
        return personDetailsCargo;
      });

  /**
   * Used only by findByIndvsForCases to pair each case number with one of its members.
   */
  RowMapper<CaseIndividualCargo> caseIndividualModelRowMapper =
      ((rs, rowNum) -> {
        CaseIndividualCargo caseIndividualModel = new CaseIndividualCargo();
        caseIndividualModel.setIndvId(rs.getLong(INDV_ID));
        caseIndividualModel.setCaseNumber(rs.getLong(CASE_NUM));
        return caseIndividualModel;
      });

  @Override
  public Optional<PersonDetailsCargo> findById(final Long indvId) {
    log.info("fetching individual from the database with id of {}", indvId);
    PersonDetailsCargo user = null;
    // queryForObject needs exactly one row: zero rows throw EmptyResultDataAccessException, which
    // is caught below, while two or more rows throw a different exception that propagates to the
    // caller.
    try {
      user =
          jdbcTemplate.queryForObject(
              SELECT_FROM_CV_DC_MCI_INDV_WHERE_INDV_ID, rowMapper, new Object[] {indvId});
    } catch (EmptyResultDataAccessException e) {
      log.info("No individual found in the database with id of {}", indvId);
      // user is still null on this path, so the caller gets Optional.empty() rather than an
      // exception.
      return Optional.ofNullable(user);
    }
    return Optional.ofNullable(user);
  }

  @Override
  public List<String> getIndvHoHRecords(final Long indvId) {
    log.info(
        "fetching individual head of household records from the database with id of {}", indvId);
    // An individual who heads several open households yields one case number per row; the result
    // is an empty list when there are none.
    return jdbcTemplate.query(
        SELECT_CASE_NUM_FROM_DC_HEAD_OF_HOUSEHOLD,
        (rs, rowNum) -> {
          return rs.getString(CASE_NUM);
        },
        new Object[] {indvId});
  }

  @Override
  public List<String> getIndvsForCaseList(List<String> cases) {
    log.info("fetching all individuals for the give CSV of case list");

    // The ids are bound as one comma-separated string and split into rows inside the query
    final StringBuilder sqlString = new StringBuilder();
    sqlString.append(" WITH COMM_SEP_CASE_LIST AS (SELECT ? CASE_COMMA_STR FROM DUAL), ");
    sqlString.append("      CASE_NUM_LIST ");
    sqlString.append("      AS (SELECT DISTINCT TO_NUMBER (CHR_CASE_NUM) CASE_NUM ");
    // For a bound string "101,202", LEVEL 1 gives "101", LEVEL 2 gives "202", and LEVEL 3 gives
    // NULL, which ends the CONNECT BY, so CASE_NUM_LIST holds 101 and 202. A token that is not
    // numeric makes TO_NUMBER fail, and the whole query fails with it.
    sqlString.append("            FROM (    SELECT REGEXP_SUBSTR (CASE_COMMA_STR, '[^,]+', 1,");
    sqlString.append(
        "LEVEL) ");
    sqlString.append("                                CHR_CASE_NUM ");
    sqlString.append("                       FROM COMM_SEP_CASE_LIST ");
    sqlString.append("                  CONNECT BY REGEXP_SUBSTR (CASE_COMMA_STR,");
    sqlString.append("'[^,]+',1,LEVEL)");
    sqlString.append("                               IS NOT NULL)) ");
    // DISTINCT collapses an individual who belongs to several of the listed cases into a single
    // id.
    sqlString.append(" SELECT  distinct indv_id ");
    sqlString.append("   FROM dc_case_individual_b dcib, case_num_list CI ");
    sqlString.append(" WHERE     dcib.case_num = ci.case_num ");
    // The EXISTS keeps only memberships that are still open (eff_end_dt NULL) and flagged active
    // with 'Y' in DC_CASE_INDIVIDUAL for the same case and individual.
    sqlString.append("        AND EXISTS ");
    sqlString.append("               (SELECT NULL ");
    sqlString.append("                  FROM DC_CASE_INDIVIDUAL DCI ");
    sqlString.append("                 WHERE     dci.indv_id = dcib.indv_id ");
    sqlString.append("                 and dci.case_num = dcib.case_num ");
    sqlString.append("                 and dci.case_num = CI.case_num ");
    sqlString.append("                       AND DCI.eff_end_dt IS NULL ");
    sqlString.append("                       AND DCI.active_in_case_sw = 'Y') ");

    // StringUtils.join builds the single comma-separated bind value that the WITH clause splits.
    return jdbcTemplate.query(
        sqlString.toString(), rowMapperForIndvId, new Object[] {StringUtils.join(cases, ',')});
  }

  @Override
  public List<String> getIndvListNotInRestrictedToa(List<String> indvs) {
    log.info(
        "filtering all the individuals for the give CSV of case list who will not contain ASDW / FCDW TOAs");
    final StringBuilder sqlString = new StringBuilder();
    sqlString.append("  WITH comm_sep_indv_list AS (SELECT :indvlist indv_comma_str FROM DUAL), ");
    sqlString.append("   indv_id_list AS ");
    sqlString.append(" (SELECT DISTINCT TO_NUMBER ( chr_indv_id ) indv_id ");
    sqlString.append(" FROM ( SELECT REGEXP_SUBSTR ( indv_comma_str, '[^,]+', 1, LEVEL ) ");
    sqlString.append("  chr_indv_id ");
    sqlString.append("   FROM comm_sep_indv_list  ");
    sqlString.append("  CONNECT BY REGEXP_SUBSTR ( indv_comma_str, ");
    sqlString.append("  '[^,]+',1, LEVEL) IS NOT NULL )),  ");
    sqlString.append("   toa_list AS  ");
    // toa_list holds the four listed assistance-type codes only while they are open for program MA
    // in rt_edtoa_mv; the result_cache hint lets Oracle reuse this small lookup.
    sqlString.append("   (SELECT  /*+ result_cache */ ");
    sqlString.append("    code toa_cd  ");
    sqlString.append("   FROM rt_edtoa_mv  ");
    sqlString.append("   WHERE    code IN ('ASDW', 'FCDW','AS4E','FC4E') ");
    sqlString.append("    AND programcd = 'MA'  ");
    sqlString.append("    AND eff_end_dt IS NULL)  ");
    sqlString.append("    SELECT il.indv_id  ");
    sqlString.append("   FROM indv_id_list il  ");
    // An individual is kept only if no MA or ME eligibility row pairs them with one of those
    // codes. Because an end date equal to TRUNC(SYSDATE) still passes the date test, eligibility
    // that ends today still excludes the individual.
    sqlString.append("     WHERE  NOT EXISTS ");
    sqlString.append("    (SELECT NULL ");
    sqlString.append("     FROM toa_list tl, cv_ed_mci_edg_individual cved  ");
    sqlString.append("     WHERE     cved.indv_id = il.indv_id ");
    sqlString.append("      AND cved.type_of_assistance_cd = tl.toa_cd ");
    sqlString.append("     AND cved.program_cd IN ('MA', 'ME')  ");
    sqlString.append(
        "     AND (cved.elig_eff_end_dt IS NULL OR cved.elig_eff_end_dt >= TRUNC(SYSDATE)))  ");

    return jdbcTemplate.query(
        sqlString.toString(),
        rowMapperForIndvId,
        new Object[] {StringUtils.join(indvs, ',')});
  }

  @Override
  public List<String> getCaseListNotInRestrictedToa(List<String> cases) {
    log.info(
        "filtering all the cases for the give CSV of case list who will not contain ASDW / FCDW TOAs");
    final StringBuilder sb = new StringBuilder();
    // Same split-and-filter pattern as the individual version, but the restriction is matched on
    // cved.case_num. A case is dropped as soon as any eligibility row under it carries a
    // restricted code.
    sb.append("  WITH comm_sep_case_list AS (SELECT :caseList case_comma_str FROM DUAL), ");
    sb.append("  case_num_list AS ");
    sb.append(" (SELECT DISTINCT TO_NUMBER ( chr_case_num ) case_num ");
    sb.append(
        " FROM (     SELECT REGEXP_SUBSTR ( case_comma_str, '[^,]+', 1, LEVEL ) ");
    sb.append("  chr_case_num ");
    sb.append("  FROM comm_sep_case_list  ");
    sb.append("  CONNECT BY REGEXP_SUBSTR ( case_comma_str, ");
    sb.append("  '[^,]+',1,LEVEL) IS NOT NULL )),  ");
    sb.append("   toa_list AS  ");
    sb.append("   (SELECT  /*+ result_cache */ ");
    sb.append("    code toa_cd  ");
    sb.append("   FROM rt_edtoa_mv  ");
    sb.append("   WHERE    code IN ('ASDW', 'FCDW','AS4E','FC4E') ");
    sb.append("    AND programcd = 'MA'  ");
    sb.append("    AND eff_end_dt IS NULL)  ");
    sb.append("    SELECT cl.case_num  ");
    sb.append("   FROM case_num_list cl  ");
    sb.append("     WHERE  NOT EXISTS ");
    sb.append("    (SELECT NULL ");
    sb.append("     FROM toa_list tl, cv_ed_mci_edg_individual cved  ");
    sb.append("     WHERE     cved.case_num = cl.case_num ");
    sb.append("      AND cved.type_of_assistance_cd = tl.toa_cd ");
    sb.append("     AND cved.program_cd IN ('MA', 'ME')  ");
    sb.append(
        "     AND (cved.elig_eff_end_dt IS NULL OR cved.elig_eff_end_dt >= TRUNC(SYSDATE)))  ");

    // Case numbers are read back as strings, so the result can be fed to getIndvsForCaseList.
    return jdbcTemplate.query(
        sb.toString(),
        (rs, rowNum) -> {
          return rs.getString(CASE_NUM);
        },
        new Object[] {StringUtils.join(cases, ',')});
  }

  @Override
  public List<String> checkForDomesticViolence(List<String> indvs) {
    final StringBuilder sb = new StringBuilder();
    // Unlike the other splitters, indv_id_list has no DISTINCT. If "101,101" is passed, 101
    // appears twice in the result when it has an open domestic-violence record.
    sb.append(
        " WITH comm_sep_indv_list AS (SELECT :1 indv_comma_str FROM DUAL) , indv_id_list AS (SELECT TO_NUMBER (chr_indv_id) ");
    sb.append(
        " indv_id FROM (SELECT REGEXP_SUBSTR (indv_comma_str, '[^,]+', 1, LEVEL) chr_indv_id FROM comm_sep_indv_list ");
    sb.append(
        " CONNECT BY REGEXP_SUBSTR (indv_comma_str, '[^,]+', 1, LEVEL) IS NOT NULL)) ");
    // The 1=1 predicate adds no condition. Only ids with a DC_DOMESTIC_VIOLENCE row whose
    // EFF_END_DT is NULL are returned, so the result is the subset of the input that is flagged.
    sb.append(
        " select il.indv_id from indv_id_list il where 1=1 and exists(select null FROM DC_DOMESTIC_VIOLENCE DMV WHERE DMV.INDV_ID = IL.INDV_ID AND DMV.EFF_END_DT IS NULL) ");

    return jdbcTemplate.query(
        sb.toString(),
        rowMapperForIndvId,
        new Object[] {StringUtils.join(indvs, ',')});
  }

  @Override
  public List<CaseIndividualCargo> findByIndvsForCases(List<String> indvs) {
    final StringBuilder sqlString = new StringBuilder();
    sqlString.append(" WITH COMM_SEP_INDV_LIST AS (SELECT :1 INDV_COMMA_STR FROM DUAL), ");
    sqlString.append(" INDV_NUM_LIST ");
    sqlString.append(" AS (SELECT DISTINCT TO_NUMBER (CHR_INDV_ID) INDV_ID ");
    sqlString.append(" FROM ( SELECT REGEXP_SUBSTR (INDV_COMMA_STR, ");
    sqlString.append(" '[^,]+', ");
    sqlString.append(" 1, ");
    sqlString.append(" LEVEL) ");
    sqlString.append(" CHR_INDV_ID ");
    sqlString.append(" FROM COMM_SEP_INDV_LIST ");
    sqlString.append(" CONNECT BY REGEXP_SUBSTR (INDV_COMMA_STR, ");
    sqlString.append(" '[^,]+', ");
    sqlString.append(" 1, ");
    sqlString.append(" LEVEL) ");
    // The outer select has no DISTINCT, so an individual active in three cases produces three
    // CaseIndividualCargo rows. The unqualified CASE_NUM resolves to dcib because INDV_NUM_LIST
    // has only INDV_ID.
    sqlString.append(" IS NOT NULL)) SELECT CASE_NUM, dcib.INDV_ID ");
    sqlString.append(" FROM dc_case_individual_b dcib, INDV_NUM_LIST IL ");
    sqlString.append(" WHERE dcib.indv_id = il.indv_id ");
    // As in getIndvsForCaseList, only open memberships with active_in_case_sw 'Y' count. The check
    // here is keyed by the individual rather than by the case.
    sqlString.append(" AND EXISTS ");
    sqlString.append(" (SELECT NULL ");
    sqlString.append(" FROM DC_CASE_INDIVIDUAL DCI ");
    sqlString.append(" WHERE dci.indv_id = dcib.indv_id ");
    sqlString.append(" AND dci.case_num = dcib.case_num ");
    sqlString.append(" AND dci.indv_id = il.indv_id ");
    sqlString.append(" AND DCI.eff_end_dt IS NULL ");
    sqlString.append(" AND DCI.active_in_case_sw = 'Y') ");

    // The comma-joined ids are the only bind value, and each row is mapped through
    // caseIndividualModelRowMapper.
    return jdbcTemplate.query(
        sqlString.toString(),
        caseIndividualModelRowMapper,
        new Object[] {StringUtils.join(indvs, ',')});
  }
}
