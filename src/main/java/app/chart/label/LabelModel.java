package app.chart.label;

/**
 * A data label of a series or of one data point.
 */
public class LabelModel
{
  private final Series m_series;
  private LabelFormat m_format = new LabelFormat();
  private LabelStyle m_style;

  LabelModel(Series series)
  {
    m_series = series;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  /** The label's text and position; null while the series shows no data label. */
  public LabelStyle getStyle()
  {
    return m_style;
  }

  public LabelStyle createStyle()
  {
    if (m_style == null)
      m_style = new LabelStyle();
    return m_style;
  }

  public short getSeriesType()
  {
    return m_series.getType();
  }
}
