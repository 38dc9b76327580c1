package R;

import java.util.ArrayList;

/**
 * The books that calculate together: their formula engine, and the change counter and recalc
 * state that formulas and defined names are checked against.
 */
public class RelatedBooks {
	private final ArrayList<Workbook> m_books = new ArrayList<Workbook>();
	private final CalcEngine m_calcEngine = new CalcEngine();
	private char m_nChangeCount;
	private boolean m_bRecalcNeeded;

	RelatedBooks(Workbook book) {
		// A group starts with the book that makes it.
		m_books.add(book);
	}

	public CalcEngine getCalcEngine() {
		return m_calcEngine;
	}

	public int getBookCount() {
		return m_books.size();
	}

	public Workbook getBook(int i) {
		return m_books.get(i);
	}

	/** The next change count; 65535 is skipped, since it marks a value never checked. */
	public int getNewChangeCount() {
		// char wraps at 65536, and 65535 is skipped: after 65534 comes 0. The first call returns
		// 1.
		if (++m_nChangeCount == 65535)
			m_nChangeCount = 0;
		return m_nChangeCount;
	}

	/** Marks the books as needing a recalculation. */
	public void invalidateRecalc() {
		m_bRecalcNeeded = true;
	}

	/** Notes that a recalculation has brought every value up to date. */
	void recalcDone() {
		m_bRecalcNeeded = false;
	}

	public boolean isRecalcNeeded() {
		return m_bRecalcNeeded;
	}

	public void setLookAtStableCells() {
	}

	/** The cells last cut in one of these books, waiting for a paste. */
	public final CutTracker m_cutTracker = new CutTracker();
}
