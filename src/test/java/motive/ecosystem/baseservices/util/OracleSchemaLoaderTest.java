/*
 * Runs the schema loader's main on a small DDL file, then opens a new connection to the same
 * service to show that every statement reached the database.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OracleSchemaLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsEveryStatementIntoADatabaseALaterConnectionSees() throws Exception {
		// The driver in this document keeps one database file per service name in this folder, so
		// the loader and the later connection both open LOADTEST.
		System.setProperty("oracle.standin.dir", tmp.newFolder("db").getPath());
		File ddl = tmp.newFile("test.ddl");
		Files.writeString(ddl.toPath(), "create table t1 (id number(19) not null,\n  name varchar2(40), primary key (id));\n"
				+ "insert into t1\nvalues (1, 'a');\ncreate sequence t1_seq\n");
		OracleSchemaLoader.main(new String[] { "localhost", "1521", "LOADTEST", "eco", "eco", ddl.getPath() });
		// Selecting t1_seq.nextval works only if the last create sequence, which has no semicolon,
		// ran. Reading 'a' shows that the two-line insert ran as well.
		try (Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/LOADTEST", "eco", "eco");
				ResultSet rs = con.createStatement().executeQuery("select name, t1_seq.nextval from t1")) {
			rs.next();
			assertEquals("a", rs.getString(1));
		}
	}
}
