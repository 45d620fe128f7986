package motive.ecosystem.servicemgmt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;
import jdk.security.jarsigner.JarSignerException;
import motive.ecosystem.ServiceInvocationException;
import motive.logging.Log;

/**
 * Signs jar files with the JDK's jar signer, using a key from the keystore named by the system
 * properties motive.keystore (the keystore file), motive.keystore.password (the password of the
 * keystore and of the key) and motive.keystore.alias (the key's alias). They are read on each call.
 */
public class JarSignerSecurityService implements EcoSecurityService {

	private static final Log log = Log.getLog(JarSignerSecurityService.class);

	public static final String KEYSTORE = "motive.keystore";
	public static final String PASSWORD = "motive.keystore.password";
	public static final String ALIAS = "motive.keystore.alias";

	public void signJarFile(File jarFile) throws IOException, ServiceInvocationException {
		String keystore = System.getProperty(KEYSTORE);
		String password = System.getProperty(PASSWORD);
		String alias = System.getProperty(ALIAS);
		if (keystore == null || password == null || alias == null) {
			throw new ServiceInvocationException("No signing key configured: set the system properties " + KEYSTORE
					+ ", " + PASSWORD + " and " + ALIAS + " to sign " + jarFile);
		}

		JarSigner signer;
		try {
			KeyStore ks = KeyStore.getInstance(new File(keystore), password.toCharArray());
			KeyStore.Entry key = ks.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
			if (!(key instanceof KeyStore.PrivateKeyEntry)) {
				throw new ServiceInvocationException("Keystore " + keystore + " holds no private key named " + alias);
			}
			signer = new JarSigner.Builder((KeyStore.PrivateKeyEntry) key).build();
		}
		catch (GeneralSecurityException e) {
			throw new ServiceInvocationException("Cannot read the signing key " + alias + " from " + keystore, e);
		}

		// The signed copy is written beside the file and then moved over it.
		File signed = new File(jarFile.getAbsoluteFile().getParentFile(), jarFile.getName() + ".signing");
		try {
			try (ZipFile in = new ZipFile(jarFile); OutputStream out = new FileOutputStream(signed)) {
				signer.sign(in, out);
			}
			Files.move(signed.toPath(), jarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (JarSignerException e) {
			throw new ServiceInvocationException("Cannot sign " + jarFile, e);
		}
		finally {
			signed.delete();
		}
		log.debug("signed " + jarFile + " with " + alias);
	}
}
