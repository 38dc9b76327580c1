package R;

import text.collation.CellValue;
import text.collation.Copyable;
import text.collation.CopyableObject;
import text.collation.ObjectArray;
import text.collation.Registrant;
import text.collation.TextBuffer;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import app.graphics.CellBorder;
import app.graphics.ColorPalette;
import app.graphics.ColorRef;

import com.mirafen.CellException;

/**
 * One conditional format of a sheet: a rule and the format that cells meeting it show. The rule
 * compares the cell's value with one or two formulas (eCellValue and an operator), is a formula
 * that must be true (eFormula, written for the top left cell of the range), or colours the
 * cells on a colour scale (eColorScale).
 */
public class ConditionalFormat extends CopyableObject
{
	public static final short eCellValue = 1, eFormula = 2, eColorScale = 3;
	/**
	 * The order is relied on: eBetween and eNotBetween are the only operators at or below
	 * eNotBetween, and only they take two operands.
	 */
	public static final short eBetween = 1, eNotBetween = 2, eEqual = 3, eNotEqual = 4, eGreater = 5, eLess = 6,
			eGreaterOrEqual = 7, eLessOrEqual = 8;

	/** A formula of the rule, kept as its text, or as the formula read from a file. */
	public static class CalcFormulaContainerImpl implements FormulaContainer
	{
		public final String m_text;
		public Formula m_formula;

		public Formula getFormula()
		{
			return m_formula;
		}

		public CalcFormulaContainerImpl(String text)
		{
			m_text = text;
		}

		/** A formula read from a file, written for the top left cell of the sheet. */
		public CalcFormulaContainerImpl(Formula formula)
		{
			m_text = null;
			m_formula = formula;
		}

		/** The text: the one given, or the read formula written out (its references as they are now). */
		String getText()
		{
			if (m_text != null || m_formula == null)
				return m_text;
			TextBuffer b = new TextBuffer();
			// The formula is written out for cell (0, 0).
			m_formula.unparse(0, 0, '.', ',', b);
			return b.toString();
		}
	}

	private Sheet m_sheet;
	private short m_nType;
	private short m_nOperator;
	public CalcFormulaContainerImpl m_formula1, m_formula2;
	private FormatImpl m_format = new FormatImpl();
	private ColorScaleRules m_colorScale;

	public ConditionalFormat()
	{
	}

	public ConditionalFormat(Sheet sheet)
	{
		m_sheet = sheet;
	}

	protected ConditionalFormat(ConditionalFormat src, text.collation.CopyContext context)
	{
		super(src, context);
	}

	@Override
	protected void copyFrom(Registrant source, text.collation.CopyContext context)
	{
		super.copyFrom(source, context);
		ConditionalFormat src = (ConditionalFormat) source;
		CopyContext info = CopyContext.getCopyInfo(context, null);
		// A copy onto another sheet belongs to that sheet. Otherwise it keeps the source's sheet.
		m_sheet = info != null && info.getDstSheet() != null ? info.getDstSheet() : src.m_sheet;
		m_nType = src.m_nType;
		m_nOperator = src.m_nOperator;
		// The formula containers and the colour scale are shared with the source. Only the format
		// is copied, so edits to the format stay with this copy.
		m_formula1 = src.m_formula1;
		m_formula2 = src.m_formula2;
		m_format = src.m_format.copyFormat();
		m_colorScale = src.m_colorScale;
	}

	/** The rule: the cell's value compared by the operator with formula1 (and formula2 for between). */
	public void setCellValueRule(short operator, String formula1, String formula2)
	{
		// The second formula must be given exactly for between and not between. For example,
		// eGreater with a formula2 throws.
		if (operator < eBetween || operator > eLessOrEqual || formula1 == null
				|| (operator <= eNotBetween) != (formula2 != null))
			throw new IllegalArgumentException("operator " + operator);
		m_nType = eCellValue;
		m_nOperator = operator;
		m_formula1 = new CalcFormulaContainerImpl(formula1);
		m_formula2 = formula2 != null ? new CalcFormulaContainerImpl(formula2) : null;
	}

	/** The rule: the formula, written for the top left cell of the range, is true. */
	public void setFormulaRule(String formula)
	{
		if (formula == null)
			throw new IllegalArgumentException();
		m_nType = eFormula;
		m_nOperator = 0;
		m_formula1 = new CalcFormulaContainerImpl(formula);
		m_formula2 = null;
	}

