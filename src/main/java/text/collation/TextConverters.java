package text.collation;

/**
 * Gives the text converter of a group's code page.
 */
public final class TextConverters
{
	private TextConverters()
	{
	}

	public static TextConverter getTextConverter(CollationSpec group)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
