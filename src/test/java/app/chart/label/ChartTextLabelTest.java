package app.chart.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ChartTextLabelTest {
	@Test
	void titleFontFollowsTheDefaultLabelAndTheChartSize() {
		ChartFacade f = new ChartFacade(null, null);
		LabelContext chart = (LabelContext) f.getChartView().getModel();
		ChartTextLabel root = chart.getPlotAPI().m_label;
		AxisTitleBase title = chart.getTitleAPI();
		assertSame(root.getFont(), title.getFont());
		root.scaleFontBasis(); // records the basis: 7200 x 4320 twips at 10 pt
		assertEquals(200, root.getFont().getHeight());
		chart.getTwipsCoordinates().setBounds(0, 0, 14400, 8640);
		root.scaleFontBasis();
		assertEquals(400, root.getFont().getHeight());
		assertEquals(400, title.getFont().getHeight());
	}
}
