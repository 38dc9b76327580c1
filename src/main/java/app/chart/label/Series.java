package app.chart.label;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mirafen.CellException;
import text.collation.InvalidValueException;

/**
 * One series of a chart. Its values come from the chart's data source; a type of -1 follows the
 * chart type.
 */
public class Series
{
  private final LabelContext m_chart;
  final int m_nIndex;
  private LabelFormat m_format = new LabelFormat();
  private final LabelModel m_label = new LabelModel(this);
  /**
   * -1 means the type follows the chart's type; getType resolves it on every call.
   */
  private short m_eType = -1;
  int m_nYAxis;
  /**
   * Points are made on first request and kept by index, so their settings survive a change in the
   * data. Keys may lie beyond the current point count.
   */
  final HashMap<Integer, DataPoint> m_points = new HashMap<>();
  /** The series' marker, as its format keeps it. */
  public Marker m_marker;
  /** The error bars: 0 X plus, 1 X minus, 2 Y plus, 3 Y minus. The model keeps none, so all hidden. */
  private final ErrorBars[] m_errorBars = { new ErrorBars(), new ErrorBars(), new ErrorBars(), new ErrorBars() };
  /** The model keeps no trend lines. */
  private final List<Trendline> m_trendLines = Collections.emptyList();

  Series(LabelContext chart, int index)
  {
    m_chart = chart;
    m_nIndex = index;
    // The marker is built over this format object, so setFormat and copy must rebuild it whenever
    // the format is replaced.
    m_marker = new Marker(chart, m_format);
  }

  LabelContext chart()
  {
    return m_chart;
  }

  public int getIndex()
  {
    return m_nIndex;
  }

  /** The series are drawn in the order of their index. */
  public int getDisplayOrder()
  {
    return m_nIndex;
  }

  /** Whether the data source still has the series. */
  public boolean isValid()
  {
    DataSource ds = m_chart.getDataSource();
    // False with no data source, or when the source has shrunk below this index.
    return ds != null && m_nIndex < ds.getSeriesCount();
  }

  /** The axis group of the series: that of its Y axis. */
  public int getAxesIndex()
  {
    return m_nYAxis;
  }

  public ErrorBars getErrorBarsImpl(int index)
  {
    // The index must be 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
    return m_errorBars[index];
  }

  public int getTrendLineCount()
  {
    return m_trendLines.size();
  }

  public Trendline getTrendLineImpl(int index)
  {
    // The list is empty, so every index throws IndexOutOfBoundsException.
    return m_trendLines.get(index);
  }

  public DataPoint getDataPointImpl(int point)
  {
    return getDataPoint(point);
  }

  public boolean isDefaultMarker()
  {
    return m_format.isMarkerAuto();
  }

  /** The series' fill and line. */
  public AreaFormat getBackDrop()
  {
    return new AreaFormat(m_chart, m_format);
  }

  /** Slices move out by the plot's explosion. */
  public int getExplosion()
  {
    return m_chart.getPlotAPI().getExplosion();
  }

  public boolean isDefaultExplosion()
  {
    return getExplosion() == 0;
  }

  /** The model draws lines straight, bars as boxes and negative bars in the series' own fill. */
  public boolean isSmoothedLine()
  {
    return false;
  }

  public boolean isPyramid()
  {
    return false;
  }

  public boolean isCylinder()
  {
    return false;
  }

  public boolean isInvertNegative()
  {
    return false;
  }

  public LabelModel getDataLabel()
  {
    return m_label;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
    m_marker = new Marker(m_chart, m_format);
  }

  public short getType()
  {
    // Any negative type (-1) falls back to the chart's type.
    return m_eType < 0 ? m_chart.getChartType() : m_eType;
  }

  /** A series of its own type can be of any chart type but a combination (5). */
  public boolean checkType(short type)
  {
    return ChartUtils.checkChartType(type) && type != 5;
  }

  public void setType(short type) throws CellException
  {
    if (!checkType(type))
      throw new InvalidValueException();
    m_eType = type;
  }

  public int getDataPointCount()
  {
    DataSource ds = m_chart.getDataSource();
    // 0 in the same cases where isValid is false, so no values are read past the source.
    return ds == null || m_nIndex >= ds.getSeriesCount() ? 0 : ds.getSeriesValues(m_nIndex).length;
  }

  /** The values of the series; NaN stands for an empty cell. */
  public double[] getValues()
  {
    DataSource ds = m_chart.getDataSource();
    return ds == null || m_nIndex >= ds.getSeriesCount() ? new double[0] : ds.getSeriesValues(m_nIndex);
  }

  public String getName()
  {
    DataSource ds = m_chart.getDataSource();
    String name = ds == null || m_nIndex >= ds.getSeriesCount() ? null : ds.getSeriesLabel(m_nIndex);
    // Without a label from the source, the chart's default name for this index is used.
    return name != null ? name : m_chart.getDefaultSeriesName(m_nIndex);
  }

  /** Index 1 puts the series on the secondary Y axis, which the plot must have. */
  public void setYAxisIndex(int index) throws CellException
  {
    // Accepts 0 to the axis count minus 1; with a single Y axis, only 0 passes.
    if (index < 0 || index >= m_chart.getPlotAPI().getYAxisCount())
      throw new InvalidValueException();
    m_nYAxis = index;
  }

  public DataPoint getDataPoint(int point)
  {
    DataPoint p = m_points.get(point);
    if (p == null)
      m_points.put(point, p = new DataPoint(this, point));
    return p;
  }

  void copy(Series src)
  {
    m_format = src.m_format.copyOf();
    m_marker = new Marker(m_chart, m_format);
    m_eType = src.m_eType;
    m_nYAxis = src.m_nYAxis;
    m_label.setFormat(src.m_label.getFormat());
    // The label text is copied only when the source label has a style.
    if (src.m_label.getStyle() != null)
      m_label.createStyle().setText(src.m_label.getStyle().getText(), src.m_label.getStyle().isLink());
    // Only the source's points are copied in, made here as needed. Points that only this series
    // has keep their settings.
    for (Map.Entry<Integer, DataPoint> e : src.m_points.entrySet())
      getDataPoint(e.getKey()).copy(e.getValue());
  }
}
