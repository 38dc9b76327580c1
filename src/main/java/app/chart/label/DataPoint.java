package app.chart.label;

import com.mirafen.CellException;
import text.collation.InvalidValueException;

/**
 * One data point of a series, with its own format and label.
 */
public class DataPoint
{
  private final Series m_series;
  /** The point's data label. */
  public final LabelModel m_dataLabel;
  private LabelFormat m_format;
  private int m_nExplosion;

  DataPoint(Series series)
  {
    // An index of -1 gives a point that is never found in the values. Whether it is plottable then
    // rests only on the empty-values type.
    this(series, -1);
  }

  /** The point at index point of the series. */
  DataPoint(Series series, int point)
  {
    m_series = series;
    m_nIndex = point;
    m_dataLabel = new LabelModel(series, point);
  }

  private final int m_nIndex;

  /** The point's index in its series (-1 for a point made without one). */
  public int getIndex()
  {
    return m_nIndex;
  }

  /** The point has a value to plot, or the plot draws its empty value as zero or interpolated. */
  public boolean isPlottable()
  {
    double[] v = m_series.getValues();
    // An index past the end of the values counts as empty. With empty values drawn as gaps (type
    // 0), such a point is not plottable.
    return m_nIndex >= 0 && m_nIndex < v.length && !Double.isNaN(v[m_nIndex])
      || m_series.chart().getPlotAPI().getEmptyValuesType() != 0;
  }

  /** The point's value is empty and the plot draws it interpolated between its neighbours. */
  public boolean isInterpolatedPlotValue()
  {
    double[] v = m_series.getValues();
    // This is true only for type 2 (interpolated). A point with a value, or with index -1, gives
    // false.
    return m_nIndex >= 0 && (m_nIndex >= v.length || Double.isNaN(v[m_nIndex]))
      && m_series.chart().getPlotAPI().getEmptyValuesType() == 2;
  }

  public LabelModel getDataLabel()
  {
    return m_dataLabel;
  }

  /** The point's own format; until one is set, a copy of the series format (setFormat makes it the point's). */
  public LabelFormat getFormat()
  {
    // Each call returns a new copy of the series format. Changes to that copy reach neither the
    // series nor the point until they are passed to setFormat.
    return m_format != null ? m_format : m_series.getFormat().copyOf();
  }

  public void setFormat(LabelFormat format)
  {
    // The format is stored as a copy, so later changes to the caller's object do not reach the
    // point.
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
    // Only 0 to 400 is accepted. An out-of-range value leaves the explosion as it was.
    if (!ChartUtils.checkDataPointExplosion(explosion))
      throw new InvalidValueException();
    m_nExplosion = explosion;
  }

  public boolean hasExplosion()
  {
    return m_nExplosion != 0;
  }

  /** The model keeps no inverted fill for a negative point. */
  public boolean hasInvertNegative()
  {
    return false;
  }

  public boolean isInvertNegative()
  {
    return false;
  }

  /** A point with a format of its own has a marker of its own unless that is automatic. */
  public boolean hasMarker()
  {
    return m_format != null && !m_format.isMarkerAuto();
  }

  public Marker getMarker()
  {
    return new Marker(m_series.chart(), getFormat());
  }

  public boolean hasBackDrop()
  {
    return m_format != null;
  }

  public AreaFormat getBackDropImpl()
  {
    return new AreaFormat(m_series.chart(), getFormat());
  }

  public short getSeriesType()
  {
    return m_series.getType();
  }

  void copy(DataPoint src)
  {
    // The format is copied and not shared. The label takes the source label's format, and this
    // point keeps its own index.
    m_format = src.m_format == null ? null : src.m_format.copyOf();
    m_nExplosion = src.m_nExplosion;
    m_dataLabel.setFormat(src.m_dataLabel.getFormat());
  }
}
