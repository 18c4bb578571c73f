/*
 * Stores per-network login scripts and the credentials they use for an Android app. Each ESSID's
 * script and credential id live in a private SharedPreferences file. The username and password for
 * that id are two entries of a Java KeyStore saved to a file. CredKey encrypts each value on the
 * way in and extractSecret decrypts it on the way out. The constructor sets up both stores, and
 * when one is not set up its methods return false, null or -1.
 */
package com.ixvirio.hotspot.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class HotspotScriptStore {

	private static final String SCRIPT_STORE = "script-store";

	private static final String KEYSTORE_FILE = "creds.keystore";
	private static final String CREDS_PASSWORD_RANDOM_STRING = "eureka";
	private static final char[] KEY_PASSWORD = CoreUtils.md5("akerue")
			.toCharArray();

	private Context mContext;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;
	private KeyStore keyStore;
	private char[] keyStorePassword;
	private File keyStoreFile;

	/**
	 * A non-Context argument leaves every field null, so all script and credential methods then
	 * report failure.
	 */
	public HotspotScriptStore(Object context) {
		try {
			mContext = (Context) context;
		} catch (ClassCastException e) {
			return;
		}

		scriptStoreInit();
		credStoreInit();
	}

	private void scriptStoreInit() {
		mPrefs = mContext.getSharedPreferences(SCRIPT_STORE, Context.MODE_PRIVATE);
		if (mPrefs != null)
			mPrefsEditor = mPrefs.edit();
	}

	public boolean scriptStoreSet(String essid, String script, int credentialID) {
		if (mPrefs == null)
			return false;

		// Keys are the ESSID plus a suffix: ESSID "cafe" with id 3 stores "cafe-script" and
		// "cafe-credential-id" = 3, and that id is what the credential methods use to find the
		// username and password.
		mPrefsEditor.putString(essid + "-script", script);
		mPrefsEditor.putInt(essid + "-credential-id", credentialID);
		mPrefsEditor.commit();

		return true;
	}

	public String scriptStoreGetScript(String essid) {
		if (mPrefs == null)
			return null;

		return mPrefs.getString(essid + "-script", null);
	}

	public int scriptStoreGetCredentialId(String essid) {
		if (mPrefs == null)
			return -1;

		// -1 marks an ESSID with no stored credential id.
		return mPrefs.getInt(essid + "-credential-id", -1);
	}

	public boolean scriptStoreClearScripts() {
		if (mPrefs == null)
			return false;

		// Empties the whole preference file, scripts and credential ids alike, while keystore
		// entries stay in place.
		mPrefsEditor.clear();
		mPrefsEditor.commit();

		return true;
	}

	private void credStoreInit() {
		try {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e) {
			return;
		}

		// The store password is an MD5 of the device id plus a fixed suffix, so loading the saved
		// file needs the same device id.
		keyStorePassword = CoreUtils.md5(
				Hotspot.deviceId() + CREDS_PASSWORD_RANDOM_STRING)
				.toCharArray();

		String fsPath = mContext.getFileStreamPath("ixvirio")
				.getAbsolutePath();
		keyStoreFile = new File(fsPath + "/" + KEYSTORE_FILE);

		try {
			// With no file yet, load(null, ...) creates an empty keystore. Load errors are
			// ignored, leaving the store unloaded so that later keystore calls throw
			// KeyStoreException and the methods return false or null.
			FileInputStream fis = keyStoreFile.exists() ? new FileInputStream(
					keyStoreFile) : null;
			keyStore.load(fis, keyStorePassword);
		} catch (NoSuchAlgorithmException e) {
		} catch (CertificateException e) {
		} catch (IOException e) {
		}

	}

	private boolean credStoreSave() {
		if (keyStoreFile == null)
			return false;

		if (!keyStoreFile.exists()) {
			try {
				keyStoreFile.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(keyStoreFile);
		} catch (FileNotFoundException e) {
			return false;
		}

		try {
			// Writes every entry to the file, so each set or delete persists the full store.
			keyStore.store(fos, keyStorePassword);
		} catch (KeyStoreException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (CertificateException e) {
			return false;
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	public boolean credStoreCredSet(String username, String password,
			int credentialID) {
		if (keyStore == null)
			return false;

		try {
			// Each credential id owns two entries, "<id>-username" and "<id>-password", both under
			// KEY_PASSWORD. The entry holds a CredKey whose getEncoded yields the encrypted value
			// that extractSecret later decrypts.
			keyStore.setKeyEntry(credentialID + "-username", new CredKey(
					username), KEY_PASSWORD, null);
			keyStore.setKeyEntry(credentialID + "-password", new CredKey(
					password), KEY_PASSWORD, null);
		} catch (KeyStoreException e) {
			return false;
		}

		return credStoreSave();
	}

	public boolean credStoreCredDelete(int credId) {
		if (keyStore == null)
			return false;

		try {
			// Both entries of the id are removed before the store is saved.
			keyStore.deleteEntry(credId + "-username");
			keyStore.deleteEntry(credId + "-password");
		} catch (KeyStoreException e) {
			return false;
		}

		return credStoreSave();
	}

	public String credStoreGetUsername(int credID) {
		Key key;

		if (keyStore == null) {
			return null;
		}

		try {
			key = keyStore.getKey(credID + "-username", KEY_PASSWORD);
		} catch (UnrecoverableKeyException e) {
			return null;
		} catch (KeyStoreException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		return extractSecret(key);
	}

	public String credStoreGetPassword(int credID) {
		Key key;

		if (keyStore == null) {
			return null;
		}

		try {
			key = keyStore.getKey(credID + "-password", KEY_PASSWORD);
		} catch (UnrecoverableKeyException e) {
			return null;
		} catch (KeyStoreException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

		return extractSecret(key);
	}

	/**
	 * Reverses CredKey.getEncoded: the recovered key's bytes are decrypted with the same shared
	 * cipher and key, or read as plain bytes when no cipher exists, matching getEncoded's
	 * fallback. A missing entry (null key) or a decryption error gives null.
	 */
	private static String extractSecret(Key key) {
		byte[] c;

		if (key == null)
			return null;

		try {
			if (CredKey.cipher != null) {
				// The cipher object is shared with CredKey, so it is initialized for decryption on
				// every call.
				CredKey.cipher.init(Cipher.DECRYPT_MODE, CredKey.cipherKey);
				c = CredKey.cipher.doFinal(key.getEncoded());
				return new String(c);
			} else {
				return new String(key.getEncoded());
			}
		} catch (InvalidKeyException e) {
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}

		return null;
	}

	/* Keystore entry holding a credential string, encrypted with a device-derived DES key. */
	private final static class CredKey implements Key {

		private static final long serialVersionUID = 1L;
		private static Key cipherKey;
		private static Cipher cipher;

		private String payload;

		static {
			// The DES key is the first eight characters of "eu" plus the device id, so the id
			// needs at least six characters or substring throws.
			String pw = "eu" + Hotspot.deviceId();
			pw = pw.substring(0, 8);
			cipherKey = new SecretKeySpec(pw.getBytes(), "DES");

			try {
				// If this transformation is unavailable, cipher stays null and values are kept as
				// plain bytes.
				cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			} catch (NoSuchAlgorithmException e) {
			} catch (NoSuchPaddingException e) {
			}
		}

		CredKey(String string) {
			payload = string;
		}

		public byte[] getEncoded() {
			try {
				if (cipher != null) {
					// Initialized for encryption on every call, since extractSecret may have left
					// the shared cipher in decrypt mode.
					cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
					return cipher.doFinal(payload.getBytes());
				} else {
					return payload.getBytes();
				}
			} catch (InvalidKeyException e) {
			} catch (IllegalBlockSizeException e) {
			} catch (BadPaddingException e) {
			}

			return null;
		}

		public String getAlgorithm() {
			return "DES";
		}

		public String getFormat() {
			return "RAW";
		}
	}
}
