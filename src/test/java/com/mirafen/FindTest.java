package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import R.Workbook2;

/** Searching the selection goes on from the cell found last, through the window's model. */
class FindTest
{
	@Test
	void findNextInTheSelectionMovesOn() throws Exception
	{
		Workbook2 m = new View().getBookModel();
		m.setEntry(0, 1, "hit");
		m.setEntry(2, 0, "hit");
		m.setSelection(0, 0, 2, 1);
		StringBuilder found = new StringBuilder();
		for (int i = 0; i < 3; i++)
		{
			FindReplaceInfo f = m.findNext("hit", 0);
			found.append(f.getRow()).append(f.getCol()).append(' ');
		}
		assertEquals("01 20 01 ", found.toString());
		assertEquals(1, m.getActiveCol());
	}
}
