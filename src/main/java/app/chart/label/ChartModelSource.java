package app.chart.label;

import app.graphics.ChartFont;
import app.graphics.ColorPalette;
import text.collation.CollationSpec;
import text.collation.ValueFormat;

/**
 * Model source of a chart that is not on a sheet, such as one made for a panel.
 */
public class ChartModelSource implements ModelSource
{
  private final LabelContext m_chart;
  private final CollationSpec m_group;
  /**
   * By default only visible values are plotted.
   */
  private boolean m_bPlotVisibleValuesOnly = true;
  private DataSource m_data;
  private final ColorPalette m_palette = new ColorPalette();
  private final ValueFormat m_general = new ValueFormat(0, false);

  public ChartModelSource(LabelContext chart, CollationSpec group)
  {
    m_chart = chart;
    m_group = group;
  }

  public boolean isPlotVisibleValuesOnly()
  {
    return m_bPlotVisibleValuesOnly;
  }

  public void setPlotVisibleValuesOnly(boolean set)
  {
    m_bPlotVisibleValuesOnly = set;
  }

  public CollationSpec getGroup()
  {
    return m_group;
  }

  /** The default book palette. */
  public ColorPalette getPalette()
  {
    return m_palette;
  }

  /** A chart on its own shares no fonts: the font itself. */
  public ChartFont makeFont(ChartFont font)
  {
    return font;
  }

  public ValueFormat getDefaultValueFormat()
  {
    return m_general;
  }

  /** A chart on its own is shown again by its panel's view. */
  public void modified()
  {
  }

  public DataSource getDataSource()
  {
    return m_data;
  }

  public void setDataSource(DataSource source)
  {
    m_data = source;
    // Replacing the source, or setting it to null, makes the chart read its data again.
    m_chart.invalidateData();
  }
}
