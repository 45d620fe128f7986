package oracle.jdbc.driver;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the Oracle server and its JDBC driver, which cannot run here. It accepts the thin URLs
 * jdbc:oracle:thin:@host:port:SID and jdbc:oracle:thin:@host:port/SERVICE and hands the connection on
 * to an H2 file database in Oracle mode, one per SID or service, kept in the folder named by the system
 * property oracle.standin.dir (default: .oracle-standin in the user's home). The host and port are not
 * used; user and password are passed through. Where Oracle and H2 resolve a statement differently, the
 * statement is rewritten into the H2 form of what Oracle does (see qualifyOrderBy), and nulls are sorted
 * as Oracle sorts them.
 */
public class OracleDriver implements Driver {

	private static final Pattern DISTINCT_ORDER_BY = Pattern.compile("(?is)^\\s*select\\s+distinct\\s.*\\sorder by (\\w+)(\\s.*)?$");

	private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@(?://)?([^:/]+):(\\d+)[:/](\\w+)");

	static {
		// Oracle sorts nulls last in an ascending order and first in a descending one; H2 does so with this.
		System.setProperty("h2.sortNullsHigh", "true");
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && THIN_URL.matcher(url).matches();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Matcher m = THIN_URL.matcher(url);
		m.matches();
		String dir = System.getProperty("oracle.standin.dir",
				new File(System.getProperty("user.home"), ".oracle-standin").getPath());
		String h2Url = "jdbc:h2:file:" + new File(dir, m.group(3)).getAbsolutePath() + ";MODE=Oracle";
		Connection h2 = new org.h2.Driver().connect(h2Url, info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().startsWith("prepare")) {
						args[0] = qualifyOrderBy((String) args[0]);
					}
					try {
						return method.invoke(h2, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	/**
	 * Oracle takes an unqualified column in the ORDER BY of a SELECT DISTINCT as the table column of
	 * that name, which the select list holds as alias.column; H2 finds it only when it is qualified.
	 */
	static String qualifyOrderBy(String sql) {
		Matcher m = DISTINCT_ORDER_BY.matcher(sql);
		if (!m.matches()) {
			return sql;
		}
		Matcher column = Pattern.compile("(?i)(\\w+)\\." + m.group(1) + "\\s+as\\s").matcher(sql);
		if (!column.find()) {
			return sql;
		}
		return sql.substring(0, m.start(1)) + column.group(1) + "." + sql.substring(m.start(1));
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
