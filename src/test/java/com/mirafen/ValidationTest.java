/*
 * Tests that the model refuses an entry breaking a data validation rule and tells the book's
 * listeners, for rules set on a selection and for rules carried in a cell format. The private rule
 * helper selects rows 0 to 4 of one column, fills a SelectionRequest and applies it; each test
 * then calls setEntry and expects CellException for a bad value. Other tests build books with
 * POI's validation API, read them in, and check that rules keep their meaning through .xls and
 * .xlsx saves, a deleted or renamed sheet, and formulas that do not parse.
 */
package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import R.BookListener;
import R.ModelBounds;
import R.SelectionRequest;
import R.Sheet;
import R.Workbook2;
import text.collation.TextBuffer;

/**
 * Entries through the API are checked against the validation rules of their cells and of their
 * formats; the book's listeners hear of each refused one.
 */
class ValidationTest
{
	/**
	 * JUnit makes a new instance for each test method, so every test starts with its own model and
	 * no rules or listeners from another test.
	 */
	private final Workbook2 m = new View().getBookModel();

	/**
	 * The rule covers rows 0 to 4 of column col, the range selected before the request is made. f2
	 * is null for one-bound rules; an eBetween rule with a null second bound makes
	 * setDataValidation throw, as a later test expects.
	 */
	private void rule(int col, int type, int operator, String f1, String f2) throws Exception
	{
		m.setSelection(0, col, 4, col);
		SelectionRequest r = m.CreateDataValidation();
		r.setType(type);
		r.setOperator(operator);
		r.setFormula1(f1);
		r.setFormula2(f2);
		m.setDataValidation(r);
	}

	@Test
	void invalidEntriesAreRefusedAndReported() throws Exception
	{
		// Records "row,col:typed" for each refusal in the order heard, so the final check proves
		// both which entries failed and that accepted ones were never reported.
		List<String> told = new ArrayList<>();
		m.getBook().addBookListener(new BookListener.Adapter() {
			@Override
			public short validationFailed(Sheet s, int row, int col, short msg, TextBuffer tm, TextBuffer typed)
			{
				told.add(row + "," + col + ":" + typed);
				// Passing msg back unchanged keeps the default message; the entry still ends in
				// CellException.
				return msg;
			}
		});
		// The list is one quoted string of comma-separated items; "green" is accepted below
		// although the item is "Green", so list matching ignores case.
		rule(0, SelectionRequest.eList, 0, "\"Red,Green,Blue\"", null);
		// Whole numbers from 1 to 10: "abc" fails as text, "2.5" as not whole and "11" as above
		// the upper bound, each reported in turn.
		rule(1, SelectionRequest.eWhole, SelectionRequest.eBetween, "1", "10");
		// The formula is written for row 0 and read relative to the cell checked, so at C4 it
		// becomes C4>D4: with D4 at 5, the entry 4 fails and 6 passes.
		rule(2, SelectionRequest.eCustom, 0, "=C1>D1", null);
		// At most 3 characters: "abcd" has 4 and fails, "abc" passes.
		rule(4, SelectionRequest.eTextLength, SelectionRequest.eLessOrEqual, "3", null);
		// Times below 0.5 of a day: 13:00 is about 0.54 and fails, 10:00 is about 0.42 and passes.
		rule(6, SelectionRequest.eTime, SelectionRequest.eLess, "0.5", null);

		assertThrows(CellException.class, () -> m.setEntry(1, 0, "Purple"));
		m.setEntry(1, 0, "green");
		for (String bad : new String[] { "abc", "2.5", "11" })
			assertThrows(CellException.class, () -> m.setEntry(2, 1, bad));
		m.setEntry(2, 1, "7");
		m.setFormula(3, 3, "2+3"); // the rule reads D4 recalculated
		assertThrows(CellException.class, () -> m.setEntry(3, 2, "4"));
		m.setEntry(3, 2, "6");
		assertThrows(CellException.class, () -> m.setEntry(0, 4, "abcd"));
		m.setEntry(0, 4, "abc");
		assertThrows(CellException.class, () -> m.setEntry(0, 6, "13:00"));
		m.setEntry(0, 6, "10:00");
		rule(7, SelectionRequest.eList, 0, "\"10%,1/15/2024\"", null);
		m.setEntry(0, 7, "10%");                          // items are taken as the entries they are
		m.setEntry(1, 7, "1/15/2024");
		assertEquals("green", m.getText(1, 0));
		assertEquals(7, m.getNumber(2, 1));
		assertEquals(6, m.getNumber(3, 2));
		assertEquals("abc", m.getText(0, 4));
		// Read as formatted text because a typed time is stored as a day fraction; it must keep
		// its 10:00 form.
		assertEquals("10:00", m.getFormattedText(0, 6));
		// Exactly the seven refused entries in the order tried; no accepted entry is reported.
		assertEquals(List.of("1,0:Purple", "2,1:abc", "2,1:2.5", "2,1:11", "3,2:4", "0,4:abcd", "0,6:13:00"), told);
		// =1/0 evaluates to a division error, so the rule's lower bound is an error value.
		rule(8, SelectionRequest.eWhole, SelectionRequest.eBetween, "=1/0", "1");
		assertThrows(CellException.class, () -> m.setEntry(0, 8, "1")); // a bound that is an error takes no entry

		// The format rule is written for F1 at row 0, column 5 and applied to F1:F10; at F5 it
		// reads F5<>"x".
		ModelBounds f = m.getCellFormat(0, 5, 0, 5);
		f.setValidationRule(m.getBook(), "F1<>\"x\"", 0, 5);
		f.setValidationText("not x");
		m.setCellFormat(f, 0, 5, 9, 5);
		// The format's validation text becomes the exception's message.
		assertEquals("not x", assertThrows(CellException.class, () -> m.setEntry(4, 5, "x")).getMessage());
		m.setEntry(4, 5, "y");
		assertEquals("y", m.getText(4, 5));
	}

