package com.mirafen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Provides certain font settings.
 * </p>
 */
public final class FontSettings
	{
	private int version = 1;
	private boolean embedFonts = true;
	/**
	 * Null means no extra directories have been set; the getter passes null through rather than
	 * returning an empty list.
	 */
	private java.util.List fontDirectories = null;
	private java.util.Map fontEncodings = null;

	/**
	 * Returns a list of the default font directories on the local system.
	 * <p>
	 * The font locations returned by this method differ based on the OS.
	 * <ul>
	 * <li>Windows - the fonts subdirectory of windir, C:\WINNT\Fonts and C:\windows\Fonts.</li>
	 * <li>Other systems - a large selection of common Unix font locations.</li>
	 * <li>All systems - java.home/lib/fonts, if it exists.</li>
	 * </ul>
	 * </p>
	 *
	 * @return A list of the default font directories on the local system.
	 * Individual items are of type String.
	 */
	public java.util.List getDefaultFontDirectories()
		{
		// The list is rebuilt from the system on each call, so it reflects the current machine and
		// environment.
		return FontDirectories.getFontDirectories();
		}

	/**
	 * Determines if the fonts used in a workbook will be embedded when the file
	 * is encoded.
	 * <p>
	 * By default, fonts are embedded.
	 * </p>
	 * @return true if the fonts used in a workbook will be embedded when the
	 * file is encoded; false otherwise.
	 */
	public boolean getEmbedFonts()
		{
		return embedFonts;
		}

	/**
	 * Returns the additional font directories.
	 *
	 * @return A copy of the list of additional font directories, or null if
	 * none have been set.
	 */
	public java.util.List getFontDirectories()
		{
		// A copy is returned, so changes made by the caller do not reach the stored list.
		return fontDirectories == null ? null : new ArrayList(fontDirectories);
		}

	/**
	 * Returns the mappings of font names to font encodings.
	 *
	 * @return A copy of the map which defines the font names to encoding
	 * mappings, or null if none have been set.
	 */
	public java.util.Map getFontEncodings()
		{
		// A copy is returned; null is passed through when no encodings are set.
		return fontEncodings == null ? null : new HashMap(fontEncodings);
		}
	}
