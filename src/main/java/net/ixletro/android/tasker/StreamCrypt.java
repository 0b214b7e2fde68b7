/*
 * Keeps one encrypt and one decrypt cipher per key name in static maps, built by password-based
 * key derivation from a passphrase. The methods that touch the maps are synchronized on the class,
 * so maps and shared ciphers are used by one thread at a time. A key must be set up with ensureKey
 * or initKeyFromPrefs first; otherwise the string and stream methods log and return null or false.
 * Strings travel as Base64 of the cipher output over UTF-8 bytes, and streams are copied in
 * 1024-byte chunks through CipherInputStream or CipherOutputStream.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

public final class StreamCrypt
{
  /**
   * Passed to both ciphers only when the SDK version is below 19.
   */
  private static final byte[] IV = { -114, 18, 57, -100, 7, 114, 111, 90 };
  // placeholder salt for key derivation
  private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * Both maps share key names and are filled and emptied together by createKey and removeKey.
   */
  private static Map decryptCiphers = new HashMap();
  private static Map encryptCiphers = new HashMap();

  public static String getDefaultKeyName()
  {
    return "default";
  }

  /**
   * Encrypts the UTF-8 bytes in one doFinal call and Base64-encodes the result; logs and returns
   * null when the key is unknown or the cipher throws.
   */
  public static synchronized String encryptString(String keyName, String text)
  {
    String result = null;
    if (encryptCiphers.containsKey(keyName))
    {
      try
      {
        byte[] input = text.getBytes("UTF8");
        byte[] output = ((Cipher)encryptCiphers.get(keyName)).doFinal(input);
        result = new String(Base64.encode(output));
      }
      catch (Exception e)
      {
        Logger.logError("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decryptString: no passphrase for key " + keyName);
    }
    return result;
  }

  /**
   * Decided by the ".tec" suffix alone; the contents are not read.
   */
  public static boolean isEncryptedFile(File file)
  {
    return file.toString().endsWith(".tec");
  }

  /**
   * Checks only the encrypt map, which createKey always fills together with the decrypt map.
   */
  public static synchronized boolean hasKey(String keyName)
  {
    return encryptCiphers.containsKey(keyName);
  }

  /**
   * Copies in to the cipher stream until read returns -1, then closes the cipher stream, and with
   * it out, and in; after an exception they stay open and false is returned.
   */
  public static synchronized boolean encryptStream(String keyName, InputStream in, OutputStream out)
  {
    boolean ok = false;
    if (encryptCiphers.containsKey(keyName))
    {
      byte[] buffer = new byte[1024];
      try
      {
        CipherOutputStream cipherOut = new CipherOutputStream(out, (Cipher)encryptCiphers.get(keyName));
        while (true)
        {
          int count = in.read(buffer);
          if (count < 0)
            break;
          cipherOut.write(buffer, 0, count);
        }
        // close runs the cipher's final step, writing the last padded block; output is incomplete
        // without it.
        cipherOut.flush();
        cipherOut.close();
        in.close();
        ok = true;
      }
      catch (Exception e)
      {
        Logger.logError("StreamCrypt", "encrypt: " + e.toString() + ": bad key/algorithm ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "encrypt: no key for keyname: " + keyName);
    }
    return ok;
  }

  /**
   * Algorithm name and iteration count come from preferences "kcph" and "kit", with the shown
   * defaults when absent.
   */
  public static synchronized boolean initKeyFromPrefs(String keyName, String passphrase, SharedPreferences prefs)
  {
    return ensureKey(keyName, passphrase, prefs.getString("kcph", "PBFOzlvZP8Nvj505EzmBGD-SJW-IcscIXI"), prefs.getInt("kit", 1001));
  }

  /**
   * An existing name is kept even if a different passphrase is passed; removeKey must run first to
   * replace it.
   */
  public static synchronized boolean ensureKey(String keyName, String passphrase, String algorithm, int iterations)
  {
    boolean ok;
    if (!encryptCiphers.containsKey(keyName))
      ok = createKey(keyName, passphrase, algorithm, iterations);
    else
      ok = true;
    return ok;
  }

  /**
   * Inverse of encryptString: Base64-decodes, decrypts in one call and reads the bytes as UTF-8;
   * logs and returns null on an unknown key or a cipher error.
   */
  public static synchronized String decryptString(String keyName, String text)
  {
    String result = null;
    if (decryptCiphers.containsKey(keyName))
    {
      try
      {
        byte[] input = Base64.decode(text);
        byte[] output = ((Cipher)decryptCiphers.get(keyName)).doFinal(input);
        result = new String(output, "UTF8");
      }
      catch (Exception e)
      {
        Logger.logError("StreamCrypt", "decryptString: " + e.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decryptString: no passphrase for key " + keyName);
    }
    return result;
  }

  public static synchronized void removeKey(String keyName)
  {
    encryptCiphers.remove(keyName);
    decryptCiphers.remove(keyName);
  }

  /**
   * Writes decrypted bytes to out, then closes out and the cipher stream; a cipher error is logged
   * and returns false, and bytes already written to out remain.
   */
  public static synchronized boolean decryptStream(String keyName, InputStream in, OutputStream out)
  {
    boolean ok = false;
    if (decryptCiphers.containsKey(keyName))
    {
      byte[] buffer = new byte[1024];
      try
      {
        CipherInputStream cipherIn = new CipherInputStream(in, (Cipher)decryptCiphers.get(keyName));
        while (true)
        {
          int count = cipherIn.read(buffer);
          if (count < 0)
            break;
          out.write(buffer, 0, count);
        }
        out.flush();
        out.close();
        cipherIn.close();
        ok = true;
      }
      catch (Exception e)
      {
        Logger.logError("StreamCrypt", "decrypt: " + e.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decrypt: no key for keyname: " + keyName);
    }
    return ok;
  }

  /**
   * Derives a key from passphrase, salt and iteration count with the named factory and builds one
   * cipher per direction from the key's algorithm; any failure logs and leaves both maps
   * unchanged, since the puts come after both inits.
   */
  private static boolean createKey(String keyName, String passphrase, String algorithm, int iterations)
  {
    try
    {
      PBEKeySpec keySpec = new PBEKeySpec(passphrase.toCharArray(), SALT, iterations);
      SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
      Cipher encrypter = Cipher.getInstance(key.getAlgorithm());
      Cipher decrypter = Cipher.getInstance(key.getAlgorithm());
      // API 19 and later initialise the ciphers without an explicit IV
      IvParameterSpec iv;
      if (TaskerUtils.getSdkVersion() >= 19)
        iv = null;
      else
        iv = new IvParameterSpec(IV);
      // Both ciphers use the same key and IV, so data encrypted under a name decrypts under that
      // name.
      encrypter.init(Cipher.ENCRYPT_MODE, key, iv);
      decrypter.init(Cipher.DECRYPT_MODE, key, iv);
      encryptCiphers.put(keyName, encrypter);
      decryptCiphers.put(keyName, decrypter);
      return true;
    }
    catch (Exception e)
    {
      Logger.logError("StreamCrypt", "crypt setup: " + e.toString());
    }
    return false;
  }
}
