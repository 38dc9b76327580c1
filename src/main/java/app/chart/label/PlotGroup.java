package app.chart.label;

import java.util.ArrayList;

/**
 * The series of one chart type in an axis group, drawn together. Its options are the plot's
 * (Plot); an option the model does not keep reads as its default (documented on the getter).
 */
public class PlotGroup implements Comparable<PlotGroup>
{
  private short m_eType;
  private final AxisGroup m_axes;
  /**
   * Both start hidden.
   */
  private final LineGroup m_dropLines = new LineGroup(false);
  private final LineGroup m_seriesLines = new LineGroup(false);
  private final ArrayList<Series> m_series = new ArrayList<>();
  /**
   * Set by setGroupFlag; while set, getLimit works on stacked sums per category.
   */
  private boolean m_bGroupFlag;

  PlotGroup(AxisGroup axes)
  {
    m_axes = axes;
  }

  PlotGroup(AxisGroup axes, short type)
  {
    this(axes);
    m_eType = type;
  }

  public short getType()
  {
    return m_eType;
  }

  void setType(short type)
  {
    m_eType = type;
  }

  /** A new group has no series and the plot's options. */
  void initDefaults()
  {
    // Only the series and the flag are reset; the type stays.
    m_series.clear();
    m_bGroupFlag = false;
  }

  /** Groups sort by chart type. */
  public int compareTo(PlotGroup other)
  {
    // Groups of the same type compare equal, whatever their axis group.
    return Short.compare(m_eType, other.m_eType);
  }

  public AxisGroup getAxes()
  {
    return m_axes;
  }

  private Plot plot()
  {
    return m_axes.getPlot();
  }

  void addSeries(Series series)
  {
    // A series is added once; adding it again does nothing.
    if (!m_series.contains(series))
      m_series.add(series);
  }

  boolean removeSeries(Series series)
  {
    return m_series.remove(series);
  }

  boolean isSeriesEmpty()
  {
    return m_series.isEmpty();
  }

  public int getSeriesCount()
  {
    return m_series.size();
  }

  public Series getSeries(int index)
  {
    return m_series.get(index);
  }

  /** Drawn in 3-D: the plot is, and the type has a 3-D form (not scatter, bubble or stock). */
  public boolean do3Dimensional()
  {
    // Unlike Plot.do3Dimensional, this reads the group's own type. In a combined chart a scatter
    // group stays flat while the other groups are drawn in 3-D.
    return plot().is3Dimensional() && m_eType != 8 && m_eType != 9 && m_eType != 11;
  }

  /** Column, line, area and bar groups can be stacked. */
  private boolean canStack()
  {
    // Other types ignore the plot's stacked and percent settings.
    return m_eType >= 0 && m_eType <= 4;
  }

  public boolean isStacked()
  {
    return canStack() && plot().isStacked();
  }

  public boolean isPercent()
  {
    return canStack() && plot().isPercent();
  }

  public boolean doStack()
  {
    return isStacked();
  }

  public boolean doPercent()
  {
    return isPercent();
  }

  /** The bars of a category stand side by side (the model draws no 3-D depth rows). */
  public boolean isClustered()
  {
    return m_eType == 0 || m_eType == 4;
  }

  public boolean isVaryColors()
  {
    return plot().isVaryColors();
  }

  /** The gap between bars, in percent of a bar's width. */
  public int getGapWidth()
  {
    return plot().getBarGapRatio();
  }

  /** The negative overlap of the bars of a category: the model keeps no overlap, so 0. */
  public int getBarGapRatio()
  {
    return 0;
  }

  /** The depth gap of a 3-D group: the model keeps none, so the default 150. */
  public int getGapDepth()
  {
    return 150;
  }

  public int getStartAngle()
  {
    return plot().getStartAngle();
  }

  /** The hole of a doughnut: the model keeps none, so the default 50 percent. */
  public int getDoughnutPercent()
  {
    return 50;
  }

  /** The bubble scale: the model keeps none, so 100 percent. */
  public int getBubbleSize()
  {
    return 100;
  }

  /** A pie of pie (type 10) splits its points automatically (the model keeps no split). */
  public boolean isBOPPOPAutoSplit()
  {
    return true;
  }

