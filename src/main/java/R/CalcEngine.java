package R;

import com.mirafen.CellException;

import text.collation.FormatLocale;
import text.collation.TextBuffer;
import text.collation.WeightParser;

/**
 * The formula engine of a group of books: it reads formula text into Formula objects, writes them
 * back as text and evaluates them. Until the formula engine comes in, the formulas read and
 * written are those that are one reference to a cell or an area.
 */
public class CalcEngine {

	/**
	 * Reads text, entered for the cell (row, col) of sheet, as a formula; a leading '=' is
	 * skipped. A reference that names no sheet refers to sheet; one that names a sheet the book
	 * does not have gives error 7.
	 */
	public Formula parse(String text, Sheet sheet, int row, int col) throws CellException {
		String body = text.startsWith("=") ? text.substring(1) : text;
		Formula f = parseReference(body, sheet, row, col);
		return f != null ? f : parseExpression(body, sheet, row, col);
	}

	// The formula when text is one reference, else null.
	private Formula parseReference(String text, Sheet sheet, int row, int col) throws ReferenceException {
		Workbook book = sheet.getBook();
		WeightParser p = book.getGroup().getStringParser(text);
		String[] sheetName = new String[1];
		CellRefInfo first = new CellRefInfo(), last = new CellRefInfo();
		boolean isRef = new RefParser().parseArea(p, sheetName, first, last);
		book.getGroup().release(p);
		if (!isRef)
			return null;
		Sheet target = sheetName[0] == null ? sheet : book.findSheet(sheetName[0]);
		if (target == null)
			throw new ReferenceException(ReferenceException.eBadRC);
		return new Formula(target, first, last, row, col);
	}

	// Reads a formula that is more than one reference.
	Formula parseExpression(String text, Sheet sheet, int row, int col) throws ReferenceException {
		throw new UnsupportedOperationException("not joined yet");
	}

	/**
	 * Writes the formula as text, as seen from the cell (row, col).
	 */
	public TextBuffer unparse(Formula formula, Workbook book, Sheet sheet, int row, int col, FormatLocale locale) {
		TextBuffer out = new TextBuffer();
		formula.unparse(row, col, out);
		return out;
	}

	public CalcResult evaluate(Formula formula, Sheet sheet, int row, int col, boolean array) {
		return new CalcResult(formula, row, col);
	}

	/**
	 * Evaluates text for the cell (row, col) of sheet. A reference gives itself, a defined name
	 * its formula's result; text that could be a name but names nothing gives a result that is no
	 * reference (the unknown-name error).
	 */
	public CalcResult evaluate(String text, Sheet sheet, int row, int col, boolean array, FormatLocale locale)
			throws ReferenceException {
		String body = text.startsWith("=") ? text.substring(1) : text;
		Formula f = parseReference(body, sheet, row, col);
		if (f == null && DefinedName.isValidName(sheet.getBook().getGroup(), body)) {
			DefinedName dn = sheet.getBook().findBestDefinedName(body, sheet);
			return new CalcResult(dn != null ? dn.getFormula() : null, row, col);
		}
		return evaluate(f != null ? f : parseExpression(body, sheet, row, col), sheet, row, col, array);
	}

	// Points the formulas that use name, which is being dropped, at what replaces it.
	public void fixupRefsTo(DefinedName name) {
		throw new UnsupportedOperationException("not joined yet");
	}

	// The formula reader and writer of a file; they come with the files issue.
	public FormulaReader getReader(Workbook book, short version, boolean external) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public FormulaWriter getWriter(Workbook book, short version, boolean external) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
