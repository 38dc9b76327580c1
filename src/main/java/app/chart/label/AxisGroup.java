/*
 * Groups one Y axis, an X and Z axis when primary, and a sorted list of plot groups that hold
 * series for one axis set of a plot. Index 0 marks the primary group, and only it creates X and Z
 * axes; other groups fetch them from the plot through getXAxisImpl(0) and getZAxisImpl(0). Layout,
 * format, default, style, reset and title calls fan out to the Y axis and, on the primary group,
 * to X and Z. Limit queries fold the plot groups' values with Math.min or Math.max, starting from
 * ChartUtils.initLimit. Copying is two-stage: newInstance builds a shell and copy then fills every
 * field.
 */
package app.chart.label;

import app.graphics.BoundsTarget;
import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.FormatSettings;
import text.collation.ObjectList;
import text.collation.Registrant;
import text.collation.CopyableObject;

public class AxisGroup extends CopyableObject
{
  private Plot	plot;
  /**
   * 0 marks the primary group; setPrimary collapses any index to 0 or 1.
   */
  private int	index;
  /**
   * Null on non-primary groups, so go through getXAxisImpl rather than reading this field; the
   * same holds for zAxis.
   */
  private XAxis	xAxis;
  private YAxis	yAxis;
  private ZAxis	zAxis;
  /**
   * Holds PlotGroup objects; makePlotGroup re-sorts it after each insert, so positions can shift.
   */
  private ObjectList	plotGroups;
  private BoundsTarget	bounds;

  /**
   * The Y axis is always created, while X and Z are created only when index is 0 and stay null
   * otherwise.
   */
  AxisGroup(Plot plot, int index)
  {
    this.plot = plot;
    this.index = index;
    this.bounds = new BoundsTarget();
    this.plotGroups = new ObjectList(app.chart.label.PlotGroup.class);
    yAxis = new YAxis(this);
    if (isPrimary())
    {
      xAxis = new XAxis(this);
      zAxis = new ZAxis(this);
    }
  }

  /**
   * Only the superclass state is set here; copy fills the remaining fields afterwards.
   */
  protected AxisGroup(AxisGroup axisGroup, CopyContext deepcopy)
  {
    super(axisGroup, deepcopy);
  }

  @Override
  public Copyable newInstance(CopyContext deepcopy)
  {
    return new AxisGroup(this, deepcopy);
  }

  @Override
  public void copy(Registrant srcReg, CopyContext deepcopy)
  {
    AxisGroup src = (AxisGroup) srcReg;
    plotGroups = (ObjectList) ChartUtils.clone(src.plotGroups, deepcopy);
    yAxis = (YAxis) ChartUtils.clone(src.yAxis, deepcopy);
    xAxis = (XAxis) ChartUtils.clone(src.xAxis, deepcopy);
    zAxis = (ZAxis) ChartUtils.clone(src.zAxis, deepcopy);
    bounds = (BoundsTarget) ChartUtils.clone(src.bounds, deepcopy);
    index = src.index;
    super.copy(srcReg, deepcopy);
    // The plot is not cloned but looked up as its destination copy, so the copied group refers to
    // the copied plot.
    plot = (Plot) ChartUtils.getDstCopy(src.plot, deepcopy);
  }

  /**
   * Reuses the plot group of that type or makes a new one, then adds the series to it.
   */
  public void addSeriesToPlotGroup(Series series, short type)
  {
    PlotGroup plotGroup = makePlotGroup(type);
    plotGroup.addSeries(series);
  }

  /**
   * Returns true at the first plot group that reports percent; with no plot groups it returns
   * false. doStack works the same way.
   */
  public boolean doPercent()
  {
    int plotGroupsCount = getPlotGroupCount();
    for (int i = 0; i < plotGroupsCount; i += 1)
    {
      PlotGroup plotGroup = this.getPlotGroupImpl(i);
      if (plotGroup.doPercent() == true)
      {
        return true;
      }
    }
    return false;
  }

