package R;

import text.collation.WeightParser;

/**
 * Reads cell references from the text of a parser: A1 style ("$B$2", "B:C", "2:3") and R1C1 style
 * ("R2C2", "R[1]C[-1]"). Inside, rows run 0..1048575 and columns 0..16383; the text counts rows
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
		if (clipCol(p, info) && p.atEnd())
			kind = 0;
		else if (reset(p, start) && clipRow(p, info) && p.atEnd())
			kind = 1;
		else if (reset(p, start) && (clipR1C1Part(p, 'R', info, true) || clipR1C1Part(p, 'C', info, false)) && p.atEnd())
			kind = 2;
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

	/**
	 * Reads the whole text as a reference to a cell or an area in A1 style, with an optional sheet
	 * name before '!' ("'My Sheet'!$A$1:$B$2"). The sheet name goes to sheetName[0] (null when
	 * there is none) and the corners to first and last; a whole column or row spans all rows or
	 * columns.
	 */
	public boolean parseArea(WeightParser p, String[] sheetName, CellRefInfo first, CellRefInfo last) {
		int start = p.m_nNext;
		sheetName[0] = clipSheetName(p);
		int corner = p.m_nNext;
		boolean ok;
		if (clipCol(p, first) && clipRow(p, first)) {
			ok = p.atEnd() ? copy(first, last) : p.getNextChar() == ':' && clipCol(p, last) && clipRow(p, last);
		} else if (reset(p, corner) && clipCol(p, first)) {
			ok = p.getNextChar() == ':' && clipCol(p, last);
			first.m_row = 0;
			last.m_row = MAX_ROW;
			first.m_bRowAbs = last.m_bRowAbs = true;
		} else {
			ok = reset(p, corner) && clipRow(p, first) && p.getNextChar() == ':' && clipRow(p, last);
			first.m_col = 0;
			last.m_col = MAX_COL;
			first.m_bColAbs = last.m_bColAbs = true;
		}
		if (ok && p.atEnd())
			return true;
		p.m_nNext = start;
		return false;
	}

	// A sheet name ended by '!', plain or in single quotes ('' stands for one quote), or null.
	private static String clipSheetName(WeightParser p) {
		int start = p.m_nNext;
		StringBuilder name = new StringBuilder();
		if (p.getNextCharWithoutAdvance() == '\'') {
			p.advance();
			while (!p.atEnd()) {
				char ch = p.getNextChar();
				if (ch == '\'' && p.getNextCharWithoutAdvance() != '\'') {
					if (p.getNextChar() == '!' && name.length() > 0)
						return name.toString();
					break;
				}
				if (ch == '\'')
					p.advance();
				name.append(ch);
			}
		} else {
			for (char ch; !p.atEnd() && (ch = p.getNextChar()) != '!';)
				name.append(ch);
			if (p.m_nNext > start && p.m_chars[p.m_nNext - 1] == '!' && name.length() > 0)
				return name.toString();
		}
		p.m_nNext = start;
		return null;
	}

	// [$]letters, at most XFD.
	private static boolean clipCol(WeightParser p, CellRefInfo info) {
		boolean abs = clipDollar(p);
		int col = 0, n = 0;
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
		for (char ch; n < 8 && (ch = p.getNextCharWithoutAdvance()) >= '0' && ch <= '9'; n++) {
			row = row * 10 + ch - '0';
			p.advance();
		}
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
		boolean neg = rel && p.getNextCharWithoutAdvance() == '-';
		if (neg)
			p.advance();
		int v = 0, n = 0;
		for (char ch; n < 8 && (ch = p.getNextCharWithoutAdvance()) >= '0' && ch <= '9'; n++) {
			v = v * 10 + ch - '0';
			p.advance();
		}
		if (rel && (n == 0 || p.getNextChar() != ']'))
			return false;
		boolean abs = !rel && n > 0;
		int max = row ? MAX_ROW : MAX_COL;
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
		p.m_nNext = pos;
		return true;
	}

	private static boolean copy(CellRefInfo src, CellRefInfo dst) {
		dst.m_row = src.m_row;
		dst.m_col = src.m_col;
		dst.m_bRowAbs = src.m_bRowAbs;
		dst.m_bColAbs = src.m_bColAbs;
		return true;
	}
}
