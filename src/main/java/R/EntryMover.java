package R;

import app.graphics.RichText;

import text.collation.CellValue;
import text.collation.TextBuffer;

/**
 * An entry of a row's cell storage. A cell's value is moved into an entry with setEntry; a
 * reader fills plain entries with the values of a file, and toCell makes them cells.
 */
public class EntryMover {
	/** The format of the entry, null for the default. */
	public FormatImpl m_format;
	/** The value of a plain entry: 0 empty, 1 number, 2 text, 3 logical, 4 error (as CellValue). */
	public byte m_eType;
	public double m_nNumber;
	public TextBuffer m_text;
	/** 0x800: the text is rich text with font runs. */
	public int m_nBits;
	Formula m_entryFormula;

	protected EntryMover() {
	}

	/**
	 * sheet is not kept. Only the format is stored.
	 */
	public EntryMover(Sheet sheet, FormatImpl format) {
		m_format = format;
	}

	/** Takes over the value, formula and format of cell. */
	public void setEntry(Cell cell) {
		CellValue v = cell.m_value;
		m_eType = v.m_eType;
		m_nNumber = v.m_nNumber;
		m_text = v.m_text != null ? new TextBuffer(v.m_text) : null;
		m_entryFormula = cell.m_formula;
		m_format = cell.m_format;
	}

	/** Whether the entry holds a formula (then it is a FormulaContainer). */
	public boolean isFormula() {
		// Always false in this class, even when setEntry has given the entry a formula.
		return false;
	}

	public Formula getFormula() {
		return m_entryFormula;
	}

	public void setValue(double number) {
		m_eType = CellValue.eNumber;
		m_nNumber = number;
	}

	public void setValue(boolean b) {
		m_eType = CellValue.eLogical;
		// A logical value is kept as the number 1 or 0. toCell reads any nonzero number as true.
		m_nNumber = b ? 1 : 0;
	}

	/** One of the file formats' error codes (0 #NULL! ... 42 #N/A). */
	public void setExcelError(int code) {
		m_eType = CellValue.eError;
		m_nNumber = code;
	}

	/** Makes the entry an empty text with room for len chars, and gives that text. */
	public TextBuffer makeEmptyText(int len) {
		m_eType = CellValue.eText;
		// Bit 0x800 is cleared so that the new plain text is not taken for rich text.
		m_nBits &= ~0x800;
		return m_text = new TextBuffer(len);
	}

	/** Makes the entry the rich text text. */
	public void setMFCharBuffer(RichText text) {
		m_eType = CellValue.eText;
		m_text = text;
		// Bit 0x800 marks the text as rich text.
		m_nBits |= 0x800;
	}

	/** The cell with this entry's value, formula and format. */
	Cell toCell() {
		Cell cell = new Cell();
		cell.m_format = m_format;
		cell.m_formula = m_entryFormula;
		switch (m_eType) {
		case CellValue.eNumber:
			cell.m_value.setValue(m_nNumber);
			break;
		case CellValue.eText:
			// A text entry needs a non-null m_text.
			cell.m_value.setValue(m_text.toString());
			break;
		case CellValue.eLogical:
			cell.m_value.setValue(m_nNumber != 0);
			break;
		case CellValue.eError:
			cell.m_value.setExcelError((int) m_nNumber);
			break;
		// Any other type, empty included, leaves the value that the new Cell starts with.
		default:
		}
		return cell;
	}
}
