package app.chart.label;

import text.collation.CollationSpec;

/**
 * Model source of a chart that is not on a sheet, such as one made for a panel.
 */
public class ChartModelSource implements ModelSource
{
  private final LabelContext m_chart;
  private final CollationSpec m_group;
  private boolean m_bPlotVisibleValuesOnly = true;
  private DataSource m_data;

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

  public DataSource getDataSource()
  {
    return m_data;
  }

  public void setDataSource(DataSource source)
  {
    m_data = source;
    m_chart.invalidateData();
  }
}
