package text;

import java.awt.Font;

/**
 * Fonts of the user interface.
 */
public class FontUtil
{
	/** The face of the window's lists and labels for the locale; the logical dialog font covers every locale. */
	public static String getUIFont(int locale)
	{
		// The locale is not used; every locale gets the same name.
		return Font.DIALOG;
	}
}
