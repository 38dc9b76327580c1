package app.chart.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ChartTextLabelTest {
	@Test
	void titleFontFollowsTheDefaultLabel() {
		ChartFacade f = new ChartFacade(null, null);
		LabelContext chart = (LabelContext) f.getChartView().getModel();
		ChartTextLabel root = chart.getPlotAPI().m_label;
		AxisTitleBase title = chart.getTitleAPI();
		assertSame(root.getFont(), title.getFont());
		assertEquals(200, title.getFont().getHeight());
	}
}
