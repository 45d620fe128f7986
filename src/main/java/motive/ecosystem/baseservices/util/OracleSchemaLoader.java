package motive.ecosystem.baseservices.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

import oracle.jdbc.driver.OracleDriver;

public class OracleSchemaLoader {
	
	private String hostName;
	private String serviceName;
	private String loginName;
	private String password;
	private String portNumber = "1521";
	private String ddlFileName;
	
	/**
	 * Runs every ";"-separated statement in ddlFileName in file order, over one connection. Each
	 * line is appended after a line break before splitting, so a statement may span lines.
	 */
	public void loadSchema() throws SQLException, IOException {
		/**
		 * Queries separated by ";" will be executed.
		 * Thus queries will be split on ";" and then executed
		 */
		OracleDriver oc = new OracleDriver();
		// Thin URL in host:port:service form, e.g. "jdbc:oracle:thin:@db1:1521:ORCL". The 1521
		// default stays only when main does not set the port.
		String connectionString = "jdbc:oracle:thin:@"+hostName+":"+portNumber+":"+serviceName;
		System.out.println("Connection String :"+connectionString);
		Connection con = DriverManager.getConnection(connectionString,loginName,password);  
		Statement st = con.createStatement();
		
		BufferedReader ddlFile = new BufferedReader(new FileReader(ddlFileName));
		StringBuffer ddlBuffer = new StringBuffer();
		String value = null;
		while((value = ddlFile.readLine()) !=null){
			// An empty line adds nothing, so blank lines after the last ";" make no statement.
			if (value.length() > 0)
				ddlBuffer.append('\n').append(value);
		}
		ddlFile.close();
		// StringTokenizer returns no empty tokens, so ";;" or a trailing ";" produces no empty
		// statement.
		StringTokenizer tokenizer = new StringTokenizer(ddlBuffer.toString(),";");
		while(tokenizer.hasMoreElements()){
			String sql = (String) tokenizer.nextElement();
			System.out.println("SQL:"+sql);
			st.execute(sql);
		}
		st.close();
		con.close();
        
	    
	}
	public static void main(String []args) throws InterruptedException{
	
		// Five arguments are required. The sixth, the DDL file, defaults to "oracle.ddl".
		if(args==null || args.length <5)
		{
			System.out.println("Usage:OracleSchemaLoader hostname portNumber serviceName loginName password ddlFileName");
			return;
		}
		OracleSchemaLoader loader = new OracleSchemaLoader();
		try {
			loader.hostName = args[0];
			loader.portNumber = args[1];
			loader.serviceName = args[2];
			loader.loginName = args[3];
			loader.password = args[4];
			if (args.length>5)
			{
                loader.ddlFileName = args[5];
			}
			else{
				loader.ddlFileName = "oracle.ddl";
			}
   
			loader.loadSchema();
		}
		catch(SQLException e){
			// Pauses 5 s after a database error, or 20 s after a file error, before main returns.
			e.printStackTrace();
			Thread.sleep(5000);
		} catch (IOException e) {
			e.printStackTrace();
			Thread.sleep(20000);
		}
	}
}
