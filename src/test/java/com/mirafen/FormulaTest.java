/*
 * Exercises formula entry and calculation through the book model of a new View. It covers
 * automatic and manual recalculation, another sheet and a defined name, refused syntax and error
 * values, and operator precedence and type rules. It also covers 1900 date serials, local formula
 * syntax, array formulas, references shifted by insert and delete, and iterative calculation. Most
 * small cases go through calc(), which writes into F6 and reads back its displayed text.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import R.Formula;
import R.Sheet;
import R.Workbook2;
import text.collation.CellValue;
import text.collation.FormatLocale;
import text.collation.WeightTable;

/**
 * The formula jobs through the model that the window's view holds: calculation with and without
 * auto recalc, other sheets and names, refused text and error values; then the rules the engine
 * rests on.
 */
class FormulaTest
{
	private final Workbook2 m = new View().getBookModel();

	@Test
	void sumRecalculatesAutomaticallyOrOnRecalc() throws Exception
	{
		m.setNumber(0, 1, 1);
		m.setNumber(1, 1, 2);
		m.setNumber(2, 1, 3);
		// B1:B3 hold 1, 2 and 3, so the result is (1+2+3)*2 = 12. After B2 becomes 10 it is
		// (1+10+3)*2 = 28, and with auto recalc off B2 = 20 leaves 28 until recalc() gives 48.
		m.setFormula(0, 0, "SUM(B1:B3)*2");
		assertEquals(12, m.getNumber(0, 0));
		// The formula reads back with a leading = though it was set without one.
		assertEquals("=SUM(B1:B3)*2", m.getFormula(0, 0));
		m.setNumber(1, 1, 10);
		assertEquals(28, m.getNumber(0, 0));
		m.setAutoRecalc(false);
		m.setNumber(1, 1, 20);
		assertEquals(28, m.getNumber(0, 0));
		m.recalc();
		assertEquals(48, m.getNumber(0, 0));
	}

	@Test
	void otherSheetAndNameThenDeleted() throws Exception
	{
		m.insertSheets(1, 1);
		m.setSheetName(1, "Data x");
		// This overload takes the sheet index first. A1 of 'Data x' is 7, so A1 here is 7+1 = 8
		// and Rate+1 is 7*2+1 = 15.
		m.setNumber(1, 0, 0, 7);
		m.setSheet(0);
		m.setDefinedName("Rate", "'Data x'!$A$1*2");
		m.setFormula(0, 0, "'Data x'!A1+1");
		m.setFormula(0, 1, "Rate+1");
		assertEquals(8, m.getNumber(0, 0));
		assertEquals(15, m.getNumber(0, 1));
		assertEquals("='Data x'!A1+1", m.getFormula(0, 0));
		m.deleteDefinedName("Rate");
		assertEquals("#NAME?", m.getText(0, 1));
		m.deleteSheets(1, 1);
		assertEquals("#REF!", m.getText(0, 0));
	}

	@Test
	void syntaxErrorRefusedAndDivisionByZero() throws Exception
	{
		// A formula with a syntax error is refused with a CellException; one that only fails when
		// calculated is stored and shows an error value.
		assertThrows(CellException.class, () -> m.setFormula(0, 0, "=SUM(1,"));
		m.setFormula(0, 0, "=1/0");
		assertEquals(CellValue.eError, m.getType(0, 0));
		assertEquals("#DIV/0!", m.getText(0, 0));
	}

	private String calc(String formula) throws CellException
	{
		// Every call overwrites F6 (row 5, column 5), so each result comes from that formula
		// alone; F6 is outside column A, so SUM(A:A) does not count itself.
		m.setFormula(5, 5, formula);
		return m.getText(5, 5);
	}

	@Test
	void precedenceAndTypes() throws Exception
	{
		m.setNumber(0, 0, 2);
		m.setText(0, 1, "3");
		assertEquals("14", calc("2+3*4"));
		assertEquals("20", calc("(2+3)*4"));
		// Negation binds tighter than ^, so -2^2 is (-2)^2 = 4; 2^3^2 goes left to right as
		// (2^3)^2 = 64, not 2^9 = 512.
		assertEquals("4", calc("-2^2"));
		assertEquals("64", calc("2^3^2"));
		assertEquals("0.5", calc("50%"));
		assertEquals("TRUE", calc("1+1=2"));
		// & binds looser than +, so 2+3 becomes 5 before the join: ab5.
		assertEquals("ab5", calc("\"a\"&\"b\"&2+3"));
		// B1 holds the text "3", which + turns into a number: 2+3 = 5.
		assertEquals("5", calc("A1+B1"));
		// Text compares without regard to case, and a number is less than any text.
		assertEquals("TRUE", calc("\"abc\"<\"ABD\""));
		assertEquals("TRUE", calc("1<\"a\""));
		// IF evaluates only the branch it takes, so the 1/0 never runs; with no else branch, a
		// false condition gives FALSE.
		assertEquals("yes", calc("IF(A1>1,\"yes\",1/0)"));
		assertEquals("FALSE", calc("IF(A1>5,1)"));
		// COUNTA counts A1, B1 and "x", giving 3; COUNT counts only A1, since B1 is text.
		assertEquals("3", calc("COUNTA(A1:B1,\"x\")"));
		assertEquals("1", calc("COUNT(A1:B1)"));
		assertEquals("2.5", calc("AVERAGE(2,3)"));
		// Sample deviation of 1, 2, 3: mean 2, squared deviations sum to 2, divided by n-1 = 2
		// gives 1, root 1.
		assertEquals("1", calc("STDEV(1,2,3)"));
		// The inner parentheses form a union of A1 with itself, and each part is summed: 2+2 = 4.
		assertEquals("4", calc("SUM((A1,A1))"));
		assertEquals("#NAME?", calc("NOSUCH(1)"));
	}

