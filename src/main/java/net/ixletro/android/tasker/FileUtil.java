package net.ixletro.android.tasker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small file helpers for the app factory.
 */
public final class FileUtil
{
	/**
	 * The entry names of a zip file; empty when it is missing or not a zip.
	 */
	public static List<String> listZipEntries(File zip)
	{
		List<String> names = new ArrayList<String>();
		// try-with-resources closes the zip even when reading fails.
		try (ZipFile zf = new ZipFile(zip))
		{
			for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); )
				names.add(e.nextElement().getName());
		}
		catch (Exception e)
		{
			Logger.logWarn("FileUtil", "listZipEntries: " + zip + ": " + e);
		}
		return names;
	}

	public static byte[] toBytes(String text)
	{
		// Always UTF-8, whatever the platform default charset is.
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
