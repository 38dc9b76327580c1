/*
 * Picks a Java charset for a code page number and wraps it in a new TextConverter; the group
 * overload reads the group's code page and hands it on.
 */
package text.collation;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Gives the text converter of a code page (a Windows code page number such as 1252).
 */
public final class TextConverters
{
	private TextConverters()
	{
	}

	public static TextConverter getTextConverter(CollationSpec group)
	{
		return getTextConverter(group.getCodePage());
	}

	public static TextConverter getTextConverter(int codePage)
	{
		Charset cs;
		// Only the low 16 bits count, so 0x10000 + 1252 resolves like 1252.
		switch (codePage & 0xffff)
		{
			case 1200:
				cs = StandardCharsets.UTF_16LE;
				break;
			case 367:
				cs = StandardCharsets.US_ASCII;
				break;
			case 10000:
			case 32768:
				cs = Charset.forName("x-MacRoman");
				break;
			default:
				try
				{
					cs = Charset.forName("Cp" + (codePage & 0xffff));
				}
				catch (RuntimeException e)
				{
					// Unknown or unsupported names make Charset.forName throw, so such code pages
					// fall back to windows-1252.
					cs = Charset.forName("windows-1252");
				}
		}
		return new TextConverter(cs);
	}
}
