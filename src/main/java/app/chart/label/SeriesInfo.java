package app.chart.label;

import app.graphics.Rect;

/**
 * A series as painted: the model series and the plot rectangle it is drawn in.
 */
public class SeriesInfo
{
  public Series m_series;
  private final Rect m_plotRect = new Rect();

  public SeriesInfo(Series series, int x, int y, int width, int height)
  {
    m_series = series;
    m_plotRect.setBounds(x, y, width, height);
  }

  /** The plot area the series is drawn in, in pixels. */
  public Rect getPlotRect()
  {
    return m_plotRect;
  }
}
