package R;

import text.collation.CellValue;

import java.util.IdentityHashMap;

import com.mirafen.CellException;

import text.collation.FormatLocale;
import text.collation.TextBuffer;

import core.ConsolidationRange;
import core.IllegalRangeException;
import core.RangeException;

/**
 * The formula engine of a group of books: it reads formula text into Formula objects, writes them
 * back as text, evaluates them and recalculates the formula cells of the books. The invariant
 * form uses '.' and ','; a local form whose decimal separator is ',' separates lists with ';'.
 */
public class CalcEngine {
	// While a recalc runs: FALSE for a cell being calculated, TRUE for one done.
	private IdentityHashMap<Cell, Boolean> m_state;
	private boolean m_circular;
	// while the recalc after a read runs: a formula with a function the engine does not compute keeps its value
	private boolean m_keepRead;
	// such formulas read: their cells keep the file's value through the recalcs after edits, until recalc
	private final IdentityHashMap<Formula, Boolean> m_kept = new IdentityHashMap<Formula, Boolean>();
	private double m_maxChange;

	/**
	 * Reads text (invariant form), entered for the cell (row, col) of sheet, as a formula; a
	 * leading '=' is skipped. A reference that names no sheet refers to sheet; one that names a
	 * sheet the book does not have gives error 7, any other fault error 37.
	 */
	public Formula parse(String text, Sheet sheet, int row, int col) throws CellException {
		return parse(text, sheet, row, col, null);
	}

	/** Reads text in the form of locale (null for the invariant form). */
	public Formula parse(String text, Sheet sheet, int row, int col, FormatLocale locale) throws CellException {
		// Only one leading '=' is dropped.
		String body = text.startsWith("=") ? text.substring(1) : text;
		char dec = decimal(locale);
		// A local form with ',' as decimal separator lists arguments with ';', so '1,5;2' there is
		// '1.5,2' in the invariant form.
		return new Formula(new FormulaParser(body, sheet, row, col, dec, dec == ',' ? ';' : ',').parse());
	}

	private static char decimal(FormatLocale locale) {
		return locale == null ? '.' : locale.m_ctDecimalSeparator.m_ch;
	}

	/**
	 * Writes the formula as text (without '='), as seen from the cell (row, col), in the form of
	 * locale.
	 */
	public TextBuffer unparse(Formula formula, Workbook book, Sheet sheet, int row, int col, FormatLocale locale) {
		TextBuffer out = new TextBuffer();
		char dec = decimal(locale);
		formula.unparse(row, col, dec, dec == ',' ? ';' : ',', out);
		return out;
	}

	/** Evaluates the formula for the cell (row, col) of sheet; array evaluates it as an array formula. */
	public CalcResult evaluate(Formula formula, Sheet sheet, int row, int col, boolean array) {
		return new CalcResult(new FormulaEvaluator(this, sheet, row, col, array).run(formula));
	}

	/**
	 * Evaluates text for the cell (row, col) of sheet. A reference gives itself, a defined name
	 * its formula's result; a name that names nothing gives #NAME?.
	 */
	public CalcResult evaluate(String text, Sheet sheet, int row, int col, boolean array, FormatLocale locale)
			throws ReferenceException {
		Formula f;
		try {
			f = parse(text, sheet, row, col, locale);
		} catch (ReferenceException e) {
			throw e;
		} catch (CellException e) {
			throw new ReferenceException(e.getErrorCode());
		}
		return evaluate(f, sheet, row, col, array);
	}

	/**
	 * Names are looked up by their text when a formula is evaluated, so the formulas that used
	 * name, which is being dropped, find what replaces it; they only need calculating again.
	 */
	public void fixupRefsTo(DefinedName name) {
		name.getBook().invalidateRecalc();
	}

	/**
	 * Calculates every formula cell of the books that calculate with book, each after the cells it
	 * reads. A circular reference reads the value the cell had; with iteration enabled the books
	 * are calculated again, at most IterationMax times, until no value changes by more than
	 * IterationMaxChange.
	 */
	public void recalc(Workbook book) {
		// The public recalc drops the kept marks first, so every formula is computed, including
		// those that kept the file's value.
		m_kept.clear();
		recalc(book, false);
	}

