package com.mirafen;

import R.Selection;
import R.Workbook;

/**
 * Where a search over cells stands, and the cell it found. Comes with the find and replace issue.
 */
public class FindReplaceInfo {
	public FindReplaceInfo(Workbook book, int sheet1, int row1, int col1, int sheet2, int row2, int col2) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public FindReplaceInfo(Selection selection) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public FindReplaceInfo find(String query, int options, boolean first, boolean next) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean replace(String query, String replacement, int options) throws CellException {
		throw new UnsupportedOperationException("not joined yet");
	}
}
