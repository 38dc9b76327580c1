package R;

import text.collation.CopyableObject;
import text.collation.Registrant;
import text.collation.ValueFormat;

import java.util.Arrays;

import app.graphics.CellBorder;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;

/**
 * The format of cells, rows or columns (font, fill, borders, alignment, number format,
 * protection). Each property has a number; a property not set here has its default value.
 */
public class FormatImpl extends CopyableObject {
	/**
	 * The numbers index m_values and s_defaults, whose length is eCount. A new property needs its
	 * default at the same place in s_defaults.
	 */
	public static final int eFontName = 0, eFontSize = 1, eBold = 2, eItalic = 3, eUnderline = 4,
			eStrikeout = 5, eFontColor = 6, eCharSet = 7, ePattern = 8, ePatternFG = 9, ePatternBG = 10,
			ePatternAuto = 11, eLeft = 12, eRight = 13, eTop = 14, eBottom = 15, eLeftColor = 16,
			eRightColor = 17, eTopColor = 18, eBottomColor = 19, eHAlign = 20, eVAlign = 21, eWrap = 22,
			eOrientation = 23, eIndent = 24, eShrink = 25, eLocked = 26, eHidden = 27, eValueFormat = 28,
			eMerge = 29, eValidationRule = 30, eValidationText = 31, eCount = 32;

	/** Defaults of the properties; font name and size come from the book's default font. */
	static final Object[] s_defaults = { null, null, false, false, (short) 0, false, 0, 0, (short) 0, 0,
			0xFFFFFF, false, (short) 0, (short) 0, (short) 0, (short) 0, 0, 0, 0, 0, (short) 0, (short) 2,
			false, (short) 0, 0, false, true, false, null, false, null, null };

	/** The validation rule of a format: a formula, written for the cell (row, col), that an entry must make true. */
	public static class ValidationRule {
		public final String m_formula;
		public final int m_row, m_col;

		public ValidationRule(String formula, int row, int col) {
			m_formula = formula;
			m_row = row;
			m_col = col;
		}

		@Override
		public boolean equals(Object o) {
			// m_formula must be non-null, since both equals and hashCode call methods on it.
			return o instanceof ValidationRule && ((ValidationRule) o).m_formula.equals(m_formula)
					&& ((ValidationRule) o).m_row == m_row && ((ValidationRule) o).m_col == m_col;
		}

		@Override
		public int hashCode() {
			// Agrees with equals. For example, row 2 and column 1 give the formula's hash + 62 +
			// 961.
			return m_formula.hashCode() + 31 * m_row + 961 * m_col;
		}
	}

	/** Whether protection keeps the cells of this format from changes. */
	public boolean m_bLocked = true;
	/** Whether the cells of this format are part of merged cells. */
	public boolean m_bMergeCells;
	/**
	 * eMerge and eLocked never go into this array. They are kept in m_bMergeCells and m_bLocked.
	 */
	private Object[] m_values = new Object[eCount];

	// what a file's XF record gives; applyRead turns it into properties
	public CellFont m_font;
	public final CellBorder m_border = new CellBorder();
	public ColorRef m_nFGColor = new ColorRef(64), m_nBGColor = new ColorRef(65);
	public int m_nPattern;
	public boolean m_bShrinkToFit;
	/** Gradient fill of the XFEXT record: style 0 horizontal, 1 vertical, 2 and 3 diagonal, 4 from a corner, 5 from the centre. */
	public int gradientStyle, gradientVar;
	/** The index of the cell style this format is based on (4095 for a style itself), and that style. */
	public int parentIndex = 4095;
	public FormatImpl parent;
	/** The XFEXT record as read, kept for writing. */
	public byte[] m_extData;
	private ValueFormat m_readValueFormat;
	/**
	 * m_vAlign starts at 2, as eVAlign's default in s_defaults does.
	 */
	private short m_hAlign, m_vAlign = 2, m_rotation;
	private int m_indent;
	private boolean m_bWrap, m_bHidden;

	public FormatImpl() {
	}

	protected FormatImpl(FormatImpl src, text.collation.CopyContext context) {
		super(src, context);
	}

	@Override
	protected void copyFrom(Registrant source, text.collation.CopyContext context) {
		super.copyFrom(source, context);
		m_bLocked = ((FormatImpl) source).m_bLocked;
		m_bMergeCells = ((FormatImpl) source).m_bMergeCells;
		// clone makes a new array, not new values. The fields an XF record fills are not taken
		// over here.
		m_values = ((FormatImpl) source).m_values.clone();
	}

