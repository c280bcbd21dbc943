/*
 * Stand-in for the PLC comm library's settings shared by its beans: the hosting applet, the FTP
 * root and the language.
 */
package com.schneiderautomation.misc;

import java.applet.Applet;
import java.util.Locale;

public final class GlobalConfig
{
	private static Applet applet;
	private static String ftpRoot;
	private static String language;

	private GlobalConfig()
	{
	}

	public static void setApplet(Applet hostApplet)
	{
		applet = hostApplet;
	}

	public static void setFtpRoot(String root)
	{
		ftpRoot = root;
	}

	public static String getFtpRoot()
	{
		return ftpRoot;
	}

	public static void setLanguage(String lang)
	{
		language = lang;
	}

	/**
	 * @return the language set, or the default locale's when none is
	 */
	public static String getLanguage()
	{
		return language == null ? Locale.getDefault().getLanguage() : language;
	}
}
