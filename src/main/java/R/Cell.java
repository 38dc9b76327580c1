/*
 * Holds one sheet entry: a value, optional rich-text runs, an optional formula, a format index
 * kept in a one-element array, and the word-wrap and 123-prefix flags. clear resets all of these
 * to empty, both constructors leave the format index at -1, and copy fills an entry from another
 * Cell through a copy context.
 */
package R;

import text.collation.CellValue;
import text.collation.Copyable;
import text.collation.EntryBase;
import text.collation.Registrant;

import app.graphics.TextRuns;

public class Cell extends EntryBase implements FormulaContainer {
	/**
	 *  Value of the entry
	 */
	public CellValue m_value;
	/**
	 *  Rich text runs information
	 */
	public TextRuns m_runs;
	public Formula m_formula;
	/**
	 *  Format information
	 */
	public short m_valueFormatIndex[];
	public boolean m_b123Prefix;
	/**
	 *  If the entry is to display wrapped text
	 */
	public boolean m_bWordWrap;

	/**
	 *  Protected constructor for cloning
	 */
	protected Cell(Cell source, text.collation.CopyContext context) {
		super(source, context);
		// Cloned entries start with a fresh empty value and format index -1; copy then brings over
		// the value, runs, formula and flags.
		m_valueFormatIndex = new short[] { -1 };
		m_value = new CellValue();
	}

	/**
	 *  Default constructor
	 */
	public Cell() {
		// The array is allocated here so that clear can write -1 into slot 0.
		m_valueFormatIndex = new short[1];
		m_value = new CellValue();
		clear();
	}

	/**
	 *  Clears the entry completely.
	 */
	@Override
	public void clear() {
		if (m_value == null)
			m_value = new CellValue();
		m_value.clear();

		m_runs = null;
		m_formula = null;
		m_valueFormatIndex[0] = -1;
		m_bWordWrap = false;
		m_b123Prefix = false;
	}

	/**
	 *  Creates a new empty cell
	 */
	@Override
	public Copyable newInstance(text.collation.CopyContext context) {
		return new Cell();
	}

	/**
	 *  Copies the contents of another cell
	 */
	@Override
	public void copy(Registrant other, text.collation.CopyContext context) {
		Cell source = (Cell) other;
		CopyContext copyContext = CopyContext.getCopyInfo(context, null);
		m_value.copy(source.m_value, copyContext);
		m_runs = (TextRuns) CellRefUtil.clone(source.m_runs, context);
		m_formula = source.isFormula() ? source.m_formula.clone(copyContext) : null;
		m_b123Prefix = source.m_b123Prefix;
		m_bWordWrap = source.m_bWordWrap;
	}

	/**
	 * Hands this entry to the mover first, then empties only the value; runs, formula and flags
	 * stay as they were.
	 */
	public void moveValue(EntryMover mover) {
		mover.setEntry(this);
		m_value.clear();
	}

	public CellValue getValue() {
		return m_value;
	}

	public short getValueFormatIndex() {
		return m_valueFormatIndex[0];
	}

	public Formula getFormula() {
		return m_formula;
	}

	public void setFormula(Formula formula) {
		// Setting a different formula first clears the whole entry, so the value, runs, format
		// index and flags are lost; passing the same instance changes nothing.
		if (formula != m_formula) {
			clear();
			m_formula = formula;
		}
	}

	public boolean isFormula() {
		return m_formula != null;
	}

	public boolean is123Prefix() {
		return m_b123Prefix;
	}

	public boolean isWordWrap() {
		return m_bWordWrap;
	}
}
