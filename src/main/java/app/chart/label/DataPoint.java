package app.chart.label;

import com.mirafen.CellException;
import text.collation.InvalidValueException;

/**
 * One data point of a series, with its own format and label.
 */
public class DataPoint
{
  private final Series m_series;
  private final LabelModel m_label;
  private LabelFormat m_format;
  private int m_nExplosion;

  DataPoint(Series series)
  {
    m_series = series;
    m_label = new LabelModel(series);
  }

  public LabelModel getDataLabel()
  {
    return m_label;
  }

  /** The point's own format; until one is set, the series format. */
  public LabelFormat getFormat()
  {
    return m_format != null ? m_format : m_series.getFormat();
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  public boolean hasOwnFormat()
  {
    return m_format != null;
  }

  public int getExplosion()
  {
    return m_nExplosion;
  }

  public void setExplosion(int explosion) throws CellException
  {
    if (!ChartUtils.checkDataPointExplosion(explosion))
      throw new InvalidValueException();
    m_nExplosion = explosion;
  }

  public short getSeriesType()
  {
    return m_series.getType();
  }

  void copy(DataPoint src)
  {
    m_format = src.m_format == null ? null : src.m_format.copyOf();
    m_nExplosion = src.m_nExplosion;
    m_label.setFormat(src.m_label.getFormat());
  }
}