  public boolean doStack()
  {
    int plotGroupsCount = getPlotGroupCount();
    for (int i = 0; i < plotGroupsCount; i += 1)
    {
      PlotGroup plotGroup = this.getPlotGroupImpl(i);
      if (plotGroup.doStack() == true)
      {
        return true;
      }
    }
    return false;
  }

  public boolean isPlotGroupsEmpty()
  {
    return plotGroups.isEmpty();
  }

  public int getIndex()
  {
    return index;
  }

  public BoundsTarget getLocation()
  {
    return bounds;
  }

  public int getPlotGroupCount()
  {
    return plotGroups.getSize();
  }

  public PlotGroup getPlotGroupImpl(int index)
  {
    return (PlotGroup) plotGroups.getObject(index);
  }
  
  /**
   * Position 0 after makePlotGroup's sort, which need not be the group added first.
   */
  public PlotGroup getPrimaryPlotGroup()
  {
    return this.getPlotGroupImpl(0);
  }
  
  public XAxis getXAxisImpl()
  {
    // A non-primary group shares the X axis the plot returns for index 0; getZAxisImpl does the
    // same for Z.
    return isPrimary() ? xAxis : plot.getXAxisImpl(0);
  }

  public YAxis getYAxisImpl()
  {
    return yAxis;
  }

  public ZAxis getZAxisImpl()
  {
    return isPrimary() ? zAxis : plot.getZAxisImpl(0);
  }
  
  public PlotGroup makePlotGroup(short type)
  {
    // Type 5 is treated as type 0, so both land in the same plot group.
    if (type == 5)
    {
      type = 0;
    }
    PlotGroup plotGroup = null;
    int groupCount = getPlotGroupCount();
    // Linear search; the first group with a matching type wins.
    for (int i = 0; i < groupCount; i += 1)
    {
      PlotGroup group = getPlotGroupImpl(i);
      if (group.getType() == type)
      {
        plotGroup = group;
        break;
      }
    }
    if (plotGroup == null)
    {
      // A new group gets its defaults before its type is set, and the list is sorted after adding
      // it, so indices taken before this call may no longer match.
      plotGroup = new PlotGroup(this);
      plotGroup.initDefaults();
      plotGroup.setType(type);
      plotGroups.add(plotGroup);
      plotGroups.sort();
    }
    return plotGroup;
  }

  void applyLayout(AxisLayout layout)
  {
    // Only X and Y receive the layout; the Z axis is not laid out here.
    if (isPrimary())
    {
      xAxis.applyLayout(layout);
    }
    yAxis.applyLayout(layout);
  }

  void applyFormat(FormatSettings format)
  {
    yAxis.applyFormat(format);
    if (isPrimary())
    {
      xAxis.applyFormat(format);
      zAxis.applyFormat(format);
    }
  }

  void applyDefaults()
  {
    yAxis.applyDefaults();
    if (isPrimary())
    {
      xAxis.applyDefaults();
      zAxis.applyDefaults();
    }
  }

  void updatePlotGroups()
  {
    // Walks from the last plot group down to index 0.
    for (int i = getPlotGroupCount(); i-- > 0;)
    {
      getPlotGroupImpl(i).update();
    }
  }

  void applyStyles()
  {
    for (int i = getPlotGroupCount(); i-- > 0;)
    {
      getPlotGroupImpl(i).applyStyle();
    }
  }

  void applyStyle()
  {
    yAxis.applyStyle();
    if (isPrimary())
    {
      xAxis.applyStyle();
      zAxis.applyStyle();
    }
  }

  final LabelContext chart()
  {
    return plot.chart;
  }

  final Plot getPlot()
  {
    return plot;
  }

  final Scale getXScale()
  {
    return getXAxisImpl().m_scale;
  }

  final Scale getYScale()
  {
    return getYAxisImpl().m_scale;
  }

  final Scale getZScale()
  {
    return getZAxisImpl().m_scale;
  }

