package R;

import app.chart.label.LabelContext;

/**
 * Reads the chart records (BOF of a chart substream to its EOF) into a chart shape, for a chart
 * sheet or for a chart embedded in a sheet's drawing: the chart type, the series (their names,
 * values and categories), the title, the axis titles and the legend. Other records are passed over.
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

	/**
	 * A chart sheet's records up to its CHART have been read, and its EOF is left for the book's reader; an embedded
	 * chart's substream follows its OBJ record and is read to its EOF.
	 */
	public void read() throws Exception
	{
		BaseReader r = m_reader;
		if (!m_bChartSheet)
		{
			r.readRecord();
			// An embedded substream must start with this record type; anything else is a corrupt
			// file.
			if (r.recordType != 2057)
				r.throwCorruptFile();
		}
		LabelContext chart = m_chart.getChart();
		RangeData data = m_chart.getRangeData();
		// The legend stays hidden unless a LEGEND record turns it on.
		chart.getLegendAPI().setVisible(false);
		boolean typed = false;
		// depth counts BEGIN/END nesting. seriesDepth and textDepth hold the depth of the last
		// SERIES or TEXT, so records nested deeper belong to it.
		int depth = 0, seriesDepth = -1, textDepth = -1, series = -1;
		String text = null;
		// The loop stops before the type-10 record, leaving it unread.
		while (r.peekType() != 10)
		{
			r.readRecord();
			// inText is worked out before this record changes depth.
			boolean inText = textDepth >= 0 && depth > textDepth;
			switch (r.recordType)
			{
			case 0x1033: // BEGIN
				depth++;
				break;
			case 0x1034: // END
				depth--;
				break;
			case 0x1025: // TEXT: a label; its OBJECTLINK says whose
				textDepth = depth;
				text = null;
				break;
			case 0x1003: // SERIES
				data.addSeries();
				series = data.getSeriesCount() - 1;
				seriesDepth = depth;
				break;
			case 0x1051: // BRAI: a series' name (0), values (1), categories (2) or sizes (3)
			{
				int id = r.get(), rt = r.get();
				r.skip(4);
				int cce = r.getWord();
				// Only a part with rt 2 and a nonzero formula length is read. A label's own link
				// is skipped.
				if (inText || series < 0 || depth <= seriesDepth || rt != 2 || cce == 0)
					break;
				Sheet sheet = m_chart.m_sheet;
				Formula f = ((BiffWorkbookReader) r).readFormula(sheet, 0, 0, r.position(), cce, cce, 32768);
				if (f == null)
					break;
				// The reference is stored with a leading =, which Component.getFormula strips for
				// the file.
				String ref = "=" + r.workbook.getCalcEngine().unparse(f, r.workbook, sheet, 0, 0, null);
				try
				{
					if (id == 0)
						data.setSeriesName(series, ref);
					else if (id == 1)
						data.setSeriesYValueFormula(series, ref);
					else if (id == 2 && series == 0)
						data.setCategoryFormula(ref);
					else if (id == 2)
						data.setSeriesXValueFormula(series, ref);
					else
						data.setSeriesSizeValueFormula(series, ref);
				}
				catch (ChartException e)
				{
					// not one block of cells (a union, a name): the chart data holds no such reference
				}
				break;
			}
			case 0x100D: // SERIESTEXT: a label's text, or a series' own name
			{
				r.skip(2);
				String s = r.readString(r.get());
				if (inText)
					text = s;
				else if (series >= 0 && depth > seriesDepth)
					data.setSeriesName(series, s);
				break;
			}
			case 0x1027: // OBJECTLINK: the label is the chart's title (1) or an axis title (2 Y, 3 X, 7 Z)
			{
				int link = r.getWord();
				if (!inText || text == null)
					break;
				if (link == 1)
					data.setTitle(text);
				else if (link == 2 || link == 3 || link == 7)
					data.setAxisTitle((short) (link == 3 ? 0 : link == 2 ? 1 : 2), 0, text);
				break;
			}
			case 0x1017: // BAR: columns, or bars when transposed
			case 0x1018: // LINE
			case 0x101A: // AREA
			case 0x1019: // PIE
			case 0x101B: // SCATTER
			{
				// Only the first chart-type record sets the type.
				if (typed)
					break;
				typed = true;
				int rec = r.recordType;
				boolean lineOrArea = rec == 0x1018 || rec == 0x101A;
				if (!lineOrArea)
					r.skip(2);
				// a bar's gap, a pie's doughnut hole, a scatter's bubble size
				int second = lineOrArea ? 0 : r.getWord(), flags = r.getWord();
				// A pie with second above 0 is type 7. A scatter with flag bit 0 set is type 9,
				// and a bar with it set is type 4.
				int type = rec == 0x1018 ? 1 : rec == 0x101A ? 2 : rec == 0x1019 ? second > 0 ? 7 : 6
					: rec == 0x101B ? (flags & 1) != 0 ? 9 : 8 : (flags & 1) != 0 ? 4 : 0;
				if (rec == 0x1017)
					flags >>= 1;
				chart.setChartType((short) type, true, false);
				if (lineOrArea || rec == 0x1017)
				{
					chart.getPlotAPI().setStacked((flags & 1) != 0);
					chart.getPlotAPI().setPercent((flags & 2) != 0);
				}
				break;
			}
			case 0x103A: // CHART3D
				chart.getPlotAPI().set3Dimensional(true, false);
				break;
			case 0x1015: // LEGEND: x, y, dx, dy, then its place
				r.skip(16);
				int place = r.get();
				chart.getLegendAPI().setVisible(true);
				// A place above 4 shows the legend but leaves its placement unchanged.
				if (place <= 4)
					chart.getLegendAPI().setPlacement((short) place);
				break;
			default:
				break;
			}
		}
		if (!m_bChartSheet)
			r.readRecord();
	}
}
