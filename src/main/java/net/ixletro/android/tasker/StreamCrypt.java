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
  private static final byte[] IV = { -114, 18, 57, -100, 7, 114, 111, 90 };
  // placeholder salt for key derivation
  private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0 };
  private static Map decryptCiphers = new HashMap();
  private static Map encryptCiphers = new HashMap();

  public static String getDefaultKeyName()
  {
    return "default";
  }

  public static synchronized String encryptString(String paramString1, String paramString2)
  {
    String str = null;
    if (encryptCiphers.containsKey(paramString1))
    {
      try
      {
        byte[] arrayOfByte1 = paramString2.getBytes("UTF8");
        byte[] arrayOfByte2 = ((Cipher)encryptCiphers.get(paramString1)).doFinal(arrayOfByte1);
        str = new String(Base64.encode(arrayOfByte2));
      }
      catch (Exception localException)
      {
        Logger.logError("StreamCrypt", "decryptString: " + localException.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decryptString: no passphrase for key " + paramString1);
    }
    return str;
  }

  public static boolean isEncryptedFile(File paramFile)
  {
    return paramFile.toString().endsWith(".tec");
  }

  public static synchronized boolean hasKey(String paramString)
  {
    return encryptCiphers.containsKey(paramString);
  }

  public static synchronized boolean encryptStream(String paramString, InputStream paramInputStream, OutputStream paramOutputStream)
  {
    boolean bool = false;
    if (encryptCiphers.containsKey(paramString))
    {
      byte[] arrayOfByte = new byte[1024];
      try
      {
        CipherOutputStream localCipherOutputStream = new CipherOutputStream(paramOutputStream, (Cipher)encryptCiphers.get(paramString));
        while (true)
        {
          int j = paramInputStream.read(arrayOfByte);
          if (j < 0)
            break;
          localCipherOutputStream.write(arrayOfByte, 0, j);
        }
        localCipherOutputStream.flush();
        localCipherOutputStream.close();
        paramInputStream.close();
        bool = true;
      }
      catch (Exception localException)
      {
        Logger.logError("StreamCrypt", "encrypt: " + localException.toString() + ": bad key/algorithm ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "encrypt: no key for keyname: " + paramString);
    }
    return bool;
  }

  public static synchronized boolean initKeyFromPrefs(String paramString1, String paramString2, SharedPreferences paramSharedPreferences)
  {
    return ensureKey(paramString1, paramString2, paramSharedPreferences.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL"), paramSharedPreferences.getInt("kit", 1001));
  }

  public static synchronized boolean ensureKey(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    boolean bool;
    if (!encryptCiphers.containsKey(paramString1))
      bool = createKey(paramString1, paramString2, paramString3, paramInt);
    else
      bool = true;
    return bool;
  }

  public static synchronized String decryptString(String paramString1, String paramString2)
  {
    String str = null;
    if (decryptCiphers.containsKey(paramString1))
    {
      try
      {
        byte[] arrayOfByte1 = Base64.decode(paramString2);
        byte[] arrayOfByte2 = ((Cipher)decryptCiphers.get(paramString1)).doFinal(arrayOfByte1);
        str = new String(arrayOfByte2, "UTF8");
      }
      catch (Exception localException)
      {
        Logger.logError("StreamCrypt", "decryptString: " + localException.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decryptString: no passphrase for key " + paramString1);
    }
    return str;
  }

  public static synchronized void removeKey(String paramString)
  {
    encryptCiphers.remove(paramString);
    decryptCiphers.remove(paramString);
  }

  public static synchronized boolean decryptStream(String paramString, InputStream paramInputStream, OutputStream paramOutputStream)
  {
    boolean bool = false;
    if (decryptCiphers.containsKey(paramString))
    {
      byte[] arrayOfByte = new byte[1024];
      try
      {
        CipherInputStream localCipherInputStream = new CipherInputStream(paramInputStream, (Cipher)decryptCiphers.get(paramString));
        while (true)
        {
          int j = localCipherInputStream.read(arrayOfByte);
          if (j < 0)
            break;
          paramOutputStream.write(arrayOfByte, 0, j);
        }
        paramOutputStream.flush();
        paramOutputStream.close();
        localCipherInputStream.close();
        bool = true;
      }
      catch (Exception localException)
      {
        Logger.logError("StreamCrypt", "decrypt: " + localException.toString() + ": bad key ?");
      }
    }
    else
    {
      Logger.logError("StreamCrypt", "decrypt: no key for keyname: " + paramString);
    }
    return bool;
  }

  private static boolean createKey(String paramString1, String paramString2, String paramString3, int paramInt)
  {
    try
    {
      PBEKeySpec localPBEKeySpec = new PBEKeySpec(paramString2.toCharArray(), SALT, paramInt);
      SecretKey localSecretKey = SecretKeyFactory.getInstance(paramString3).generateSecret(localPBEKeySpec);
      Cipher localCipher1 = Cipher.getInstance(localSecretKey.getAlgorithm());
      Cipher localCipher2 = Cipher.getInstance(localSecretKey.getAlgorithm());
      // API 19 and later initialise the ciphers without an explicit IV
      IvParameterSpec localIvParameterSpec;
      if (TaskerUtils.getSdkVersion() >= 19)
        localIvParameterSpec = null;
      else
        localIvParameterSpec = new IvParameterSpec(IV);
      localCipher1.init(1, localSecretKey, localIvParameterSpec);
      localCipher2.init(2, localSecretKey, localIvParameterSpec);
      encryptCiphers.put(paramString1, localCipher1);
      decryptCiphers.put(paramString1, localCipher2);
      return true;
    }
    catch (Exception localException)
    {
      Logger.logError("StreamCrypt", "crypt setup: " + localException.toString());
    }
    return false;
  }
}
