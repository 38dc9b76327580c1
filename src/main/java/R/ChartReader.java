package R;

/**
 * Reads the chart records (BOF of a chart substream to its EOF) into a chart shape, for a chart
 * sheet or for a chart embedded in a sheet's drawing.
 */
public class ChartReader
{
	private final ChartObject m_chart;
	private final BaseReader m_reader;
	private final boolean m_bChartSheet;

	public ChartReader(ChartObject chart, BaseReader reader, boolean chartSheet)
	{
		m_chart = chart;
		m_reader = reader;
		m_bChartSheet = chartSheet;
	}

	public void read() throws Exception
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
