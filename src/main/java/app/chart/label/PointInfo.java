package app.chart.label;

/**
 * A data point as the series painter keeps it: its series info and model point, and the label
 * laid out for it.
 */
public class PointInfo extends DataPointInfo
{
  /** The series info the point belongs to (the same as m_seriesInfo). */
  public SeriesInfo seriesInfo;
  /** The point's data label; null until the painter lays one out. */
  DataPointLabel m_label;

  public PointInfo()
  {
    // No series info, no point and index -1 until setup is called.
    super(null, null, -1);
  }

  /** Ties the point to its series info and model point, keeping the point's index in the series. */
  public void setup(SeriesInfo info, DataPoint dataPoint)
  {
    // Both fields get the same info, so they stay equal.
    seriesInfo = m_seriesInfo = info;
    m_dataPoint = dataPoint;
    m_nIndex = dataPoint.getIndex();
  }
}
