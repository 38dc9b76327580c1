package R;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Conditional formats whose rule or operand is a formula: the formula is written for the top left
 * cell of the range and is calculated for each cell the painter shows.
 */
class ConditionalFormulaTest
{
	@Test
	void formulaRulesAreCalculatedForEachCell() throws Exception
	{
		Workbook2 m = new com.mirafen.View().getBookModel();
		for (int r = 1; r <= 3; r++)
		{
			m.setNumber(r, 1, r);
			m.setNumber(r, 2, 2);
		}
		ConditionalFormat rule = new ConditionalFormat();
		rule.setFormulaRule("B2>C2");
		rule.getFormat().set(FormatImpl.eFontColor, 0xFF0000);
		ConditionalFormat operand = new ConditionalFormat();
		operand.setCellValueRule(ConditionalFormat.eEqual, "$C$2", null);
		operand.getFormat().set(FormatImpl.eItalic, true);
		m.setSelection(1, 1, 3, 1);
		m.setConditionalFormats(new ConditionalFormat[] { rule, operand });
		Sheet sheet = m.sheet();
		assertEquals(null, CellFormatPainter.shownFormat(sheet, 1, 1));
		assertEquals(0xFF0000, CellFormatPainter.shownFormat(sheet, 3, 1).getInt(FormatImpl.eFontColor));
		assertEquals(true, CellFormatPainter.shownFormat(sheet, 2, 1).getBool(FormatImpl.eItalic));
		m.setNumber(2, 2, 1);
		assertEquals(0xFF0000, CellFormatPainter.shownFormat(sheet, 2, 1).getInt(FormatImpl.eFontColor));
	}
}
