/*
 * Lets a user choose, through Swing dialogs, which Oracle database hibernate.properties points at.
 * It first backs up hibernate.properties as hibernate.properties.orig if no backup exists. It then
 * reads the current settings and the connection list, which JAXB loads from
 * databaseConnections.xml into DatabaseConnections and DatabaseConnection. If the list file is
 * missing or empty, it reports the current connection and exits with status 0 without changing
 * anything. Otherwise the chosen connection's username, password and URL replace those in
 * hibernate.properties, while a cancelled choice or a failure shows a message and exits with
 * status 1.
 */
package motive.ecosystem.baseservices.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class SchemaSelector {
	public static void main(String[] args) throws Exception{
		DatabaseConnections conns = null;
		try{
			File origHiberFile = new File("../classes/hibernate.properties.orig");
			File finalHiberFile = new File("../classes/hibernate.properties");
			if (!origHiberFile.exists()) {
				SchemaPrimer.fileCopy(finalHiberFile, origHiberFile);
			}

			Properties hibernprops = new Properties();
			FileInputStream is = new FileInputStream(finalHiberFile);
		      
			hibernprops.load(is);
			is.close();
			String currentConnectionURL = hibernprops.getProperty("hibernate.connection.url");
		    String currentUser = hibernprops.getProperty("hibernate.connection.username");
		    // The text after the first "@" is used only in messages; for example,
		    // "jdbc:oracle:thin:@db1:1521:ORCL" gives "db1:1521:ORCL". A missing url property, or
		    // one without "@", fails here and reaches the outer catch, which exits with status 1.
		    String[] tokens = currentConnectionURL.split("@");
		    String connURL = tokens[1];
		    
		    
			File databaseConnectionsFile = new File("../classes/databaseConnections.xml");
			if (!databaseConnectionsFile.exists()) {
				JOptionPane.showMessageDialog(null, "No databaseConnections.xml file found. \nThe following database connection will be used: \n" + currentUser + "@" + connURL, "Database connection info", JOptionPane.INFORMATION_MESSAGE);
				// System.exit ends the JVM here, so the properties file is never rewritten on this
				// path.
				System.exit(0);
			} else {
				try {
					// The expected form is <connections><connection
					// id="..."><url>...</url><username>...</username><password>...</password></connection>...</connections>.
					JAXBContext jaxbContext = JAXBContext.newInstance(DatabaseConnections.class);
				    conns = (DatabaseConnections)jaxbContext.createUnmarshaller()
				            .unmarshal(databaseConnectionsFile);
				    
				    if (conns == null || conns.getAllConnections() == null || conns.getAllConnections().size() == 0) {
						JOptionPane.showMessageDialog(null, "No connections found in databaseConnections.xml file. \nThe following database connection will be used: \n" + currentUser + "@" + connURL, "Database connection info", JOptionPane.INFORMATION_MESSAGE);
						System.exit(0);
					} else {
						ArrayList<DatabaseConnection> allConns = conns.getAllConnections();
						ArrayList<String> ids = new ArrayList<String>();
						HashMap connsMap = new HashMap();
						for (DatabaseConnection conn: allConns) {
							// The key is both the text shown to the user and the lookup key; for
							// example, id dev, user app and url db1:1521:ORCL give "dev -
							// app@db1:1521:ORCL". Two connections with the same key are both
							// listed, but either choice selects the later one, because put
							// replaces the earlier entry.
							String key = conn.getId() + " - "+ conn.getUsername() + "@" + conn.getUrl();
							ids.add(key);
							connsMap.put(key, conn);
						}
						// Show choices and select the chosen connection.
						String selectedKey = (String)JOptionPane.showInputDialog(
			                    null,
			                    "Select the Database to connect to:",
			                    "Select DB connection",
			                    JOptionPane.PLAIN_MESSAGE,
			                    null,
			                    ids.toArray(),
			                    ids.get(0));

						// Cancelling or closing the dialog returns null, which ends the run with
						// status 1 and leaves the file unchanged.
						if (selectedKey == null) {//If a string was returned, it is not null.
							JOptionPane.showMessageDialog(null, "No connection selected. The Builder tool will not be started.", "No connection selected", JOptionPane.INFORMATION_MESSAGE);
							System.exit(1);
						} else {
							DatabaseConnection selected = (DatabaseConnection)connsMap.get(selectedKey);
							hibernprops.setProperty("hibernate.connection.username", selected.getUsername());
							hibernprops.setProperty("hibernate.connection.password", selected.getPassword());
							// The stored url holds only the part after the prefix; the thin-driver
							// prefix is added here, matching the split at "@" above.
							hibernprops.setProperty("hibernate.connection.url", "jdbc:oracle:thin:@" + selected.getUrl());
						}
					}
				} catch (Exception ex) {
					// The run exits with status 1 before the properties file is touched.
					JOptionPane.showMessageDialog(null, "Problems reading databaseConnections.xml file. \nThe Builder tool will not be started", "No connection information", JOptionPane.ERROR_MESSAGE);
					System.exit(1);
				}
				// This is reached only after a connection was chosen. The file is rewritten from
				// the loaded properties, so all other settings from the current file are kept.
				finalHiberFile.delete();
				FileOutputStream os = new FileOutputStream(finalHiberFile);
				hibernprops.store(os,null);
				os.close();
			}
		}catch(Exception ex){
			JOptionPane.showMessageDialog(null, "Problems with selecting database connections. \nThe Builder tool will not be started.", "Database connection selection error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}        
		System.exit(0);
	}
	
	@XmlRootElement(name = "book")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DatabaseConnection {
		@XmlAttribute
		private String id;
		
		@XmlElement
		private String url;
		
		@XmlElement
		private String username;
		
		@XmlElement
		private String password;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
		
	}
	
	@XmlRootElement(name = "connections")
	public static class DatabaseConnections {
		/**
		 * Each connection element becomes one list entry. With no such elements the list stays
		 * null, and main checks for that before using it.
		 */
		@XmlElement(name = "connection")
		private ArrayList<DatabaseConnection> connections;
		
		public void setConnections(ArrayList<DatabaseConnection> connections) {
			this.connections = connections;
		}
		
		public ArrayList<DatabaseConnection> getAllConnections() {
			return this.connections;
		}
	}
	
}
