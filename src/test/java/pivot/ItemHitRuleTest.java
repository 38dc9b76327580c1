package pivot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import R.Area;
import R.Sheet;
import R.Workbook2;
import core.ConsolidationRange;

class ItemHitRuleTest
{
	@Test
	void thePositionMaskPicksTheFieldsOfTheArea() throws Exception
	{
		Sheet s = new Workbook2().sheetImpl();
		String[][] rows = { { "A", "B", "C" }, { "x", "y", "z" } };
		for (int r = 0; r < 2; r++)
			for (int c = 0; c < 3; c++)
				s.setEntry(r, c, rows[r][c]);
		PivotRange pr = new PivotRange(s.getBook(), s);
		pr.init();
		pr.setCache(new PivotCache(s.getBook(), new ConsolidationRange(s, new Area(0, 0, 1, 2))));
		for (String n : rows[0])
			pr.findField(n).setArea(pr.getRowArea(), -1);
		short row = (short) pr.getRowArea().getType();
		// 8 alone: the last field only
		assertTrue(new ItemHitRule(row, 8, 0, 3).hitItems(pr));
		assertFalse(pr.findField("A").isHit());
		assertEquals(1 << 31 | 3, pr.findField("C").getHit());
		assertTrue(pr.findField("C").getItemData(0).isHit());
		// 11: the first field by bit 1, the second by bit 2; the last would need bit 4 too
		pr.findField("C").clearHit();
		assertTrue(new ItemHitRule(row, 11, 0, 3).hitItems(pr));
		assertTrue(pr.findField("A").isHit() && pr.findField("B").isHit());
		assertFalse(pr.findField("C").isHit());
	}
}