	/** The rule: the cells are coloured on the scale. */
	public void setColorScale(ColorScaleRules rules)
	{
		m_nType = eColorScale;
		m_colorScale = rules;
		// A colour scale has no formulas, so getFormula1 and getFormula2 answer null.
		m_formula1 = m_formula2 = null;
	}

	/** The kind of rule as a file stores it: eCellValue, eFormula or eColorScale. */
	public void setType(short type)
	{
		m_nType = type;
	}

	/** The comparison of a cell-value rule (eBetween .. eLessOrEqual), as a file stores it. */
	public void setOperator(short operator)
	{
		m_nOperator = operator;
	}

	/**
	 * Takes the properties defined in a file's format of the rule into the format of the cells
	 * that meet it; palette colours become RGB through the sheet's book.
	 */
	public void setFormat(CellFormatData data)
	{
		// The sheet must be set by now. The no-argument constructor leaves it null until setSheet.
		ColorPalette palette = m_sheet.m_book.getPalette();
		FormatImpl f = m_format;
		if (data.isValueFormatDefined() && data.getValueFormat() != null)
			f.set(FormatImpl.eValueFormat, data.getValueFormat());
		if (data.isFontDefined())
		{
			if (data.isFontSizeDefined())
				f.set(FormatImpl.eFontSize, data.getFontSizeTwips());
			// Bold and italic are taken only when both the style and that flag are defined.
			if (data.isFontStyleDefined() && data.isFontBoldDefined())
				f.set(FormatImpl.eBold, data.isFontBold());
			if (data.isFontStyleDefined() && data.isFontItalicDefined())
				f.set(FormatImpl.eItalic, data.isFontItalic());
			if (data.isFontStrikeoutDefined())
				f.set(FormatImpl.eStrikeout, data.isFontStrikeout());
			if (data.isFontUnderlineDefined())
				f.set(FormatImpl.eUnderline, data.getFontUnderline());
			if (data.isFontColorDefined())
				f.set(FormatImpl.eFontColor, data.getFontColor().getRGB(palette));
		}
		if (data.isAlignDefined())
		{
			if (data.isHAlignDefined())
				f.set(FormatImpl.eHAlign, (short) data.getHAlignment());
			if (data.isVAlignDefined())
				f.set(FormatImpl.eVAlign, (short) data.getVAlignment());
			if (data.isWrapDefined())
				f.set(FormatImpl.eWrap, data.isWrap());
			if (data.isRotateDefined())
				f.set(FormatImpl.eOrientation, (short) data.getRotation());
			if (data.isIndentDefined())
				f.set(FormatImpl.eIndent, data.getIndent());
			if (data.isShrinkToFitDefined())
				f.set(FormatImpl.eShrink, data.isShrinkToFit());
		}
		if (data.isBorderDefined())
		{
			CellBorder b = data.getBorder();
			if (data.isLeftBorderDefined())
				border(f, FormatImpl.eLeft, b.m_nLeftStyle, b.m_nLeftColor, palette);
			if (data.isRightBorderDefined())
				border(f, FormatImpl.eRight, b.m_nRightStyle, b.m_nRightColor, palette);
			if (data.isTopBorderDefined())
				border(f, FormatImpl.eTop, b.m_nTopStyle, b.m_nTopColor, palette);
			if (data.isBottomBorderDefined())
				border(f, FormatImpl.eBottom, b.m_nBottomStyle, b.m_nBottomColor, palette);
		}
		if (data.isFillPatternDefined())
			f.set(FormatImpl.ePattern, (short) data.getFillPattern());
		if (data.isPatternFGDefined())
			f.set(FormatImpl.ePatternFG, data.getFGColor().getRGB(palette));
		if (data.isPatternBGDefined())
			f.set(FormatImpl.ePatternBG, data.getBGColor().getRGB(palette));
		if (data.isProtectDefined())
		{
			if (data.isLockedDefined())
				f.set(FormatImpl.eLocked, data.isLocked());
			if (data.isHiddenDefined())
				f.set(FormatImpl.eHidden, data.isHidden());
		}
	}

	// one edge: its style, and its colour 4 properties on
	private static void border(FormatImpl f, int prop, byte style, ColorRef color, ColorPalette palette)
	{
		f.set(prop, (short) style);
		// An edge's colour property sits 4 past its style property, e.g. eLeft + 4.
		f.set(prop + 4, color.getRGB(palette));
	}

	public short getType()
	{
		return m_nType;
	}