	@Test
	void aRangeEntryThatOneCellRefusesSetsNoCell() throws Exception
	{
		rule(1, SelectionRequest.eList, 0, "\"Red,Green\"", null);
		// Only B1 has a rule, yet the refusal there leaves A1 and C1 empty too: a range entry sets
		// every cell or none.
		assertThrows(CellException.class, () -> m.setEntry("A1:C1", "Purple"));
		assertEquals("", m.getEntry(0, 0));
		assertEquals("", m.getEntry(0, 2));
	}

	@Test
	void aRuleThatDoesNotParseIsRefusedAndOneReadIsReported() throws Exception
	{
		// A custom formula that does not parse and a between rule missing its second bound are
		// both refused when set, and neither leaves a rule on A1.
		assertThrows(CellException.class, () -> rule(0, SelectionRequest.eCustom, 0, "=1+", null));
		assertThrows(CellException.class, () -> rule(0, SelectionRequest.eWhole, SelectionRequest.eBetween, "1", null));
		assertEquals(null, m.getValidation(0, 0));
		// POI writes a rule whose formula "1+" does not parse, so the read path is tested as well:
		// the rule is kept and refuses an entry it cannot evaluate.
		XSSFWorkbook wb = new XSSFWorkbook();
		DataValidationHelper h = wb.createSheet().getDataValidationHelper();
		DataValidation v = h.createValidation(h.createCustomConstraint("1+"),
			new CellRangeAddressList(0, 0, 0, 0));
		v.setShowErrorBox(true);
		wb.getSheetAt(0).addValidationData(v);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		List<String> told = new ArrayList<>();
		m.getBook().addBookListener(new BookListener.Adapter() {
			@Override
			public short validationFailed(Sheet s, int row, int col, short msg, TextBuffer tm, TextBuffer typed)
			{
				told.add(typed.toString());
				return msg;
			}
		});
		// The listener added after the read hears this refusal, typed as "5".
		assertThrows(CellException.class, () -> m.setEntry(0, 0, "5"));
		m.setNumSheets(2);                                  // a format's rule whose sheet goes away
		m.setSheetName(1, "Other");
		ModelBounds f = m.getCellFormat(0, 1, 0, 1);
		// The rule names Other, which is deleted below; with its reference broken, the entry -1 is
		// refused and reported too.
		f.setValidationRule(m.getBook(), "B1<Other!A1", 0, 1);
		m.setCellFormat(f, 0, 1, 0, 1);
		m.deleteSheets(1, 1);
		assertThrows(CellException.class, () -> m.setEntry(0, 1, "-1"));
		assertEquals(List.of("5", "-1"), told);
	}

	/** POI's whole number rules over A (> 5, a stray second formula that does not parse, errors shown) and B (< 5, not shown), saved each way. */
	@Test
	void rulesAreWrittenWithTheirErrorFlagAndTheFormulasTheyUse() throws Exception
	{
		XSSFWorkbook wb = new XSSFWorkbook();
		DataValidationHelper h = wb.createSheet().getDataValidationHelper();
		for (int col = 0; col < 2; col++)
		{
			// Operator 4 + col is POI's greater-than for A and less-than for B; the second formula
			// "1+" is given to A only, whose operator uses one bound.
			DataValidation v = h.createValidation(h.createIntegerConstraint(4 + col, "5", col == 0 ? "1+" : null),
				new CellRangeAddressList(0, 3, col, col));
			v.setShowErrorBox(col == 0);
			wb.getSheetAt(0).addValidationData(v);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		for (int i = 0; i < 2; i++)                         // .xls, then the .xls read again to .xlsx
		{
			out = new ByteArrayOutputStream();
			if (i == 0)
				m.write(out, (short) 11);
			else
				m.writeXLSX(out);
			org.apache.poi.ss.usermodel.Sheet s = WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0);
			String rules = "";
			for (DataValidation v : s.getDataValidations())
				rules += v.getValidationConstraint().getOperator() + " " + v.getValidationConstraint().getFormula2() + " " + v.getShowErrorBox() + ",";
			// Both saves drop A's unused second formula to null and keep each rule's error flag:
			// shown for A, not for B.
			assertEquals("4 null true,5 null false,", rules);
			if (i == 0)
				m.read(new ByteArrayInputStream(out.toByteArray()));
		}
		// After both round trips, A still takes only values above 5: 4 fails, 6 passes.
		assertThrows(CellException.class, () -> m.setEntry(1, 0, "4"));
		m.setEntry(1, 0, "6");
	}

