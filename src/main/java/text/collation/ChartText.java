package text.collation;

/**
 * A chart text: a title, an axis title or a series name, either typed in or linked to cells.
 */
public class ChartText
{
	public void setText(String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCharBuffer(String text)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void getText(TextBuffer buffer, CollationSpec context)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