  double getChartLimit(boolean min, boolean stack)
  {
    // Covers every axis group of the plot, not just this one. Example: with min true and groups
    // yielding 3 and 7, Math.min keeps 3, which then passes through getCheckedLimit.
    int axesCount = plot.getAxesCount();
    double limit = ChartUtils.initLimit(min);    
    for (int i = 0; i < axesCount; i += 1)
    {
      AxisGroup axes = plot.getAxesImpl(i);
      double axesLimit = axes.getPlotGroupLimit(min, stack);
      limit = min ? Math.min(axesLimit, limit) : Math.max(axesLimit, limit);
    }
    return ChartUtils.getCheckedLimit(limit);
  }

  /**
   * Returns the raw fold without getCheckedLimit, since getChartLimit checks once after combining
   * all groups.
   */
  private double getPlotGroupLimit(boolean min, boolean stack)
  {
    double limit = ChartUtils.initLimit(min);    
    int plotGroupCount = getPlotGroupCount();    
    for (int i = 0; i < plotGroupCount; i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      double plotGroupLimit = plotGroup.getSeriesLimit(min, stack);
      limit = min ? Math.min(plotGroupLimit, limit) : Math.max(plotGroupLimit, limit);
    }
    return limit;
  }

  double getGroupLimit(boolean min, boolean stack)
  {
    double limit = ChartUtils.initLimit(min);    
    int plotGroupCount = getPlotGroupCount();    
    for (int i = 0; i < plotGroupCount; i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      double plotGroupLimit = plotGroup.getGroupLimit(min, stack);
      limit = min ? Math.min(plotGroupLimit, limit) : Math.max(plotGroupLimit, limit);
    }
    return ChartUtils.getCheckedLimit(limit);
  }

  double getLimit(boolean min)
  {
    double limit = ChartUtils.initLimit(min);    
    int plotGroupCount = getPlotGroupCount();    
    for (int i = 0; i < plotGroupCount; i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      double plotGroupLimit = plotGroup.getLimit(min);
      limit = min ? Math.min(plotGroupLimit, limit) : Math.max(plotGroupLimit, limit);
    }
    return ChartUtils.getCheckedLimit(limit);
  }

  void setGroupFlag(boolean flag)
  {
    int plotGroupCount = getPlotGroupCount();    
    for (int i = 0; i < plotGroupCount; i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      plotGroup.setGroupFlag(flag);
    }
  }

  void reset()
  {
    yAxis.reset();
    if (isPrimary())
    {
      xAxis.reset();
      zAxis.reset();
    }
    // The plot groups are cleared after the axes are reset, leaving none.
    plotGroups.clear();
  }

  boolean hasDefaultFormat()
  {
    // True only when the Y title location is auto and, on the primary group, the X and Z title
    // locations are auto too.
    boolean hasDefaultFormat = yAxis.m_title.m_location.isAuto();
    if (hasDefaultFormat && isPrimary())
    {
      hasDefaultFormat = xAxis.m_title.m_location.isAuto() && zAxis.m_title.m_location.isAuto();
    }
    return hasDefaultFormat;
  }

  public boolean isPrimary()
  {
    return index == 0;
  }

  boolean usesValueScale()
  {
    return getXAxisImpl().isValueScale();
  }

  void removeEmptyGroups()
  {
    // Walks backward so that deleting index i does not shift the groups still to be visited;
    // shrink runs once after all deletions.
    for (int i = getPlotGroupCount(); i-- > 0;)
    {
      if (getPlotGroupImpl(i).isSeriesEmpty())
      {
        plotGroups.delete(i, 1);
      }
    }
    plotGroups.shrink();
  }

  void removeSeriesFromPlotGroups(Series series)
  {
    // Stops after the first plot group that reports it removed the series.
    for (int i = 0; i < getPlotGroupCount(); i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      if (plotGroup.removeSeries(series))
      {
        break;
      }
    }
  }

  void setTitleVisible(boolean visible)
  {
    yAxis.m_title.m_location.setAuto(visible);
    if (isPrimary())
    {
      xAxis.m_title.m_location.setAuto(visible);
      zAxis.m_title.m_location.setAuto(visible);
    }
  }

