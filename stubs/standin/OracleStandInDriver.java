/*
 * Oracle stand-in (test classpath only): a JDBC driver for "jdbc:oracle-standin:<H2 URL part>"
 * that opens H2 in Oracle mode and passes each statement on,
 * changing only what H2 lacks of the Oracle SQL in SharedOperationsDAO.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver {
	private static final String PREFIX = "jdbc:oracle-standin:";
	private static final String H2_SETTINGS = ";MODE=Oracle;QUERY_CACHE_SIZE=0";

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Oracle's hierarchical row generator becomes a cross join with SYSTEM_RANGE, whose X stands for
	 * LEVEL (a bound VARCHAR2 holds at most 4000 characters, so no more tokens); Oracle's positional
	 * :name placeholders become ?, and a bare ? in a select list gets a type.
	 */
	static String toH2(String sql) {
		return sql.replaceAll("(?i)\\s+CONNECT\\s+BY\\s", ", SYSTEM_RANGE(1, 4000) WHERE ")
				.replaceAll("(?i)\\bLEVEL\\b", "X")
				.replaceAll(":\\w+", "?")
				.replaceAll("(?i)SELECT\\s+\\?\\s", "SELECT CAST(? AS VARCHAR(4000)) ");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = org.h2.Driver.load().connect("jdbc:h2:" + url.substring(PREFIX.length()) + H2_SETTINGS, info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
				(proxy, method, args) -> {
					if (args != null && args.length > 0 && args[0] instanceof String && method.getName().startsWith("prepare")) {
						args[0] = toH2((String) args[0]);
					}
					try {
						return method.invoke(h2, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() {
		return Logger.getLogger(OracleStandInDriver.class.getPackageName());
	}
}
