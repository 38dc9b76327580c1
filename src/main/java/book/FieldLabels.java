package book;

/**
 * The labels of a pivot area's drop zone: the text shown while the area holds no field.
 */
public class FieldLabels
{
	private final String m_dropText;

	public FieldLabels(String dropText)
	{
		// The text is kept as given, null included.
		m_dropText = dropText;
	}

}
