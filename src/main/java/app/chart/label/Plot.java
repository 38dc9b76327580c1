package app.chart.label;

import collation.PlotGroupList;

import text.collation.SeriesList;

/**
 * The plot of a chart: its axis groups, plot groups and the options common to its series.
 */
public class Plot
{
  /** The chart the plot belongs to. */
  final LabelContext chart;
  final Axis m_xAxis, m_zAxis;
  final Axis[] m_yAxes = new Axis[2];
  /**
   * 1 or 2. The secondary axis group and Y axis are made the first time the count goes to 2, and
   * kept after it drops to 1.
   */
  private int m_nYAxisCount = 1;
  /** The plot's default text label: the fonts of the titles and labels follow it. */
  public final ChartTextLabel m_label;
  /** How much the plot area has grown across and down against its size when laid out (1 until laid out again). */
  double m_dPlotGrowthX = 1, m_dPlotGrowthY = 1;
  private boolean m_bStacked, m_bPercent, m_bVaryColors, m_b3D;
  /**
   * The gap starts at 150 percent of a bar's width (see PlotGroup.getGapWidth).
   */
  private int m_nGapRatio = 150, m_nExplosion, m_nStartAngle;
  private short m_eEmptyValues;
  private LabelFormat m_format = new LabelFormat();
  private final PlotGroupList m_stockGroups = new PlotGroupList();
  /** The axis groups: 0 primary (with the X and Z axes), 1 secondary while there are two Y axes. */
  private final AxisGroup[] m_axes = new AxisGroup[2];
  private final LabelFormat m_wallFormat = new LabelFormat(), m_floorFormat = new LabelFormat();
  private final LabelFormat m_upBarFormat = new LabelFormat(), m_downBarFormat = new LabelFormat();

  Plot(LabelContext chart)
  {
    this.chart = chart;
    m_label = new DefaultLabel(chart);
    m_axes[0] = new AxisGroup(this, 0);
    m_xAxis = m_axes[0].getXAxisImpl();
    m_yAxes[0] = m_axes[0].getYAxisImpl();
    m_zAxis = m_axes[0].getZAxisImpl();
    // A flat chart shows no series axis; set3Dimensional shows it again.
    m_zAxis.setVisible(false);
  }

