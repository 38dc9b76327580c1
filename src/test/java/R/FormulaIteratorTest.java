/*
 * Tests that FormulaIterator, started with first on a sheet and advanced with next until it
 * returns false, stops only at cells that hold formulas, in row order. The number in A1 and the
 * text in row 3 are passed over, which leaves (2, 1) and (5, 3).
 */
package R;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mirafen.View;
import org.junit.jupiter.api.Test;

class FormulaIteratorTest
{
	@Test
	void walksTheFormulaCellsOfASheetInOrder() throws Exception
	{
		Workbook2 m = new View().getBookModel();
		m.setNumber(0, 0, 1);
		m.setEntry(2, 1, "=A1+1");
		m.setText(3, 0, "text");
		m.setEntry(5, 3, "=SUM(A1:B3)");
		FormulaIterator it = new FormulaIterator();
		StringBuilder seen = new StringBuilder();
		for (boolean more = it.first(m.sheet(), true); more; more = it.next())
			seen.append(it.getRow()).append(',').append(it.getCol()).append(' ')
				.append(it.getFormulaContainer().getFormula() != null).append(' ');
		assertEquals("2,1 true 5,3 true ", seen.toString());
	}
}