	/**
	 * Sets what an XF record gives: font, number format, protection, the parent style, alignment,
	 * text direction, which parts are used, fill pattern and colours (palette indexes).
	 */
	public void init(CellFont font, ValueFormat valueFormat, Object validationRule,
			boolean locked, boolean hidden, boolean isStyle, boolean prefix123, int parent, Object unused,
			short hAlign, int indent, boolean wrap, short vAlign, short rotation, boolean justifyLast,
			short readingOrder, boolean usesNumber, boolean usesFont, boolean usesAlign, boolean usesBorder,
			boolean usesPattern, boolean usesProtection, int pattern, int fgColor, int bgColor, boolean button) {
		m_font = font;
		m_readValueFormat = valueFormat;
		m_bLocked = locked;
		m_bHidden = hidden;
		parentIndex = parent;
		m_hAlign = hAlign;
		m_indent = indent;
		m_bWrap = wrap;
		m_vAlign = vAlign;
		m_rotation = rotation;
		m_nPattern = pattern;
		// The colours stay palette indexes until applyRead turns them into RGB through a palette.
		m_nFGColor = new ColorRef(fgColor);
		m_nBGColor = new ColorRef(bgColor);
	}

	/** Sets a two-colour fill pattern (51 and up are gradients). */
	public void setPattern(int pattern, ColorRef fg, ColorRef bg) {
		m_nPattern = pattern;
		m_nFGColor = new ColorRef(fg);
		m_nBGColor = new ColorRef(bg);
	}

	public CellFont getFont() {
		return m_font;
	}

	/** Turns what init and the reader set into the properties, with colours through palette. */
	public void applyRead(ColorPalette palette) {
		// Font properties are set only when a font was read. Otherwise they keep their defaults.
		if (m_font != null) {
			set(eFontName, m_font.m_name);
			set(eFontSize, m_font.m_nHeight);
			set(eBold, m_font.m_bBold);
			set(eItalic, m_font.m_bItalic);
			set(eUnderline, (short) (m_font.m_bUnderline ? 1 : 0));
			set(eStrikeout, m_font.m_bStrikeout);
			set(eFontColor, m_font.getColor().getRGB(palette));
			set(eCharSet, m_font.m_iCharSet);
		}
		// The value format is set only when one was read.
		if (m_readValueFormat != null)
			set(eValueFormat, m_readValueFormat);
		set(eHidden, m_bHidden);
		set(eHAlign, m_hAlign);
		set(eVAlign, m_vAlign);
		set(eWrap, m_bWrap);
		set(eOrientation, m_rotation);
		set(eIndent, m_indent);
		set(eShrink, m_bShrinkToFit);
		set(ePattern, (short) (m_nPattern > 18 ? 1 : m_nPattern));
		set(ePatternFG, m_nFGColor.getRGB(palette));
		set(ePatternBG, m_nBGColor.getRGB(palette));
		set(eLeft, (short) m_border.m_nLeftStyle);
		set(eRight, (short) m_border.m_nRightStyle);
		set(eTop, (short) m_border.m_nTopStyle);
		set(eBottom, (short) m_border.m_nBottomStyle);
		set(eLeftColor, m_border.m_nLeftColor.getRGB(palette));
		set(eRightColor, m_border.m_nRightColor.getRGB(palette));
		set(eTopColor, m_border.m_nTopColor.getRGB(palette));
		set(eBottomColor, m_border.m_nBottomColor.getRGB(palette));
	}

	/** The property, its default when not set. */
	public Object get(int prop) {
		// Answered from the two booleans, never from m_values.
		if (prop == eMerge)
			return m_bMergeCells;
		if (prop == eLocked)
			return m_bLocked;
		return m_values[prop] != null ? m_values[prop] : s_defaults[prop];
	}

	/** The property as set here, null when it has its default. */
	public Object getRaw(int prop) {
		if (prop == eMerge)
			return m_bMergeCells ? Boolean.TRUE : null;
		// These mirror the defaults: locked is true by default, so only false is reported; merge
		// is false by default, so only true is reported.
		if (prop == eLocked)
			return m_bLocked ? null : Boolean.FALSE;
		return m_values[prop];
	}

	public void set(int prop, Object value) {
		// For eMerge and eLocked the value must be a non-null Boolean, or unboxing throws.
		if (prop == eMerge)
			m_bMergeCells = (Boolean) value;
		else if (prop == eLocked)
			m_bLocked = (Boolean) value;
		else
			m_values[prop] = value;
	}

	public boolean getBool(int prop) {
		// Throws when the value is not a Boolean, or when it is null, as eFontName's default is.
		return (Boolean) get(prop);
	}

	public int getInt(int prop) {
		return ((Number) get(prop)).intValue();
	}

	public ValueFormat getValueFormat() {
		// Read straight from m_values, so it is null when no value format was set.
		return (ValueFormat) m_values[eValueFormat];
	}

	/** Whether the other format has the same properties. */
	public boolean sameAs(FormatImpl o) {
		// Compares the values as set. A property set to its default value is not the same as one
		// left unset.
		return m_bLocked == o.m_bLocked && m_bMergeCells == o.m_bMergeCells && Arrays.equals(m_values, o.m_values);
	}

	/** A copy of this format. */
	public FormatImpl copyFormat() {
		FormatImpl f = new FormatImpl();
		// This class's copyFrom takes only the protection flag, the merge flag and the property
		// values. The font, border and fill fields of a read XF are not among them.
		f.copyFrom(this, null);
		return f;
	}
}
