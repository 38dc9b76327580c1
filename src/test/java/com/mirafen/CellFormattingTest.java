/*
 * Every test uses the Workbook2 field taken from a new View; JUnit makes a new instance per test,
 * so each test starts on a fresh model. Tests set values, apply formats to ranges with
 * setCellFormat, and read back formatted text or the stored format, format being shorthand for
 * getCellFormat over a range.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import R.ColorScaleCriterion;
import R.ColorScaleRules;
import R.ConditionalFormat;
import R.FormatImpl;
import R.ModelBounds;
import R.Workbook2;

import app.graphics.ColorRef;
import app.graphics.Font;

/**
 * The formatting jobs through the model that the window's view holds: cell formats, number
 * formats, sizes and outline.
 */
class CellFormattingTest
{
	private final Workbook2 m = new View().getBookModel();

	private ModelBounds format(int r1, int c1, int r2, int c2) throws CellException
	{
		return m.getCellFormat(r1, c1, r2, c2);
	}

	@Test
	void generalShowsElevenCharactersOrAnExponent() throws Exception
	{
		// 1/3 fills eleven characters as 0.333333333; 123456789012 has twelve digits and switches
		// to 1.23457E+11; 0.1 + 0.2 shows 0.3 because the float error lies past the shown digits;
		// 99999999999.7 rounds to twelve digits and so becomes 1E+11.
		double[] values = { -1234.5, 1.0 / 3, 123456789012.0, 0, 0.1 + 0.2, 200.0 / 3, 1234567890.5, 12345678901.0,
			99999999999.7, 0.0001, 0.0000123456789, 1.23456789012E-100 };
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			m.setNumber(i, 0, values[i]);
			shown.append(m.getFormattedText(i, 0)).append(' ');
		}
		assertEquals("-1234.5 0.333333333 1.23457E+11 0 0.3 66.66666667 1234567891 12345678901 1E+11 0.0001 1.23457E-05 1.2346E-100 ",
			shown.toString());
	}

	@Test
	void setsAndReadsCellFormats() throws Exception
	{
		// The format of the 2 by 2 range at the top left is changed as a whole and written back to
		// the same range.
		ModelBounds f = m.getCellFormat(0, 0, 1, 1);
		f.setFontName("Courier New");
		f.setFontSizeInPoints(14);
		f.setFontBold(true);
		f.setFontItalic(true);
		f.getFontFormat().setUnderline(new Font.EUnderline((short) 0x21));
		f.setFontColor(new ColorRef(0xFF0000, 0));
		f.setPattern((short) 1);
		f.setPatternFG(new ColorRef(0x00FF00, 0));
		f.setTopBorder((short) 5);
		f.setHorizontalInsideBorder((short) 3);
		f.setLeftBorderColor(0x0000FF);
		f.setHorizontalAlignment((short) 2);
		f.setVerticalAlignment((short) 0);
		f.setWordWrap(true);
		f.align().setIndent(2);
		f.setOrientation((short) 90);
		m.setCellFormat(f, 0, 0, 1, 1);

		ModelBounds g = format(0, 0, 1, 1);
		assertEquals("Courier New", g.getFontName());
		assertEquals(14.0, g.getFontSizeInPoints());
		assertTrue(g.isFontBold() && g.isFontItalic());
		assertEquals(0x21, g.getUnderline().getValue());
		assertEquals(0xFF0000, g.getFontColor().getRGB());
		assertEquals(1, g.getPattern());
		assertEquals(0x00FF00, g.getPatternFG().getRGB());
		assertEquals(5, g.getTopBorder());
		assertEquals(0, g.getBottomBorder());
		assertEquals(3, g.getHorizontalInsideBorder());
		// The horizontal inside border lies between the range's rows, so cell (0, 0) reports it as
		// its bottom while the range's outer bottom stays 0.
		assertEquals(3, format(0, 0, 0, 0).getBottomBorder());
		assertEquals(0x0000FF, g.getLeftBorderColor());
		assertEquals(2, g.getHorizontalAlignment());
		assertEquals(0, g.getVerticalAlignment());
		assertTrue(g.isWordWrap());
		assertEquals(2, g.align().getIndent());
		assertEquals(90, g.getOrientation());

		// a range of mixed values reports the property as not defined
		assertTrue(format(0, 0, 2, 2).isUndefined((short) FormatImpl.eBold));
		assertFalse(g.isUndefined((short) FormatImpl.eBold));

		// the selection's format, and text with a line break wraps
		m.setSelection(4, 0, 4, 1);
		// With no arguments getCellFormat and setCellFormat work on the selection, here row 4,
		// columns 0 and 1.
		ModelBounds sel = m.getCellFormat();
		sel.setFontItalic(true);
		m.setCellFormat(sel);
		assertTrue(format(4, 1, 4, 1).isFontItalic() && !format(4, 1, 4, 1).isFontBold());
		m.setText(6, 0, "two\nlines");
		assertTrue(format(6, 0, 6, 0).isWordWrap());

		// invalid properties are refused
		assertThrows(CellException.class, () -> f.setTopBorder((short) 14));
		assertThrows(CellException.class, () -> f.setFontSizeInPoints(-3));
		assertThrows(CellException.class, () -> f.setHorizontalAlignment((short) 9));
	}

	@Test
	void numberFormatsChangeTheFormattedText() throws Exception
	{
		// Each case is format, value, expected text: 1234567.4 under #,##0 drops the fraction;
		// 0.256 as 0% is 25.6, shown as 26%; -12.5 takes the second section, whose parentheses
		// replace the minus; 0.75 of a day is 6 PM; [h] counts 1.5 days as 36 hours; 0 takes the
		// third section.
		String[][] cases = {
			{ "0.00", "1234.5", "1234.50" }, { "#,##0", "1234567.4", "1,234,567" }, { "0%", "0.256", "26%" },
			{ "# ?/?", "1.25", "1 1/4" }, { "$#,##0.00_);[Red]($#,##0.00)", "-12.5", "($12.50)" },
			{ "yyyy-mm-dd", "45000", "2023-03-15" }, { "h:mm:ss AM/PM", "0.75", "6:00:00 PM" },
			{ "0.00E+00", "12345", "1.23E+04" }, { "[h]:mm", "1.5", "36:00" }, { "General", "0.5", "0.5" },
			{ "0.0;-0.0;\"zero\"", "0", "zero" },
		};
		for (String[] c : cases)
		{
			m.setNumber(0, 0, Double.parseDouble(c[1]));
			ModelBounds b = m.getCellFormat(0, 0, 0, 0);
			b.setCustomFormat(c[0]);
			m.setCellFormat(b, 0, 0, 0, 0);
			assertEquals(c[2], m.getFormattedText(0, 0), c[0]);
			assertEquals(c[0], format(0, 0, 0, 0).getCustomFormat());
		}
		// getNextNumberFormat advances the NumberFormatter it is given, so after one call nf holds
		// index 1 and reads "0".
		NumberFormatter nf = m.getFirstNumberFormat();
		assertEquals(0, nf.m_nIndex);
		assertEquals("General", nf.getNumberFormat(null));
		assertEquals(1, m.getNextNumberFormat(nf).m_nIndex);
		assertEquals("0", nf.getNumberFormat(null));
		// Starts at 2 for the two formats already seen; the loop counts the rest until the call
		// returns null.
		int visible = 2;
		while (m.getNextNumberFormat(nf) != null)
			visible++;
		assertTrue(visible > 30);
	}

	@Test
	void fractionsInTenthsAndHundredthsKeepTheirDenominator() throws Exception
	{
		// Fixed denominators are not reduced: 0.3 stays 3/10 and 0.25 stays 25/100, with a space
		// where the missing whole part would go.
		String[][] cases = { { "# ?/10", "1.3", "1 3/10" }, { "# ??/100", "0.25", " 25/100" } };
		for (String[] c : cases)
		{
			m.setNumber(0, 0, Double.parseDouble(c[1]));
			ModelBounds b = format(0, 0, 0, 0);
			b.setCustomFormat(c[0]);
			m.setCellFormat(b, 0, 0, 0, 0);
			assertEquals(c[2], m.getFormattedText(0, 0), c[0]);
		}
	}

	@Test
	void theLaterOfATypedAndASetNumberFormatShows() throws Exception
	{
		m.setNumber(0, 4, 3);
		ModelBounds f = format(0, 4, 1048575, 4);
		f.setCustomFormat("0.00");
		m.setCellFormat(f, 0, 4, 1048575, 4);
		m.setEntry(0, 4, "12%");
		// Typing 12% gives the cell its own percent format, which wins over the 0.00 set on all of
		// column E.
		assertEquals("12%", m.getFormattedText(0, 4));
		f = format(0, 4, 0, 4);
		f.setCustomFormat("0.000");
		m.setCellFormat(f, 0, 4, 0, 4);
		// A format set on the cell afterwards wins again and shows 0.12 as 0.120.
		assertEquals("0.120", m.getFormattedText(0, 4));
	}

	@Test
	void sizesHidingAndOutline() throws Exception
	{
		assertThrows(CellException.class, () -> m.setRowOutlineLevel(1, 1, 9, false));
		// twips, and sizes that fit the text
		m.setColWidthTwips(3, 3, 1440, false);
		assertEquals(1440, m.getColWidthTwips(3), 20);
		m.setText(8, 6, "a rather long text");
		m.setText(9, 6, "x");
		ModelBounds big = m.getCellFormat(9, 6, 9, 6);
		big.setFontSizeInPoints(30);
		m.setCellFormat(big, 9, 6, 9, 6);
		int narrow = m.getColWidth(6);
		// The auto width is taken over rows 0 to 20 of column 6, which include the long text in
		// row 8.
		m.setColWidthAuto(0, 6, 20, 6, false);
		assertTrue(m.getColWidth(6) > narrow);
		// Each row's auto height follows its content, so the 30 point text makes row 9 taller than
		// row 8.
		m.setRowHeightAuto(8, 0, 9, 10, true);
		assertTrue(m.getRowHeight(9) > m.getRowHeight(8));
		assertThrows(CellException.class, () -> m.setColWidth(1, -5));
		assertThrows(CellException.class, () -> m.setRowHeight(1, -20));
	}

	@Test
	void conditionalFormatsKeepTheirRangesWhenCellsMove() throws Exception
	{
		ConditionalFormat value = new ConditionalFormat();
		// Between 1 and 5 with a red font, and a formula rule, both set on B2:D4, rows and columns
		// 1 to 3.
		value.setCellValueRule(ConditionalFormat.eBetween, "1", "5");
		value.getFormat().set(FormatImpl.eFontColor, 0xFF0000);
		ConditionalFormat formula = new ConditionalFormat();
		formula.setFormulaRule("A1>B1");
		m.setSelection(1, 1, 3, 3);
		m.setConditionalFormats(new ConditionalFormat[] { value, formula });
		ConditionalFormat[] back = m.getConditionalFormats();
		assertEquals(2, back.length);
		assertTrue(back[0].equals(value) && back[1].equals(formula));
		assertEquals("5", back[0].getFormula2());

		// the default colour scales: low to high, the three colour one with a middle stop
		ColorScaleRules scale = new ColorScaleRules();
		assertEquals(new Color(0xFF7128), ((ColorScaleCriterion) scale.getCriteria().get(0)).getColor());
		assertEquals(new Color(0xFFEF9C), ((ColorScaleCriterion) scale.getCriteria().get(1)).getColor());
		scale.SetConditionCount(3);
		assertEquals(3, scale.getCriteria().size());
		assertEquals(new Color(0x63BE7B), ((ColorScaleCriterion) scale.getCriteria().get(2)).getColor());
		ConditionalFormat scaled = new ConditionalFormat();
		scaled.setColorScale(scale);
		m.setSelection(10, 0, 12, 0);
		m.setConditionalFormats(new ConditionalFormat[] { scaled });
		assertEquals(scale, m.getConditionalFormats()[0].getColorScale());

		// two rows inserted above: the rules move down with their cells
		m.insertRange(0, 0, 1, 0, (short) 4);
		// B2:D4 has moved to rows 3 to 5 and the scale from rows 10 to 12 to rows 12 to 14, so row
		// 1 holds no rule.
		m.setSelection(1, 1, 1, 1);
		assertEquals(0, m.getConditionalFormats().length);
		m.setSelection(3, 1, 5, 3);
		assertEquals(2, m.getConditionalFormats().length);
		m.setSelection(14, 0, 14, 0);
		assertEquals(ConditionalFormat.eColorScale, m.getConditionalFormats()[0].getType());
		// the rows of the first area deleted: its rules go
		m.deleteRange(3, 0, 5, 0, (short) 4);
		// Rows 3 to 5 were the moved area, so its rules go with them and row 3 then has none.
		m.setSelection(3, 1, 3, 1);
		assertEquals(0, m.getConditionalFormats().length);
	}
}
