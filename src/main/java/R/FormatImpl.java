package R;

import text.collation.CopyableObject;

/**
 * The format of cells, rows or columns (font, fill, borders, alignment, number format,
 * protection). Each property has a number; a property not set here has its default value.
 */
public class FormatImpl extends CopyableObject {
	public static final int eFontName = 0, eFontSize = 1, eBold = 2, eItalic = 3, eUnderline = 4,
			eStrikeout = 5, eFontColor = 6, eCharSet = 7, ePattern = 8, ePatternFG = 9, ePatternBG = 10,
			ePatternAuto = 11, eLeft = 12, eRight = 13, eTop = 14, eBottom = 15, eLeftColor = 16,
			eRightColor = 17, eTopColor = 18, eBottomColor = 19, eHAlign = 20, eVAlign = 21, eWrap = 22,
			eOrientation = 23, eIndent = 24, eShrink = 25, eLocked = 26, eHidden = 27, eValueFormat = 28,
			eMerge = 29, eCount = 30;

	/** Defaults of the properties; font name and size come from the book's default font. */
	static final Object[] s_defaults = { null, null, false, false, (short) 0, false, 0, 0, (short) 0, 0,
			0xFFFFFF, false, (short) 0, (short) 0, (short) 0, (short) 0, 0, 0, 0, 0, (short) 0, (short) 2,
			false, (short) 0, 0, false, true, false, null, false };

	/** Whether protection keeps the cells of this format from changes. */
	public boolean m_bLocked = true;
	private Object[] m_values = new Object[eCount];

	public FormatImpl() {
	}

	protected FormatImpl(FormatImpl src, text.collation.CopyContext context) {
		super(src, context);
	}

	@Override
	protected void copyFrom(text.collation.Registrant source, text.collation.CopyContext context) {
		super.copyFrom(source, context);
		m_bLocked = ((FormatImpl) source).m_bLocked;
		m_values = ((FormatImpl) source).m_values.clone();
	}

	/** The property, its default when not set. */
	public Object get(int prop) {
		if (prop == eLocked)
			return m_bLocked;
		return m_values[prop] != null ? m_values[prop] : s_defaults[prop];
	}

	/** The property as set here, null when it has its default. */
	public Object getRaw(int prop) {
		return m_values[prop];
	}

	public void set(int prop, Object value) {
		if (prop == eLocked)
			m_bLocked = (Boolean) value;
		else
			m_values[prop] = value;
	}

	public boolean getBool(int prop) {
		return (Boolean) get(prop);
	}

	public int getInt(int prop) {
		return ((Number) get(prop)).intValue();
	}

	public text.collation.ValueFormat getValueFormat() {
		return (text.collation.ValueFormat) m_values[eValueFormat];
	}

	/** Whether the other format has the same properties. */
	public boolean sameAs(FormatImpl o) {
		return m_bLocked == o.m_bLocked && java.util.Arrays.equals(m_values, o.m_values);
	}

	/** A copy of this format. */
	public FormatImpl copyFormat() {
		FormatImpl f = new FormatImpl();
		f.copyFrom(this, null);
		return f;
	}
}