	@Test
	void dateSerialsOfEarly1900() throws Exception
	{
		// Serial 1 is 1 Jan 1900 and 59 is 28 Feb, but 1 Mar is 61, because serial 60 is the 29
		// Feb 1900 that the 1900 date system counts.
		assertEquals("1", calc("DATE(1900,1,1)"));
		assertEquals("59", calc("DATE(1900,2,28)"));
		assertEquals("61", calc("DATE(1900,3,1)"));
		m.setEntry(0, 0, "2/28/1900"); // a typed date counts as DATE does and shows as typed
		assertEquals("TRUE", calc("A1=DATE(1900,2,28)"));
		assertEquals("2/28/1900", m.getFormattedText(0, 0));
	}

	@Test
	void errorsPropagate() throws Exception
	{
		m.setFormula(0, 0, "1/0");
		m.setText(0, 1, "x");
		// A1 holds #DIV/0! and B1 the text "x". An error inside a referenced range passes through
		// SUM, while text used in arithmetic or passed straight to SUM gives #VALUE!.
		assertEquals("#DIV/0!", calc("A1+1"));
		assertEquals("#DIV/0!", calc("SUM(A1:B1)"));
		assertEquals("#VALUE!", calc("B1*2"));
		assertEquals("#VALUE!", calc("SUM(\"x\")"));
		// AVERAGE of an all-empty range divides by a count of zero.
		assertEquals("#DIV/0!", calc("AVERAGE(C1:C3)"));
		assertEquals("#N/A", calc("#N/A&\"x\""));
		assertEquals("#NUM!", calc("0^0"));
		// An error used as the IF condition is returned instead of picking a branch.
		assertEquals("#DIV/0!", calc("IF(A1,1,2)"));
	}

	@Test
	void localFormArrayAndRanges() throws Exception
	{
		Sheet s = m.getBook().getSheet(0);
		m.setNumber(0, 0, 1);
		m.setNumber(1, 0, 2);
		m.setNumber(2, 0, 3);
		// In this local form ; separates arguments and , is the decimal sign, so SUM(A1;2,5)
		// unparses with a null locale as SUM(A1,2.5).
		FormatLocale local = new FormatLocale(
			WeightTable.getWeightTable(m.getBook().getGroup()), '.', ',');
		Formula f = s.m_book.getCalcEngine().parse("=SUM(A1;2,5)", s, 0, 2, local);
		assertEquals("SUM(A1;2,5)", s.m_book.getCalcEngine().unparse(f, s.m_book, s, 0, 2, local).toString());
		assertEquals("SUM(A1,2.5)", unparse(s, f, 0, 2));
		// One formula over D1:D3 multiplies A1:A3 element by element: D2 = 2*10 and D3 = 3*10.
		m.enterArrayFormula(0, 3, 2, 3, "A1:A3*10");
		assertEquals(20, m.getNumber(1, 3));
		assertEquals(30, m.getNumber(2, 3));
		m.setActiveCell(1, 1);
		// With B2 active, the zero-based result for B2:C$4 spans rows 1 to 3 and ends at column 2
		// (C).
		RangeRef r = m.formulaToRangeRef("B2:C$4");
		assertEquals(1, r.getRow1());
		assertEquals(3, r.getRow2());
		assertEquals(2, r.getCol2());
		// Zero-based row 2 and column 27 format as $AB$3, with both parts absolute.
		assertEquals("$AB$3", m.formatRCNr(2, 27, true));
		// The whole-column reference sums A1:A3 = 1+2+3 = 6 and reads back as written.
		assertEquals("6", calc("SUM(A:A)"));
		assertEquals("=SUM(A:A)", m.getFormula(5, 5));
	}

	@Test
	void referencesShiftWithMovedCells() throws Exception
	{
		m.setEntry(9, 0, "=SUM(A1:A5)+$B$2+B7");
		// three rows inserted at row 3: the cells from row 3 down move by 3, the formula too
		m.insertRange(2, 0, 4, 0, (short) 4);
		// $B$2 is above row 3 and stays; A5 and B7 move by 3 to A8 and B10, and the formula itself
		// now sits in A13 (row 12).
		assertEquals("=SUM(A1:A8)+$B$2+B10", m.getEntry(12, 0));
		// rows 1 to 2 deleted: A1:A8 loses them, $B$2 becomes #REF!
		m.deleteRange(0, 0, 1, 0, (short) 4);
		// The formula moves up 2 from A13 to A11 (row 10), and B10 becomes B8.
		assertEquals("=SUM(A1:A6)+#REF!+B8", m.getEntry(10, 0));
	}

	@Test
	void circularReferenceIteratesAndLongChains() throws Exception
	{
		m.setIterationEnabled(true);
		m.setIterationMax(100);
		m.setIterationMaxChange(0.00001);
		m.setFormula(0, 0, "B1/2+1");
		m.setFormula(0, 1, "A1");
		// A1 = B1/2+1 with B1 = A1 iterates toward x = x/2+1, that is 2, within the 0.0001 the
		// assertion allows.
		assertEquals(2, m.getNumber(0, 0), 0.0001);
		m.setNumber(0, 3, 1);
		for (int r = 1; r < 5000; r++)
			m.setFormula(r, 3, "D" + r + "+1");
		assertEquals(5000, m.getNumber(4999, 3));
	}

	/**
	 * A null locale gives the standard form, with commas between arguments and . as the decimal
	 * sign.
	 */
	private String unparse(Sheet s, Formula f, int row, int col)
	{
		return s.m_book.getCalcEngine().unparse(f, s.m_book, s, row, col, null).toString();
	}
}
