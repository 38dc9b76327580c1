package app.chart.label;

/**
 * The selection of the data labels of one series (selection kind 10).
 */
public class SeriesSelection
{
  SeriesInfo m_info;

  public void add(SeriesInfo info)
  {
    // Only one info is kept; a later add replaces the earlier one.
    m_info = info;
  }

  public SeriesInfo getSeriesInfo()
  {
    return m_info;
  }
}