	public short getOperator()
	{
		return m_nOperator;
	}

	public String getFormula1()
	{
		return m_formula1 != null ? m_formula1.getText() : null;
	}

	public String getFormula2()
	{
		return m_formula2 != null ? m_formula2.getText() : null;
	}

	public ColorScaleRules getColorScale()
	{
		return m_colorScale;
	}

	/** The format of the cells that meet the rule (font style and colour, fill, borders). */
	public FormatImpl getFormat()
	{
		return m_format;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	void setSheet(Sheet sheet)
	{
		m_sheet = sheet;
	}

	public boolean isEmpty()
	{
		return m_nType == 0;
	}

	/**
	 * Whether the cell (row, col) of sheet, holding v, meets the rule: a formula rule whose
	 * formula gives a true value or a non-zero number, or a cell-value rule whose operands may be
	 * formulas. The formulas are written for the cell (top, left), the top left cell of the range.
	 */
	public boolean matches(Sheet sheet, int row, int col, int top, int left, CellValue v)
	{
		if (m_nType == eFormula)
		{
			// For example, cell C5 of a range whose top left is B3 evaluates the formula at offset
			// (2, 1).
			CellValue r = value(m_formula1, sheet, row - top, col - left);
			// A text result never meets the rule, and logical true counts as non-zero.
			return r != null && (r.getType() == CellValue.eNumber || r.getType() == CellValue.eLogical)
					&& r.getNumber() != 0;
		}
		return m_nType == eCellValue && matches(v, operand(m_formula1, sheet, row - top, col - left),
				operand(m_formula2, sheet, row - top, col - left));
	}

	// a constant operand, or the value of a formula operand at the offset (dr, dc) from the top left cell
	private static Object operand(CalcFormulaContainerImpl f, Sheet sheet, int dr, int dc)
	{
		// A constant operand is used as it is. Only other text is evaluated as a formula, and an
		// error result gives no operand, so the rule is not met.
		Object o = operand(f);
		CellValue v = o == null ? value(f, sheet, dr, dc) : null;
		if (v == null)
			return o;
		return v.getType() == CellValue.eText ? v.m_text
				: v.getType() == CellValue.eError ? null : (Object) v.getNumber();
	}

	// the value of the formula at the offset (dr, dc) from the cell it is written for, null when none
	private static CellValue value(CalcFormulaContainerImpl f, Sheet sheet, int dr, int dc)
	{
		if (f == null || f.m_formula == null && f.m_text == null)
			return null;
		try
		{
			// Text is parsed at each evaluation, for cell (0, 0). A parse error counts as no
			// value.
			Formula formula = f.m_formula != null ? f.m_formula : sheet.m_book.getCalcEngine().parse(f.m_text, sheet, 0, 0);
			return sheet.m_book.getCalcEngine().valueOf(formula, sheet, dr, dc);
		}
		catch (CellException e)
		{
			return null;
		}
	}

	private boolean matches(CellValue v, Object a, Object b)
	{
		// An empty cell, or a missing operand, never meets the rule.
		if (v.isEmpty() || a == null || m_nOperator <= eNotBetween && b == null)
			return false;
		int c = compare(v, a);
		switch (m_nOperator)
		{
		case eBetween: case eNotBetween:
			// Between includes both bounds in either order: between 10 and 5 matches 7.
			boolean in = c >= 0 && compare(v, b) <= 0 || c <= 0 && compare(v, b) >= 0;
			return in == (m_nOperator == eBetween);
		case eEqual: return c == 0;
		case eNotEqual: return c != 0;
		case eGreater: return c > 0;
		case eLess: return c < 0;
		case eGreaterOrEqual: return c >= 0;
		// This covers eLessOrEqual and any other operator value.
		default: return c <= 0;
		}
	}

	private static Object operand(CalcFormulaContainerImpl f)
	{
		if (f == null)
			return null;
		String t = f.getText();
		if (t == null)
			return null;
		t = t.trim();
		// One leading '=' is dropped. For example, ="ab" becomes the text ab and =5 the number 5.
		// Anything else gives null.
		t = t.startsWith("=") ? t.substring(1).trim() : t;
		if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\""))
			return t.substring(1, t.length() - 1);
		try
		{
			return Double.parseDouble(t);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static int compare(CellValue v, Object o)
	{
		boolean isText = v.getType() == CellValue.eText;
		// Text ranks above every number. Two texts compare ignoring case.
		if (isText != o instanceof String)
			return isText ? 1 : -1;
		return isText ? v.m_text.compareToIgnoreCase((String) o) : Double.compare(v.getNumber(), (Double) o);
	}

	/**
	 * The colour (0xRRGGBB) of the value on the colour scale, over the sorted values of the cells:
	 * a stop is the lowest (type 1) or highest (2) value, a number (3), a percent of the way from
	 * lowest to highest (4) or a percentile (5); between two stops the colours blend.
	 */
	public int getScaleColor(double v, double[] sorted)
	{
		List<?> criteria = m_colorScale.getCriteria();
		int n = criteria.size();
		double[] at = new double[n];
		for (int i = 0; i < n; i++)
		{
			ColorScaleCriterion c = (ColorScaleCriterion) criteria.get(i);
			// For stop types 3 to 5 the value must parse as a number, or NumberFormatException
			// escapes. The values must not be empty.
			double p = c.getType() >= 3 ? Double.parseDouble(c.getValue()) : 0, lo = sorted[0], hi = sorted[sorted.length - 1];
			// Percentile example: p 25 over 10, 20, 30, 40 gives rank 0.75, so the stop is 10 +
			// 0.75 * 10 = 17.5.
			double rank = p / 100 * (sorted.length - 1);
			int k = (int) Math.floor(rank);
			at[i] = c.getType() == 1 ? lo : c.getType() == 2 ? hi : c.getType() == 3 ? p : c.getType() == 4 ? lo + (hi - lo) * p / 100
					: sorted[k] + (rank - k) * (sorted[Math.min(k + 1, sorted.length - 1)] - sorted[k]);
		}
		int i = 0;
		// The search stops at the last pair of stops, so values past the end fall in the last
		// segment, where t is clamped to 1. At least two stops are needed.
		while (i < n - 2 && v > at[i + 1])
			i++;
		// Two stops at the same value take the first colour. For example, halfway between (255, 0,
		// 0) and (0, 0, 255) gives (128, 0, 128), since 127.5 rounds up.
		double t = at[i + 1] == at[i] ? 0 : Math.max(0, Math.min(1, (v - at[i]) / (at[i + 1] - at[i])));
		Color a = ((ColorScaleCriterion) criteria.get(i)).getColor(), b = ((ColorScaleCriterion) criteria.get(i + 1)).getColor();
		return ColorPalette.RGB((int) Math.round(a.getRed() + t * (b.getRed() - a.getRed())),
				(int) Math.round(a.getGreen() + t * (b.getGreen() - a.getGreen())), (int) Math.round(a.getBlue() + t * (b.getBlue() - a.getBlue())));
	}

	/** The formulas are kept as text and read when they are evaluated, so none needs marking. */
	public void setFormulasAsUsed()
	{
	}

	/**
	 * This overloads equals rather than overriding it, so it is reached only with a
	 * ConditionalFormat static type. Formulas compare by text.
	 */
	public boolean equals(ConditionalFormat o)
	{
		return o != null && m_nType == o.m_nType && m_nOperator == o.m_nOperator
				&& Objects.equals(getFormula1(), o.getFormula1())
				&& Objects.equals(getFormula2(), o.getFormula2()) && m_format.sameAs(o.m_format)
				&& (m_colorScale == null ? o.m_colorScale == null
						: o.m_colorScale != null && m_colorScale.getCriteria().equals(o.m_colorScale.getCriteria()));
	}

	/** The formats of a sheet's conditional-format collection. */
	public static class Array extends ObjectArray
	{
		public Array()
		{
			super(ConditionalFormat.class);
		}

		@Override
		protected Copyable createEmpty(text.collation.CopyContext context)
		{
			return new Array();
		}

		@Override
		protected void copyFrom(Registrant source, text.collation.CopyContext context)
		{
			directCopy((Array) source, context);
		}

		public ConditionalFormat get(int i)
		{
			return (ConditionalFormat) getObject(i);
		}

		/** A new array with copies of the formats. */
		public Array directClone(text.collation.CopyContext context)
		{
			Array copy = new Array();
			copy.directCopy(this, context);
			return copy;
		}

		/** Replaces the formats by copies of those of src. */
		public void directCopy(Array src, text.collation.CopyContext context)
		{
			clear();
			// Each format is cloned with the context, so a copy onto another sheet takes that
			// sheet.
			for (int i = 0; i < src.getSize(); i++)
				add(src.get(i).clone(context));
		}
	}
}