	/** As recalc; with keepRead a formula that uses a function the engine does not compute keeps the value read. */
	void recalc(Workbook book, boolean keepRead) {
		// m_state is set only while a recalc runs, so a call made during one returns without
		// recalculating.
		if (m_state != null)
			return;
		m_keepRead = keepRead;
		RelatedBooks books = book.m_relatedBooks;
		// The thread hands its failure back through this array. It is thrown only after the thread
		// has ended and recalcDone has run.
		RuntimeException[] failed = new RuntimeException[1];
		// on a thread of its own, with room for long chains of cells that read each other; the
		// caller keeps the group's lock meanwhile, so nothing evaluation reaches may wait for it
		Thread t = new Thread(null, new Runnable() {
			public void run() {
				for (int pass = 0;; pass++) {
					// Each pass starts from an empty state map, so every formula cell is
					// calculated again from the values the previous pass left.
					m_state = new IdentityHashMap<Cell, Boolean>();
					m_circular = false;
					m_maxChange = 0;
					try {
						for (int b = 0; b < books.getBookCount(); b++)
							for (int s = 0; s < books.getBook(b).getSheetCount(); s++)
								calcSheet(books.getBook(b).getSheet(s));
					} catch (RuntimeException e) {
						failed[0] = e;
					} finally {
						m_state = null;
					}
					// Another pass runs only when a cycle was met, iteration is on, fewer than
					// IterationMax passes are done and some value moved by more than
					// IterationMaxChange. A failure ends the passes at once.
					if (failed[0] != null || !m_circular || !book.m_bIteration || pass + 1 >= book.m_nMaxIterations || m_maxChange <= book.m_nMaxChange)
						break;
				}
			}
		}, "recalc", 1L << 28);
		t.start();
		boolean interrupted = false;
		// Waiting goes on through interrupts, since the recalc must end before its results are
		// used. The interrupt is set again afterwards.
		while (t.isAlive()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();
		books.recalcDone();
		if (failed[0] != null)
			throw failed[0];
	}

	/** A copy of a cell (undo's) whose formula keeps the file's value keeps it as the cell does. */
	void keepAs(EntryMover cell, EntryMover copy) {
		// When the formula of cell is kept, copy must be a Cell, or the cast fails.
		if (cell instanceof Cell && m_kept.containsKey(((Cell) cell).m_formula))
			m_kept.put(((Cell) copy).m_formula, Boolean.TRUE);
	}

	private void calcSheet(Sheet sheet) {
		for (int row = 0; row <= sheet.getRow2(); row++) {
			RowImpl r = sheet.getRow(row);
			// A row without a RowImpl is skipped, and only the columns its cell array holds are
			// looked at.
			for (int col = 0; r != null && col < r.m_cells.length; col++)
				if (r.m_cells[col] instanceof Cell && ((Cell) r.m_cells[col]).isFormula())
					calcCell(sheet, row, col, (Cell) r.m_cells[col]);
		}
	}

	/** Calculates a formula cell when a recalc runs and has not done it yet. */
	void calcCell(Sheet sheet, int row, int col, Cell cell) {
		if (m_state == null)
			return;
		Boolean state = m_state.get(cell);
		// FALSE means the cell is still being calculated, so reaching it again is a cycle. The
		// cell then keeps the value it had.
		if (state != null) {
			m_circular |= !state;
			return;
		}
		Formula f = cell.m_formula;
		int[] a = f.m_array;
		// With keepRead, a formula the engine cannot compute is marked kept. Kept cells count as
		// done and keep their stored value without evaluating.
		if (m_keepRead && !FormulaFunctions.computes(f))
			m_kept.put(f, Boolean.TRUE);
		if (m_kept.containsKey(f)) {
			m_state.put(cell, Boolean.TRUE);
			return;
		}
		if (a == null) {
			m_state.put(cell, Boolean.FALSE);
			store(cell, new FormulaEvaluator(this, sheet, row, col, false).run(f), row, col);
			m_state.put(cell, Boolean.TRUE);
			return;
		}
		// an array formula: its cells take the elements of one result
		for (int r = a[0]; r <= a[2]; r++)
			for (int c = a[1]; c <= a[3]; c++)
				if (sheet.getCell(r, c) != null)
					m_state.put(sheet.getCell(r, c), Boolean.FALSE);
		// Every cell of the range was marked as in progress first, so a reference from the formula
		// into its own range counts as circular.
		Object v = new FormulaEvaluator(this, sheet, a[0], a[1], true).run(f);
		for (int r = a[0]; r <= a[2]; r++)
			for (int c = a[1]; c <= a[3]; c++) {
				Cell x = sheet.getCell(r, c);
				// Only cells still holding this very Formula take an element, at their offset from
				// the top-left. In a range from row 2, the cell in row 3 takes element row 1.
				if (x != null && x.m_formula == f) {
					store(x, FormulaEvaluator.at(v instanceof FormulaEvaluator.Ref
							? new FormulaEvaluator(this, sheet, r, c, true).value(v) : v, r - a[0], c - a[1]), r, c);
					m_state.put(x, Boolean.TRUE);
				}
			}
	}

	// Puts a result into a cell: a reference gives its value, an array its first element.
	private void store(Cell cell, Object v, int row, int col) {
		// m_maxChange is the largest numeric change of the pass. A cell going from 1.5 to 1.2 adds
		// 0.3, which the iteration test compares with IterationMaxChange.
		double old = cell.m_value.getNumber();
		toValue(v, row, col, cell.m_value);
		m_maxChange = Math.max(m_maxChange, Math.abs(cell.m_value.getNumber() - old));
	}

	// The formula reader of a file.
	public FormulaReader getReader(Workbook book, short version, boolean external) {
		return new FormulaReader(book);
	}

	public FormulaWriter getWriter(Workbook book, short version, boolean external) {
		return new FormulaWriter(book);
	}

	/** The value of formula for the cell (row, col) of sheet, as a cell holds it. */
	public CellValue valueOf(Formula formula, Sheet sheet, int row, int col) {
		CellValue out = new CellValue();
		toValue(new FormulaEvaluator(this, sheet, row, col, false).run(formula), row, col, out);
		return out;
	}

	private void toValue(Object v, int row, int col, CellValue out) {
		if (v instanceof FormulaEvaluator.Ref || v instanceof FormulaEvaluator.Ref[])
			v = new FormulaEvaluator(this, null, row, col, false).value(v);
		v = FormulaEvaluator.at(v, 0, 0);
		// Double, String, Boolean and Integer (an error code) are stored as they are. Any other
		// result stores 0.
		if (v instanceof Double)
			out.setValue((Double) v);
		else if (v instanceof String)
			out.setValue((String) v);
		else if (v instanceof Boolean)
			out.setValue((Boolean) v);
		else if (v instanceof Integer)
			out.setExcelError((Integer) v);
		else
			out.setValue(0);
	}

	/** The entry of a formula cell read from a file; its value follows from the file. */
	public EntryMover getFormulaCell(Sheet sheet, FormatImpl format, int row, int col, Formula formula) {
		EntryMover e = new EntryMover(sheet, format);
		e.m_entryFormula = formula;
		return e;
	}

	/** The formula of an absolute reference to area, on sheet (none when null). */
	public Formula areaToFormula(Sheet sheet, Workbook book, Area area) {
		Formula.Token t = new Formula.Token(Formula.tRef);
		t.m_sheet = sheet;
		t.m_rc = new int[] { area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2() };
		// All four parts are absolute, as in $A$1:$B$2.
		t.m_abs = new boolean[] { true, true, true, true };
		return new Formula(new Formula.Token[] { t });
	}

	public Formula areaToFormula(Area area) {
		return areaToFormula(null, null, area);
	}

	/** The formula as text, as unparse does; flags choose no other form yet. */
	public TextBuffer unparse(Formula formula, Workbook book, Sheet sheet, int row, int col, FormatLocale locale, int flags) {
		return unparse(formula, book, sheet, row, col, locale);
	}

	/**
	 * The list range a one-reference formula gives as a pivot source, on the sheet it names or
	 * else on sheet; any other formula is refused (IllegalRangeException).
	 */
	public ConsolidationRange getConsolidationRange(Sheet sheet, Formula formula, boolean external, boolean list) throws RangeException {
		Area area = new Area();
		// A null formula, or one that is not a single range, is refused.
		if (formula == null || !formula.getRange(area))
			throw new IllegalRangeException(IllegalRangeException.eIllegalRange);
		Sheet s = formula.get3dSheet();
		return new ConsolidationRange(s != null ? s : sheet, area);
	}

	/**
	 * What an undoable edit of the sheet saves before it: what an edit of the book may change, of the
	 * cells those of the area (null: all; SheetCells.save).
	 */
	public Object getUndoableSheetEdit(Workbook book, Sheet sheet, RangeRef2 area) {
		return SheetCells.save(book, area);
	}
}
