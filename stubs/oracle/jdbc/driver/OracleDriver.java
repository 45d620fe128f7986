package oracle.jdbc.driver;

import java.io.File;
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
 * used; user and password are passed through.
 */
public class OracleDriver implements Driver {

	private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@(?://)?([^:/]+):(\\d+)[:/](\\w+)");

	static {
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
		return new org.h2.Driver().connect(h2Url, info);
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
