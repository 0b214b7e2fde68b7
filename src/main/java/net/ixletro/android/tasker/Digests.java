/*
 * Computes SHA1 or MD5 digests of files and strings and renders them as lowercase hex, optionally
 * split by colons. Each failure is logged under the tag "Enc" and gives a null digest, and toHex
 * passes that on as a null string.
 */
package net.ixletro.android.tasker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests
{
    /**
     * Feeds the stream to the digest in blocks of BLOCK_DIGEST_SIZE bytes until read returns 0 or
     * less. On an I/O or algorithm error the result is null.
     */
    private static byte[] streamDigest(InputStream stream, String algorithm)
    {
        byte digest[] = null;
        byte block[] = new byte[BLOCK_DIGEST_SIZE];

        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance(algorithm);
            int bytesRead;
            while ((bytesRead = stream.read(block)) > 0)
                md.update(block, 0, bytesRead);
            digest = md.digest();
        }
        catch (IOException e)
        {
            Logger.logErrorWithCause("Enc", "createDigest", e);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.logError("Enc", "createDigest: bad algorithm: " + algorithm);
        }

        return digest;
    }

    private static byte[] fileDigest(File path, String algorithm)
    {
        byte[] d;
        try
        {
            // A missing file is reported by the FileInputStream constructor before any hashing
            // starts.
            d = streamDigest(new FileInputStream(path), algorithm);
        }
        catch (FileNotFoundException e)
        {
            Logger.logError("Enc", "createDigest: fnf: " + path);
            d = null;
        }
        return d;
    }

    public static String toHex(byte[] digest)
    {
        String hexDigest;
        if (digest == null)
            hexDigest = null;
        else
        {
            hexDigest = "";
            for (int i = 0; i < digest.length; i++)
            {
                // adding 0x100 keeps the leading zero of each byte
                hexDigest += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
            }
        }

        return hexDigest;
    }

    public static String hexDigest(File file)
    {
        return toHex(fileDigest(file, "SHA1"));
    }

    private static byte[] stringDigest(String string, String algorithm)
    {
        byte[] digest;

        try
        {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // from one platform to another.
            md.update(string.getBytes());
            digest = md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.logError("Enc", "createDigest(str): bad algorithm: " + algorithm);
            digest = null;
        }

        return digest;
    }

    public static String hexDigest(String string)
    {
        return toHex(stringDigest(string, "SHA1"));
    }

    public static String md5Hex(String string)
    {
        return toHex(stringDigest(string, "MD5"));
    }

    /**
     * Inserts a colon between each pair of characters: "a1b2c3" becomes "a1:b2:c3". The input
     * needs at least two characters and an even length.
     */
    public static String colonSeparated(String hex)
    {
        StringBuilder hexBuffer = new StringBuilder();
        hexBuffer.append(hex.substring(0, 2));
        for (int i = 2; i < hex.length(); i += 2)
        {
            hexBuffer.append(':').append(hex.substring(i, i + 2));
        }
        return hexBuffer.toString();
    }

    private static int BLOCK_DIGEST_SIZE = 8192;

}