  /** The second plot of a pie of pie is a pie, not a bar. */
  public boolean isBOPPOPTypeBar()
  {
    return false;
  }

  /** 0 position, 1 value, 2 percent, 3 custom: the default split by position. */
  public short getBOPPOPSplitType()
  {
    return 0;
  }

  /** The default: the last 2 points go to the second pie. */
  public int getBOPPOPSplitPosition()
  {
    return 2;
  }

  public int getBOPPOPSplitPercent()
  {
    return 10;
  }

  public double getBOPPOPSplitValue()
  {
    return 0;
  }

  /** The size of the second pie: the default 75 percent of the first. */
  public int getBOPPOPSizePercent()
  {
    return 75;
  }

  /** With no custom split kept, no point is moved by hand. */
  public boolean isCustomSplit(int point)
  {
    return false;
  }

  /** The lines joining the bars of stacked series. */
  public LineGroup getSeriesLines()
  {
    return m_seriesLines;
  }

  /** The drop lines of a stock chart; a stock group reads those of the plot's stock group. */
  public LineGroup getStockDropLines()
  {
    // A stock group other than the first shares the first stock group's lines, so they are set in
    // one place. Every other group uses its own.
    PlotGroup stock = m_eType == 11 ? plot().getFirstStockPlotGroup() : null;
    return stock != null && stock != this ? stock.m_dropLines : m_dropLines;
  }

  /** The high-low lines: the model keeps only the drop lines of a stock chart. */
  public LineGroup getStockHighLowLines()
  {
    return getStockDropLines();
  }

  /** Up and down bars belong to a stock chart. */
  public boolean isUpDownBarsVisible()
  {
    return doStockOptions();
  }

  public StockBar getStockUpBars()
  {
    // A new StockBar on each call, over the plot's one up-bar format that all groups share.
    return new StockBar(plot().chart, plot().getUpBarFormat());
  }

  public StockBar getStockDownBars()
  {
    return new StockBar(plot().chart, plot().getDownBarFormat());
  }

  boolean doStockOptions()
  {
    return m_eType == 11;
  }

  /** The group's series are to be drawn again. */
  void update()
  {
    // Marks the whole chart's data as stale, not only this group's.
    plot().chart.invalidateData();
  }

  void applyStyle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void setGroupFlag(boolean flag)
  {
    m_bGroupFlag = flag;
  }

  /** The lowest (min) or highest value of the group's series; stacked, of the sums per category. */
  double getSeriesLimit(boolean min, boolean stack)
  {
    // If no value is seen, this start value is returned unchanged.
    double limit = ChartUtils.initLimit(min);
    if (stack && isStacked())
    {
      // With no series both arrays stay null, and the loop below returns the start value.
      double[] pos = null, neg = null;
      for (Series s : m_series)
      {
        double[] v = s.getValues();
        // The first series fixes the category count; values of later series past its length are
        // ignored.
        if (pos == null)
        {
          pos = new double[v.length];
          neg = new double[v.length];
        }
        for (int i = 0; i < Math.min(v.length, pos.length); i++)
          if (!Double.isNaN(v[i]))
          {
            // Positive and negative values are summed apart, so a stack reaches from the negative
            // sum to the positive one. Values 3, -2 and 4 in one category give pos 7 and neg -2.
            if (v[i] >= 0)
              pos[i] += v[i];
            else
              neg[i] += v[i];
          }
      }
      for (int i = 0; pos != null && i < pos.length; i++)
        limit = min ? Math.min(limit, neg[i]) : Math.max(limit, pos[i]);
      return limit;
    }
    // Unstacked, or the type cannot stack: the extreme single value over all series. NaN values
    // are skipped.
    for (Series s : m_series)
      for (double v : s.getValues())
        if (!Double.isNaN(v))
          limit = min ? Math.min(limit, v) : Math.max(limit, v);
    return limit;
  }

  double getGroupLimit(boolean min, boolean stack)
  {
    return ChartUtils.getCheckedLimit(getSeriesLimit(min, stack));
  }

  double getLimit(boolean min)
  {
    // Stacked sums only while the group flag is set.
    return getSeriesLimit(min, m_bGroupFlag);
  }
}
