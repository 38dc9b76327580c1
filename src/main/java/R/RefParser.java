package R;

import text.collation.WeightParser;

/**
 * Reads cell references from the text of a parser: A1 style ("$B$2") and R1C1 style ("R2C2",
 * "R[1]C[-1]"). Inside, rows run 0..1048575 and columns 0..16383; the text counts rows
 * from 1. Each read takes the whole rest of the text; when it fails the cursor is left where it
 * was.
 */
public class RefParser {
	static final int MAX_ROW = 1048575;
	static final int MAX_COL = 16383;

	/**
	 * Reads the whole text as a part of a reference that a name with the same text would be taken
	 * for: a column ("XFD"), a row ("12") or an R1C1 part ("R", "C2", "R[1]"). Returns 0 for a
	 * column, 1 for a row, 2 for an R1C1 part and -1 for none. The cursor does not move.
	 */
	public static int parseReference(WeightParser p) {
		int start = p.m_nNext;
		CellRefInfo info = new CellRefInfo();
		int kind = -1;
		// A column is tried first, then a row, then an R1C1 part; each miss rewinds the cursor
		// through reset.
		if (clipCol(p, info) && p.atEnd())
			kind = 0;
		else if (reset(p, start) && clipRow(p, info) && p.atEnd())
			kind = 1;
		else if (reset(p, start) && (clipR1C1Part(p, 'R', info, true) || clipR1C1Part(p, 'C', info, false)) && p.atEnd())
			kind = 2;
		// Restored on success too, so the caller learns only the kind.
		p.m_nNext = start;
		return kind;
	}

	/**
	 * Reads the whole text as one cell in A1 or R1C1 style into info. A relative R1C1 part gives
	 * its offset.
	 */
	public boolean cvtRCNr(WeightParser p, CellRefInfo info) {
		int start = p.m_nNext;
		if (clipCol(p, info) && clipRow(p, info) && p.atEnd())
			return true;
		if (reset(p, start) && clipR1C1Part(p, 'R', info, true) && clipR1C1Part(p, 'C', info, false) && p.atEnd())
			return true;
		p.m_nNext = start;
		return false;
	}

	// [$]letters, at most XFD.
	private static boolean clipCol(WeightParser p, CellRefInfo info) {
		boolean abs = clipDollar(p);
		int col = 0, n = 0;
		// At most four letters are read, which keeps col from overflowing. "XFD" gives 24*676 +
		// 6*26 + 4 = 16384, column 16383, the last one, and any four letters exceed it.
		for (char ch; n < 4 && (ch = Character.toUpperCase(p.getNextCharWithoutAdvance())) >= 'A' && ch <= 'Z'; n++) {
			col = col * 26 + ch - 'A' + 1;
			p.advance();
		}
		info.m_col = col - 1;
		info.m_bColAbs = abs;
		return n > 0 && col - 1 <= MAX_COL;
	}

	// [$]digits, 1 to 1048576.
	private static boolean clipRow(WeightParser p, CellRefInfo info) {
		boolean abs = clipDollar(p);
		long row = 0;
		int n = 0;
		// An eight-digit row is already past 1048576, so reading stops there and the value fails
		// the range test.
		for (char ch; n < 8 && (ch = p.getNextCharWithoutAdvance()) >= '0' && ch <= '9'; n++) {
			row = row * 10 + ch - '0';
			p.advance();
		}
		// info is filled even when the read fails; "0" gives row -1 and is rejected below.
		info.m_row = (int) row - 1;
		info.m_bRowAbs = abs;
		return n > 0 && row >= 1 && row - 1 <= MAX_ROW;
	}

	// R or C, then nothing (offset 0), a number (absolute) or [offset].
	private static boolean clipR1C1Part(WeightParser p, char letter, CellRefInfo info, boolean row) {
		if (Character.toUpperCase(p.getNextCharWithoutAdvance()) != letter)
			return false;
		p.advance();
		boolean rel = p.getNextCharWithoutAdvance() == '[';
		if (rel)
			p.advance();
		// Only a bracketed offset may be negative: "R[-2]" gives -2, while "R-2" stops before the
		// '-' and leaves it unread.
		boolean neg = rel && p.getNextCharWithoutAdvance() == '-';
		if (neg)
			p.advance();
		int v = 0, n = 0;
		for (char ch; n < 8 && (ch = p.getNextCharWithoutAdvance()) >= '0' && ch <= '9'; n++) {
			v = v * 10 + ch - '0';
			p.advance();
		}
		// getNextChar consumes the closing bracket; "R[]" has no digits and fails.
		if (rel && (n == 0 || p.getNextChar() != ']'))
			return false;
		boolean abs = !rel && n > 0;
		int max = row ? MAX_ROW : MAX_COL;
		// Absolute numbers count from 1, so "R5" is row 4; an offset may reach the limit either
		// way. A bare "R" is offset 0.
		if (abs ? v < 1 || v - 1 > max : v > max)
			return false;
		v = abs ? v - 1 : neg ? -v : v;
		if (row) {
			info.m_row = v;
			info.m_bRowAbs = abs;
		} else {
			info.m_col = v;
			info.m_bColAbs = abs;
		}
		return true;
	}

	private static boolean clipDollar(WeightParser p) {
		boolean abs = p.getNextCharWithoutAdvance() == '$';
		if (abs)
			p.advance();
		return abs;
	}

	private static boolean reset(WeightParser p, int pos) {
		// Always returns true, so a rewind can sit inside a chain of && tests.
		p.m_nNext = pos;
		return true;
	}
}
