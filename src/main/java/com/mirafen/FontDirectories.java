/*
 * Collects candidate font directory paths for the running system as strings in a raw List. On
 * Windows it adds the fonts folder under the windir property when that folder exists, then two
 * fixed Windows paths. On any other system it adds a fixed set of Unix font paths. In both cases
 * java.home/lib/fonts is appended if it exists. Only the windir and java.home entries are checked
 * on disk, so callers must expect directories that are missing and entries that repeat.
 */
package com.mirafen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to enumerate the default font directories on the local machine.
 */
public class FontDirectories
	{
	public static boolean isWindows()
		{
		// The branch is chosen by the os.name system property's prefix, and any name not starting
		// with "Windows" takes the Unix list.
		return System.getProperty("os.name").startsWith("Windows");
		}

	public static List getFontDirectories()
		{
		// A new list is built on each call, so callers may change it. Order is kept: the checked
		// windir folder comes first, the fixed entries next, and java.home last.
		ArrayList directories = new ArrayList();

		if(isWindows())
			{
			String windir = System.getProperty("windir");

			// windir may be unset or empty, and then only the fixed Windows paths are added.
			if((windir != null) && (windir.length() > 0))
				{
				File windirFile = new File(windir);
				if(windirFile.exists() && windirFile.isDirectory())
					{
					File windirFontsFile = new File(windirFile, "fonts");
					if(windirFontsFile.exists() && windirFontsFile.isDirectory())
						{
						directories.add(windirFontsFile.getAbsolutePath());
						}
					}
				}

			// These are added without checking that they exist and without comparing them with the
			// windir entry, so the same folder can appear twice with different case.
			directories.add("C:\\WINNT\\Fonts");

			directories.add("C:\\windows\\Fonts");
			}
		else // *nix
			{
			// These fixed paths are added without any check, and many of them will not exist on a
			// given machine.
			directories.add("/usr/X/lib/X11/fonts/TrueType");
			directories.add("/usr/share/fonts/default/TrueType");
			directories.add("/usr/openwin/lib/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/euro_fonts/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_2/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_5/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_7/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_8/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_9/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_13/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/iso_8859_15/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/ar/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/hi_IN.UTF-8/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/ja/X11/fonts/TT");
			directories.add("/usr/openwin/lib/locale/ko/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/ko.UTF-8/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/KOI8-R/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/ru.ansi-1251/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/th_TH/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/zh_TW/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/zh_TW.BIG5/X11/fonts/TT");
			directories.add("/usr/openwin/lib/locale/zh_HK.BIG5HK/X11/fonts/TT");
			directories.add("/usr/openwin/lib/locale/zh_CN.GB18030/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/zh/X11/fonts/TrueType");
			directories.add("/usr/openwin/lib/locale/zh.GBK/X11/fonts/TrueType");

			directories.add("/usr/X11R6/lib/X11/fonts/TrueType");
			directories.add("/usr/X11R6/lib/X11/fonts/truetype");
			directories.add("/usr/X11R6/lib/X11/fonts/tt");
			directories.add("/usr/X11R6/lib/X11/fonts/TTF");
			directories.add("/usr/X11R6/lib/X11/fonts/OTF");
			directories.add("/usr/share/fonts/ja/TrueType");
			directories.add("/usr/share/fonts/truetype");
			directories.add("/usr/share/fonts/ko/TrueType");
			directories.add("/usr/share/fonts/zh_CN/TrueType");
			directories.add("/usr/share/fonts/zh_TW/TrueType");
			directories.add("/var/lib/defoma/x-ttcidfont-conf.d/dirs/TrueType");
			}

		// Include java.home/lib/fonts
		File javaFontsDir = new File(System.getProperty("java.home"), "lib/fonts");
		// The folder is added only when present, as an absolute path.
		if(javaFontsDir.exists())
			{
			directories.add(javaFontsDir.getAbsolutePath());
			}

		return directories;
		}
	}