  void refreshTitles()
  {
    yAxis.refresh();
    if (isPrimary())
    {
      xAxis.refresh();
      zAxis.refresh();
    }
  }

  void resetAll()
  {
    // Scales are updated before the titles.
    updateAllScales();
    yAxis.m_title.update();
    if (isPrimary())
    {
      xAxis.m_title.update();
      zAxis.m_title.update();
    }
  }

  private void updateAllScales()
  {
    updateXScale();
    updateZScale();
    updateAxisScales();
  }

  private void updateXScale()
  {
    // A category X scale is updated here; a value X scale is updated later in updateAxisScales,
    // after the Y scale.
    if (isPrimary() && !usesValueScale())
    {
      getXScale().updateData();
    }
  }

  private void updateZScale()
  {
    LabelContext chart = chart();
    // The Z scale is updated only when the chart uses axes, the plot is 3-dimensional and this
    // group is primary.
    if (chart.usesAxes() && (plot.do3Dimensional() && isPrimary()))
    {
      getZScale().updateData();
    }
  }

  void updateAxisScales()
  {
    if (chart().usesAxes())
    {
      getYScale().updateData();
      // Nothing is updated when the chart does not use axes.
      if (isPrimary() && usesValueScale())
      {
        getXScale().updateData();
      }
    }
  }

  void setAxisVisible(boolean visible)
  {
    if (isPrimary())
    {
      xAxis.setVisible(visible);
      zAxis.setVisible(visible);
    }
    yAxis.setVisible(visible);
    updatePlotGroups();
    applyStyles();
  }

  void setSeriesType(short seriesStyle, short seriesType, boolean all, boolean checkGroups)
  {
    // Axes get the new type first, then plot groups are updated and restyled before series are
    // regrouped.
    if (isPrimary())
    {
      xAxis.setSeriesType(seriesStyle, seriesType, all);
      zAxis.setSeriesType(seriesStyle, seriesType, all);
    }
    yAxis.setSeriesType(seriesStyle, seriesType, all);
    updatePlotGroups();
    applyStyles();
    int seriesCount = plot.getSeriesCount();
    for (int i = 0; i < seriesCount; i += 1)
    {
      Series series = plot.getSeriesImpl(i);
      // Only valid series attached to this group's index are considered; a series whose type
      // differs is removed from its plot group and re-added under the target type.
      if (series.isValid() && (series.getAxesIndex() == index))
      {
        if (seriesType == 5)
        {
          seriesType = series.getType();
          if (!ChartUtils.checkValidCombinationType(seriesType))
          {
            seriesType = 0;
          }
        }
        if (series.getType() != seriesType)
        {
          removeSeriesFromPlotGroups(series);
          addSeriesToPlotGroup(series, seriesType);
        }
      }
    }
    // Plot groups emptied by the moves are pruned only when checkGroups is true.
    if (checkGroups)
    {
      removeEmptyGroups();
    }
  }

  boolean hasStockOptions()
  {
    int plotGroupCount = getPlotGroupCount();    
    for (int i = 0; i < plotGroupCount; i += 1)
    {
      PlotGroup plotGroup = getPlotGroupImpl(i);
      if (plotGroup.doStockOptions())
      {
        return true;
      }
    }
    return false;
  }
  
  public boolean usesZAxis()
  {
    return getPlot().do3Dimensional();
  }
  
  /**
   * Appends without sorting, unlike makePlotGroup.
   */
  public void addPlotGroup(PlotGroup group)
  {
    plotGroups.add(group);
  }

  /**
   * index collapses to 0 or 1. The group's own X and Z axes are dropped, and a primary group gets
   * new ones.
   */
  public void setPrimary(boolean primary)
  {
    index = primary ? 0 : 1;
    xAxis = primary ? new XAxis(this) : null;
    zAxis = primary ? new ZAxis(this) : null;
  }

}
