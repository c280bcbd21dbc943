package com.zentevo.rdelite;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A zip archive on the local disk, or at a path against a file: or http: URL.
 */
public class FileManager
{
	private final URL base;
	private final String path;

	public FileManager(String zipFile)
	{
		this(null, zipFile);
	}

	/**
	 * A null base means the path is a local file.
	 */
	public FileManager(URL base, String path)
	{
		this.base = base;
		this.path = path;
	}

	/**
	 * The web designer's archive is local, as this one already is.
	 */
	public void setIsWDApplet(boolean isWDApplet)
	{
	}

	/**
	 * @return the stream of the entry, to be closed by the caller
	 * @throws IOException when the archive or the entry is missing
	 */
	public InputStream getZipEntry(String name) throws IOException
	{
		ZipInputStream zip = new ZipInputStream(base == null ? new FileInputStream(path) : new URL(base, path).openStream());
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
		{
			if (entry.getName().equals(name))
				return zip;
		}
		zip.close();
		throw new FileNotFoundException(name + " not in " + path);
	}
}
