package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

/**
 * Builds app-factory commands that create keystores, and copies keystore files between the files
 * directory and the factory cache directory. Everywhere, the user keystore takes precedence over
 * the auto keystore.
 */
public final class KeystoreManager {

	// key algorithm
	private static String keyAlgorithm = "RSA";

	// Factory ----------------------------------------------------
	private static int factoryVersion = 9125;

	/** Creates a new factory command to generate user keystores. */
	public static Intent createKeystoreIntent(Context cxt,
	                                          String storePass, String certPass,
	                                          String companyName, String unitName, String appName,
	                                          String cityName, String subdivName,
	                                          String countryCode) {

		ArrayList<String> args = new ArrayList<String>();
		// The arguments are positional: store type, store password, alias, key password, six
		// certificate owner fields, key algorithm, signature algorithm, key size, and factory
		// version. createAutoKeystoreIntent uses the same order.
		AppFactoryBuilder.addCommand(args, 'k',
				"BKS",
				storePass,
				"Cert",
				certPass,
				companyName,
				unitName,
				appName,
				cityName,
				subdivName,
				countryCode,
				keyAlgorithm,
				"SHA1withRSA",
				String.valueOf(2048),
				String.valueOf(factoryVersion));

		return buildFactoryIntent(cxt, args);
	}

	/**
	 * Composes a factory intent.
	 * @param cxt context
	 * @param args arguments
	 */
	private static Intent buildFactoryIntent(Context cxt, ArrayList<String> args) {
		// Addresses the Factory activity by explicit component. saveKeystoreFromResult reads the
		// returned bytes from the "result" extra.
		return new Intent().setComponent(new ComponentName("net.ixletro.android.appfactory", "net.ixletro.android.appfactory.Factory"))
				.putExtra("title", ResourceUtils.getString(cxt, 39, new Object[0]))
				.putExtra("return", true)
				.putExtra("commands", args)
				.putExtra("light", ThemeUtils.isLightTheme(cxt));
	}

	/** Gets the MD5 fingerprint of the certificate in the user keystore. */
	public static String getCertFingerprint(Context cxt, String certPass) {
		File ksFile = getUserKeystoreFile(cxt);
		// Reads only the user keystore file. Returns null when the store cannot be loaded or has
		// no matching private key entry, because a null store fails inside the caught block below.
		KeyStore ks = loadKeyStore(ksFile, "<keystore-password>");
		return findCertFingerprint(ks, "Cert", certPass, true, true);
	}

	/**
	 * Determines country code from locale info.
	 *
	 * @param res resources
	 * @return re-formatted country code from locale
	 */
	public static String getCountryCode(Resources res) {
		Configuration cfg = res.getConfiguration();
		String country = cfg.locale.getCountry();
		// Anything that is not a two-letter country falls back to "US".
		if (TextUtils.isEmpty(country) || country.length() != 2) {
			country = "US";
		}
		return country.toUpperCase();
	}

