package app.chart.label;

import collation.PlotGroupList;

/**
 * The plot of a chart: its axis groups, plot groups and the options common to its series.
 */
public class PlotGrowth
{
  private final LabelContext m_chart;
  final AxisTitle m_xAxis, m_zAxis;
  final AxisTitle[] m_yAxes = new AxisTitle[2];
  private int m_nYAxisCount = 1;
  private boolean m_bStacked, m_bPercent, m_bVaryColors, m_b3D;
  private int m_nGapRatio = 150, m_nExplosion, m_nStartAngle;
  private short m_eEmptyValues;
  private LabelFormat m_format = new LabelFormat();
  private final PlotGroupList m_stockGroups = new PlotGroupList();

  PlotGrowth(LabelContext chart)
  {
    m_chart = chart;
    m_xAxis = new AxisTitle(chart, (short) 0);
    m_yAxes[0] = new AxisTitle(chart, (short) 1);
    m_zAxis = new AxisTitle(chart, (short) 2);
    m_zAxis.setVisible(false);
  }

  /** 0 X (category), 1 Y (value, index 0 or 1 up to the Y axis count), 2 Z (series); else null. */
  public AxisTitle getAxisImpl(short axisType, int index)
  {
    switch (axisType)
    {
    case 0:
      if (index == 0)
        return m_xAxis;
      break;
    case 1:
      if (index >= 0 && index < m_nYAxisCount)
        return m_yAxes[index];
      break;
    case 2:
      if (index == 0)
        return m_zAxis;
      break;
    }
    return null;
  }

  public int getYAxisCount()
  {
    return m_nYAxisCount;
  }

  /** One or two Y axes; dropping the second moves its series back to the first. */
  public void setAxesCountExtended(int count, boolean notify)
  {
    m_nYAxisCount = count;
    if (count == 2 && m_yAxes[1] == null)
      m_yAxes[1] = new AxisTitle(m_chart, (short) 1);
    if (count == 1)
      m_chart.moveSeriesToAxis(0);
  }

  public int getSeriesCount()
  {
    return m_chart.getSeriesCount();
  }

  public PlotGroup getFirstStockPlotGroup()
  {
    PlotGroupList list = getStockPlotGroups();
    return list.getSize() > 0 ? (PlotGroup) list.getObject(0) : null;
  }

  /** The stock group exists while the chart is a stock chart (type 11). */
  public PlotGroupList getStockPlotGroups()
  {
    boolean stock = m_chart.getChartType() == 11;
    if (stock && m_stockGroups.getSize() == 0)
      m_stockGroups.add(new PlotGroup((short) 11));
    else if (!stock && m_stockGroups.getSize() > 0)
      m_stockGroups.setSize(0, false);
    return m_stockGroups;
  }

  public boolean isStacked()
  {
    return m_bStacked;
  }

  public void setStacked(boolean set)
  {
    m_bStacked = set;
    if (!set)
      m_bPercent = false;
  }

  public boolean isPercent()
  {
    return m_bPercent;
  }

  /** Percent stacking implies stacking. */
  public void setPercent(boolean set)
  {
    m_bPercent = set;
    if (set)
      m_bStacked = true;
  }

  public boolean isVaryColors()
  {
    return m_bVaryColors;
  }

  public void setVaryColors(boolean set)
  {
    m_bVaryColors = set;
  }

  public int getBarGapRatio()
  {
    return m_nGapRatio;
  }

  public void setBarGapRatio(int ratio)
  {
    m_nGapRatio = ratio;
  }

  public int getExplosion()
  {
    return m_nExplosion;
  }

  public void setExplosion(int explosion)
  {
    m_nExplosion = explosion;
  }

  public int getStartAngle()
  {
    return m_nStartAngle;
  }

  public void setStartAngle(int angle)
  {
    m_nStartAngle = angle;
  }

  public short getEmptyValuesType()
  {
    return m_eEmptyValues;
  }

  public void setEmptyValuesType(short type)
  {
    m_eEmptyValues = type;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  /** Drawn in 3-D: set so, and of a type that has a 3-D form (not scatter, bubble or stock). */
  public boolean do3Dimensional()
  {
    short t = m_chart.getChartType();
    return m_b3D && t != 8 && t != 9 && t != 11;
  }

  public boolean is3Dimensional()
  {
    return m_b3D;
  }

  /** Kept for any type; a type without a 3-D form is still drawn flat (see do3Dimensional). */
  public void set3Dimensional(boolean set, boolean notify)
  {
    m_b3D = set;
    m_zAxis.setVisible(set);
  }

  void copy(PlotGrowth src)
  {
    m_xAxis.copy(src.m_xAxis);
    m_yAxes[0].copy(src.m_yAxes[0]);
    m_zAxis.copy(src.m_zAxis);
    setAxesCountExtended(src.m_nYAxisCount, false);
    if (src.m_yAxes[1] != null)
      m_yAxes[1].copy(src.m_yAxes[1]);
    m_bStacked = src.m_bStacked; m_bPercent = src.m_bPercent; m_bVaryColors = src.m_bVaryColors;
    m_b3D = src.m_b3D; m_nGapRatio = src.m_nGapRatio; m_nExplosion = src.m_nExplosion;
    m_nStartAngle = src.m_nStartAngle; m_eEmptyValues = src.m_eEmptyValues;
    m_format = src.m_format.copyOf();
  }
}