  /** 0 X (category), 1 Y (value, index 0 or 1 up to the Y axis count), 2 Z (series); else null. */
  public Axis getAxisImpl(short axisType, int index)
  {
    switch (axisType)
    {
    case 0:
      if (index == 0)
        return m_xAxis;
      break;
    case 1:
      // A second Y axis that exists while the count is 1 reads as null.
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
    // Going from 2 to 1 keeps the secondary group and axis for reuse; only the series move back.
    m_nYAxisCount = count;
    if (count == 2 && m_yAxes[1] == null)
    {
      m_axes[1] = new AxisGroup(this, 1);
      m_yAxes[1] = m_axes[1].getYAxisImpl();
    }
    if (count == 1)
      chart.moveSeriesToAxis(0);
  }

  public int getSeriesCount()
  {
    return chart.getSeriesCount();
  }

  /** The axis groups in use: one per Y axis. */
  public int getAxesCount()
  {
    return m_nYAxisCount;
  }

  public AxisGroup getAxesImpl(int index)
  {
    // Index 1 is null until a second Y axis has been asked for.
    return m_axes[index];
  }

  /** The X axis of an axis group; the secondary group shares the primary's. */
  public XAxis getXAxisImpl(int index)
  {
    return m_axes[0].getXAxisImpl();
  }

  public ZAxis getZAxisImpl(int index)
  {
    return m_axes[0].getZAxisImpl();
  }

  public Series getSeriesImpl(int index)
  {
    return chart.getSeriesImpl(index);
  }

  /**
   * The plot groups of all axis groups, primary first (reverse: secondary first), made again
   * from the series: one group per chart type and axis group.
   */
  public PlotGroupList getPlotGroups(boolean reverse)
  {
    PlotGroupList list = new PlotGroupList();
    for (int a = 0; a < m_nYAxisCount; a++)
      m_axes[a].reset();
    for (int i = 0, n = getSeriesCount(); i < n; i++)
    {
      Series s = getSeriesImpl(i);
      // A series on the secondary axis while only one Y axis is in use goes into the primary
      // group.
      m_axes[s.getAxesIndex() < m_nYAxisCount ? s.getAxesIndex() : 0].addSeriesToPlotGroup(s, s.getType());
    }
    for (int a = 0; a < m_nYAxisCount; a++)
    {
      // With reverse and two groups, group 1's plot groups come first, then group 0's; the order
      // within a group stays.
      AxisGroup g = m_axes[reverse ? m_nYAxisCount - 1 - a : a];
      for (int k = 0; k < g.getPlotGroupCount(); k++)
        list.add(g.getPlotGroupImpl(k));
    }
    return list;
  }

  /** The 3-D view: the model keeps the default one (see View3D). */
  public View3D getThreed()
  {
    return new View3D(this);
  }

  /** The side and back walls of a 3-D plot. */
  public Wall getWalls()
  {
    // Each call gives a new Wall over the same kept wall format.
    return new Wall(chart, m_wallFormat);
  }

  public Wall getFloor()
  {
    return new Wall(chart, m_floorFormat);
  }

  LabelFormat getUpBarFormat()
  {
    return m_upBarFormat;
  }

  LabelFormat getDownBarFormat()
  {
    return m_downBarFormat;
  }

  public PlotGroup getFirstStockPlotGroup()
  {
    PlotGroupList list = getStockPlotGroups();
    // Null when the chart is not a stock chart, since the list is empty then.
    return list.getSize() > 0 ? (PlotGroup) list.getObject(0) : null;
  }

  /** The stock group exists while the chart is a stock chart (type 11). */
  public PlotGroupList getStockPlotGroups()
  {
    // The stock group is made on first use and dropped once the type leaves 11, and its drop-line
    // settings go with it.
    boolean stock = chart.getChartType() == 11;
    if (stock && m_stockGroups.getSize() == 0)
      m_stockGroups.add(new PlotGroup(m_axes[0], (short) 11));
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
    // Clearing stacking clears percent too, so percent never holds without stacked.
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

  /** The series at the index in the chart. */
  public Series getSeriesFromID(int id)
  {
    return getSeriesImpl(id);
  }

  /** Pies draw leader lines from their data labels while the first series' lines are shown. */
  public boolean doDataLabelLines()
  {
    short type = chart.getChartType();
    // The first series decides for the whole chart; with no series this is false.
    return (type == 6 || type == 7) && getSeriesCount() > 0 && getSeriesImpl(0).getDataLabel().getLeaderLines().isVisible();
  }

  /** The leader lines of the first series' labels; null without series. */
  public LineGroup getDataLabelLines()
  {
    return getSeriesCount() > 0 ? getSeriesImpl(0).getDataLabel().getLeaderLines() : null;
  }

  /** Deleting the plot area clears its format. */
  public void delete()
  {
    m_format = new LabelFormat();
  }

  /** The axis of the type (0 X, 1 Y, 2 Z) of the primary axis group. */
  public Axis getAxisLocation(int axisType)
  {
    return getAxisImpl((short) axisType, 0);
  }

  /** Bar charts put the categories on the vertical axis. */
  public boolean isVertical()
  {
    return chart.getChartType() == 4;
  }

  /** The series with data, in plot order (reverse: last first). */
  public SeriesList getPlottableSeries(boolean reverse)
  {
    SeriesList list = new SeriesList();
    for (int i = 0, n = getSeriesCount(); i < n; i++)
    {
      Series s = getSeriesImpl(reverse ? n - 1 - i : i);
      // Invalid series are skipped, so an index in the list need not equal the series' index in
      // the chart.
      if (s.isValid())
        list.add(s);
    }
    return list;
  }

  public LabelBase getBackDrop()
  {
    return m_label;
  }

  public LabelLocation getLocation()
  {
    return m_label.getLocation();
  }

  public void setPlotGrowth(double x, double y)
  {
    m_dPlotGrowthX = x;
    m_dPlotGrowthY = y;
  }

  public double getPlotGrowthX()
  {
    return m_dPlotGrowthX;
  }

  public double getPlotGrowthY()
  {
    return m_dPlotGrowthY;
  }

  /** The first plot group of the primary axis group. */
  public PlotGroup getPrimaryPlotGroup()
  {
    // The groups are built again first, so the primary group reflects the current series.
    getPlotGroups(false);
    return m_axes[0].getPrimaryPlotGroup();
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
    // The default label's font and fill are read from the stored format.
    m_label.readFrom(m_format);
  }

  /** Drawn in 3-D: set so, and of a type that has a 3-D form (not scatter, bubble or stock). */
  public boolean do3Dimensional()
  {
    short t = chart.getChartType();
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
    // The series axis is shown exactly while the plot is set 3-D, even for a type drawn flat.
    m_zAxis.setVisible(set);
  }

  void copy(Plot src)
  {
    m_xAxis.copy(src.m_xAxis);
    m_yAxes[0].copy(src.m_yAxes[0]);
    m_zAxis.copy(src.m_zAxis);
    // The count is set before the second Y axis is copied, because this call makes that axis when
    // the source has two. With one, it moves this chart's series to axis 0.
    setAxesCountExtended(src.m_nYAxisCount, false);
    // A second axis left over from an earlier count of 2 also takes the source's secondary
    // settings.
    if (src.m_yAxes[1] != null && m_yAxes[1] != null)
      m_yAxes[1].copy(src.m_yAxes[1]);
    m_bStacked = src.m_bStacked; m_bPercent = src.m_bPercent; m_bVaryColors = src.m_bVaryColors;
    m_b3D = src.m_b3D; m_nGapRatio = src.m_nGapRatio; m_nExplosion = src.m_nExplosion;
    m_nStartAngle = src.m_nStartAngle; m_eEmptyValues = src.m_eEmptyValues;
    m_format = src.m_format.copyOf();
    m_label.init(src.m_label);
  }

  /** Gives the default label and the axis titles their defaults (the model needs its source). */
  void initLabels()
  {
    m_label.init(true, false);
    m_xAxis.m_title.init(true, false);
    m_yAxes[0].m_title.init(true, false);
    m_zAxis.m_title.init(true, false);
  }
}