	/** Parses keystore and searches for cert. */
	private static String findCertFingerprint(KeyStore pKeyStore, String pCertAlias, String pCertPass, boolean pMd5, boolean pSha1) {
		// The result is the MD5 of the encoded certificate as hex, colon separated and
		// upper-cased. It is null when nothing matches or on any error.
		String result = null;

		try {
			Enumeration<String> aliases = pKeyStore.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();

				if (alias.equals(pCertAlias)) {
					KeyStore.Entry entry = pKeyStore.getEntry(alias, new KeyStore.PasswordProtection(pCertPass.toCharArray()));
					// An exact class comparison, so only a PrivateKeyEntry under the alias yields
					// a fingerprint.
					if (entry.getClass() == KeyStore.PrivateKeyEntry.class) {
						KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) entry;
						MessageDigest digest = MessageDigest.getInstance("MD5");

						digest.update(key.getCertificate().getEncoded());
						result = Digests.toHex(digest.digest());
						result = Digests.colonSeparated(result);
						result = result.toUpperCase();
					}
				}
			}
		} catch (Exception e) {
			Logger.logException("MKS", "getCertFingerprint", e);
		}

		return result;
	}

	/**
	 * Loads a keystore instance from a file.
	 * Logs failure.
	 *
	 * @param file     file with keystore file
	 * @param password initial keystore password
	 * @return optional keystore instance
	 */
	private static KeyStore loadKeyStore(File file, String password) {
		KeyStore result = null;
		// A missing file or wrong password surfaces as KeyStoreException, which is logged and
		// gives null.
		KeyStore.Builder builder = KeyStore.Builder.newInstance("BKS", null, file, new KeyStore.PasswordProtection(password.toCharArray()));
		try {
			result = builder.getKeyStore();
		} catch (KeyStoreException e) {
			Logger.logErrorWithCause("MKS", "fromFile: " + file, e);
		}
		return result;
	}

	/**
	 * Copies the user keystore, or failing that the auto keystore, to the factory directory.
	 *
	 * @param cxt context
	 * @return success
	 */
	public static boolean copyKeystoreToFactory(Context cxt) {
		// Having no keystore at all counts as success. Only a missing cache directory or a failed
		// copy returns false.
		boolean success = true;
		File user = getUserKeystoreFile(cxt);
		File auto = getAutoKeystoreFile(cxt);
		File source = null;
		if (user.exists()) {
			source = user;
		} else if (auto.exists()) {
			source = auto;
		}
		if (source != null) {
			File factory = TaskerUtils.getCacheFile("factory");
			success = factory != null &&
					TaskerUtils.copyFile(source, new File(factory, source.getName()));
		}
		return success;
	}

	/**
	 * Creates a new keystore file from the given intent result.
	 * @param cxt context
	 * @param result result code from activity
	 * @param data intent data
	 * @return success
	 */
	public static boolean saveKeystoreFromResult(Context cxt, int result, Intent data, String filename) {
		boolean success = false;
		if (result == Activity.RESULT_OK) {
			byte[] bytes = data.getByteArrayExtra("result");
			try {
				// Writes the bytes of the "result" extra into the app-private file filename. Any
				// result other than OK returns false.
				success = TaskerUtils.copyStream(new ByteArrayInputStream(bytes), cxt.openFileOutput(filename, Context.MODE_PRIVATE));
			} catch (FileNotFoundException e) {
				Logger.logErrorWithCause("MKS", "createFromIntent", e);
			}
		}
		return success;
	}

	/**
	 * If the factory directory contains a user- or auto-keystore file, restores that keystore to the app's file directory.
	 *
	 * @param cxt context
	 * @return success
	 */
	public static boolean restoreKeystoreFromFactory(Context cxt) {
		boolean success = false;
		File factory = TaskerUtils.getCacheFile("factory");
		if (factory != null) {
			File user = new File(factory, "keystore.user");
			File auto = new File(factory, "keystore.auto");
			File source = null;
			if (user.exists()) {
				source = user;
			} else if (auto.exists()) {
				source = auto;
			}
			// Nothing to restore counts as success. A missing factory directory returns false even
			// then.
			if (source == null) {
				success = true;
			} else {
				File localCopy = cxt.getFilesDir();
				success = localCopy != null &&
						TaskerUtils.copyFile(source, new File(localCopy, source.getName()));
			}
		}
		return success;
	}

	/**
	 * Determines whether a user-specified keystore exists on the device.
	 *
	 * @param cxt context
	 * @return true if exists
	 */
	public static boolean hasUserKeystore(Context cxt) {
		return TaskerUtils.fileExists(cxt, "keystore.user");
	}

	/**
	 * Determines whether a auto-keystore exists on the device.
	 *
	 * @param cxt context
	 * @return true if exists
	 */
	public static boolean hasAutoKeystore(Context cxt) {
		return TaskerUtils.fileExists(cxt, "keystore.auto");
	}

	// ---------------------------------------------------------------------

	/**
	 * Generates an intent for creation of an automatic keystore.
	 * @param cxt my context
	 * @return the new intent
	 */
	public static Intent createAutoKeystoreIntent(Context cxt) {
		ArrayList<String> args = new ArrayList<String>();
		AppFactoryBuilder.addCommand(
				args, 'k',
				"BKS",
				"<keystore-password>",
				"Cert",
				"<cert-password>",
				"Tasker User " + String.valueOf(Math.abs(new Random().nextInt())),
				"Android Developers",
				"Tasker Users",
				"Anon",
				"Anon",
				getCountryCode(cxt.getResources()),
				keyAlgorithm,
				"SHA1withRSA",
				String.valueOf(2048),
				String.valueOf(factoryVersion));
		return buildFactoryIntent(cxt, args);
	}

	public static File getUserKeystoreFile(Context cxt) {
		return new File(cxt.getFilesDir(), "keystore.user");
	}

	public static File getAutoKeystoreFile(Context cxt) {
		return new File(cxt.getFilesDir(), "keystore.auto");
	}

	/** Makes the keystores readable by the world. */
	public static void makeKeystoresReadable(Context cxt) {
		for (File f : new File[]{getUserKeystoreFile(cxt), getAutoKeystoreFile(cxt)}) {
			// The false owner-only flag grants read access to all users, not just the owner.
			f.setReadable(true, false);
		}
	}
}
