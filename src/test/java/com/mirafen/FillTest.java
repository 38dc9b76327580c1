package com.mirafen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import R.RangeRef2;
import R.Workbook2;

/** Filling on from two source cells steps by their difference, through the window's model. */
class FillTest
{
	@Test
	void countedTextsAndListItemsStepOn() throws Exception
	{
		View view = new View();
		Workbook2 m = view.getBookModel();
		m.setAutoFillItems(0, "Mon,Tue,Wed,Thu,Fri,Sat,Sun");
		m.setEntry(0, 0, "Item 1");
		m.setEntry(1, 0, "Item 3");
		m.setEntry(0, 1, "Mon");
		m.setEntry(1, 1, "Wed");
		view.getSheetController().getAction().autoFill(new RangeRef2(0, 0, 1, 1), new RangeRef2(0, 0, 4, 1));
		assertEquals("Item 5,Item 7,Item 9", m.getEntry(2, 0) + "," + m.getEntry(3, 0) + "," + m.getEntry(4, 0));
		assertEquals("Fri,Sun,Tue", m.getEntry(2, 1) + "," + m.getEntry(3, 1) + "," + m.getEntry(4, 1));
	}
}
