package text.collation;

/**
 * The editable number format of a pivot field or data field: a ValueFormat of its own, which the
 * owner's saveTo gives to the book.
 */
public class FieldNumberFormat implements NumberFormat
{
	private final NumberFormatOwner m_owner;
	private ValueFormat m_format;

	public FieldNumberFormat(NumberFormatOwner owner)
	{
		m_owner = owner;
	}

	public ValueFormat getValueFormatObject()
	{
		return m_format;
	}

	public void setValueFormatObject(ValueFormat format)
	{
		m_format = format;
	}

	public String getCustomFormat()
	{
		// With no format set, the field reads as General.
		return m_format != null ? m_format.getFormat() : "General";
	}

	/** Takes the format text; a text that is not a format fails and leaves the format as it was. */
	public void setCustomFormat(String format) throws FormatException
	{
		ValueFormat vf = new ValueFormat(0, false);
		// A null format fails the same way as one that does not parse.
		if (format == null || !vf.parse(m_owner.getGroup(), new TextBuffer(format), null, m_owner.getGroup().getBasicLocaleInfo()))
			throw new FormatException();
		m_format = vf;
	}
}