	/** A cell with a rule of its own and its format's rule keeps both through a save. */
	@Test
	void eachRuleOverACellIsCheckedAfterASave() throws Exception
	{
		// Column C gets a whole-number rule from 1 to 10 and, through its format, C1<>7; 11 breaks
		// the first and 7 the second.
		rule(2, SelectionRequest.eWhole, SelectionRequest.eBetween, "1", "10");
		ModelBounds f = m.getCellFormat(0, 2, 0, 2);
		f.setValidationRule(m.getBook(), "C1<>7", 0, 2);
		m.setCellFormat(f, 0, 2, 4, 2);
		for (int i = 0; i < 2; i++)
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A new Workbook2 reads each save, so any rule it checks must have come through the
			// file.
			Workbook2 r = new Workbook2();
			if (i == 0)
			{
				m.write(out, (short) 11);
				r.read(new ByteArrayInputStream(out.toByteArray()));
			}
			else
			{
				m.writeXLSX(out);
				r.readXLSX(new ByteArrayInputStream(out.toByteArray()));
			}
			for (String bad : new String[] { "11", "7" })
				assertThrows(CellException.class, () -> r.setEntry(1, 2, bad));
			// 3 satisfies both rules after either save.
			r.setEntry(1, 2, "3");
		}
	}

	/**
	 * A second formula and a format's rule that do not parse are written as #REF! to .xls, a rule with errors not shown
	 * takes any entry, and a rule and a format's rule naming a sheet follow its rename.
	 */
	@Test
	void rulesOfFilesAndRenamedSheetsAreKept() throws Exception
	{
		XSSFWorkbook wb = new XSSFWorkbook();
		DataValidationHelper h = wb.createSheet().getDataValidationHelper();
		for (int col = 0; col < 2; col++)
			wb.getSheetAt(0).addValidationData(h.createValidation(h.createIntegerConstraint(col == 0 ? 0 : 5, "1", col == 0 ? "5+" : null),
				new CellRangeAddressList(0, 3, col, col)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		m.readXLSX(new ByteArrayInputStream(out.toByteArray()));
		m.setEntry(0, 1, "9");                              // B's errors are not shown
		m.setNumSheets(3);
		m.setSheetName(1, "Other");
		m.setSheetName(2, "Sheet2");
		// Sheet2!A1 holds 10, the one item of the list rule set on D1:D4 below.
		m.setEntry(2, 0, 0, "10");
		m.setSelection(0, 3, 3, 3);
		SelectionRequest r = m.CreateDataValidation();
		r.setType(SelectionRequest.eList);                 // its item is read on the sheet it names
		r.setFormula1("=Sheet2!$A$1");
		m.setDataValidation(r);
		for (int col = 2; col < 5; col += 2)
		{
			ModelBounds f = m.getCellFormat(0, col, 0, col);
			// C's format rule names Other, which is deleted next; E's names Sheet2, which is
			// renamed.
			f.setValidationRule(m.getBook(), col == 2 ? "C1<Other!A1" : "E1<Sheet2!A1", 0, col);
			m.setCellFormat(f, 0, col, 0, col);
		}
		// Deleting Other moves Sheet2 to index 1, the sheet renamed to Renamed.
		m.deleteSheets(1, 1);
		m.setSheetName(1, "Renamed");
		// 10 matches the item now read from Renamed!A1, and 5 is below its 10, so both entries
		// pass after the rename.
		m.setEntry(0, 3, "10");
		m.setEntry(0, 4, "5");
		out = new ByteArrayOutputStream();
		m.write(out, (short) 11);
		String rules = "";
		for (DataValidation v : WorkbookFactory.create(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getDataValidations())
			rules += v.getValidationConstraint().getFormula1() + " " + v.getValidationConstraint().getFormula2() + ",";
		// In order: A's bad second formula becomes #REF!, B is unchanged, the list follows the
		// rename, C's rule on the deleted sheet is #REF!, and E's follows the rename.
		assertEquals("1 #REF!,1 null,Renamed!$A$1 null,#REF! null,E1<Renamed!A1 null,", rules);
	}
}
