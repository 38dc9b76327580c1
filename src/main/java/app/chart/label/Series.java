package app.chart.label;

import java.util.HashMap;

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
  private short m_eType = -1;
  int m_nYAxis;
  final HashMap<Integer, DataPoint> m_points = new HashMap<>();

  Series(LabelContext chart, int index)
  {
    m_chart = chart;
    m_nIndex = index;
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
  }

  public short getType()
  {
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

  public int getYAxisIndex()
  {
    return m_nYAxis;
  }

  public int getDataPointCount()
  {
    DataSource ds = m_chart.getDataSource();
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
    return name != null ? name : m_chart.getDefaultSeriesName(m_nIndex);
  }

  /** Index 1 puts the series on the secondary Y axis, which the plot must have. */
  public void setYAxisIndex(int index) throws CellException
  {
    if (index < 0 || index >= m_chart.getPlotAPI().getYAxisCount())
      throw new InvalidValueException();
    m_nYAxis = index;
  }

  DataPoint getDataPoint(int point)
  {
    return m_points.computeIfAbsent(point, p -> new DataPoint(this));
  }

  void copy(Series src)
  {
    m_format = src.m_format.copyOf();
    m_eType = src.m_eType;
    m_nYAxis = src.m_nYAxis;
    m_label.setFormat(src.m_label.getFormat());
    if (src.m_label.getStyle() != null)
      m_label.createStyle().setText(src.m_label.getStyle().getText(), src.m_label.getStyle().isLink());
    for (java.util.Map.Entry<Integer, DataPoint> e : src.m_points.entrySet())
      getDataPoint(e.getKey()).copy(e.getValue());
  }
}
