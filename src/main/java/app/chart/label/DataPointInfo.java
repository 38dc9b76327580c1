package app.chart.label;

/**
 * One painted data point of a series: its series info, its model point and its index.
 */
public class DataPointInfo
{
  public SeriesInfo m_seriesInfo;
  public DataPoint m_dataPoint;
  public int m_nIndex;

  public DataPointInfo(SeriesInfo seriesInfo, DataPoint dataPoint, int index)
  {
    m_seriesInfo = seriesInfo;
    m_dataPoint = dataPoint;
    m_nIndex = index;
  }

  /** params[0] the series index, params[1] the point index. */
  public void getAPISelectionParams(int[] params)
  {
    // params must hold at least two elements.
    params[0] = m_seriesInfo.m_series.getIndex();
    params[1] = m_nIndex;
  }

  /** The series name, and unless short, the point number after it. */
  public String getDisplayName(boolean bShort)
  {
    String name = m_seriesInfo.m_series.getName();
    // Points are numbered from 1. For example, a series named "Sales" at index 2 gives "Sales 3".
    return bShort ? name : name + " " + (m_nIndex + 1);
  }
}
