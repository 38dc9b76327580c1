/*
 * Builds a chart with no workbook, takes the series scale of axis 2, fills it with nine names and
 * checks how label and tick frequencies thin them.
 */
package app.chart.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.mirafen.CellException;
import text.collation.FormatBuffer;

class CategoryAxisTest {
	@Test
	void seriesAxisLabelsTheSeriesAndThinsItsLabels() throws CellException {
		ChartFacade f = new ChartFacade(null, null);
		LabelContext chart = (LabelContext) f.getChartView().getModel();
		CategoryAxis axis = chart.getAxisAPI((short) 2, 0).getSeriesScale();
		for (int i = 0; i < 9; i++)
			axis.getValueSource().add("S" + i);
		axis.setLabelFrequency(3);
		// 9 values between the ticks: labels at 0, 3, 6.
		assertEquals(3, axis.getLabelCountForLayout());
		// Label index 2 at frequency 3 is value 2 * 3 = 6, so S6.
		assertEquals("S6", axis.valueToBufferForLayout(0, 2, new FormatBuffer()).toString());
		axis.setTickFrequency(2);
		// With a tick every second value, nine values take 5 ticks.
		assertEquals(5, axis.getTickCountForLayout(true));
		assertThrows(CellException.class, () -> axis.setTickFrequency(0));
	}
}
