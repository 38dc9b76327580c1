/*
 * Exposes a chart model through lock-guarded calls. Each public accessor takes the model's lock,
 * reaches one part of the chart (plot, legend, title, an axis with its scale, grids and ticks, a
 * series, a data point or a data label), reads or changes it, and releases the lock in a finally
 * block. A part is found in one of two ways: by the short/int or index arguments passed to the
 * model's lookups, or through the chart view's current selection, whose type code decides which
 * object may be cast. Setters that change the plot, axes, series, labels or legend end with
 * modified(), which invalidates the view if one exists and notifies the model source. Setters
 * validated through ChartUtils check their argument before taking the lock.
 */
package app.chart.label;

import text.collation.CollationSpec;

import com.mirafen.CellException;

import ui.ViewAdapter;
import collation.CollationErrors;
import collation.CollationException;
import collation.PlotGroupList;

public class ChartFacade
  implements ChartApi
{
  /**
   * The shared chart context that every call reads or changes. Assigned only in the constructors,
   * it also supplies the lock and the lookups for axes, series, data points, legend, plot and
   * title.
   */
  private LabelContext model;
  /**
   * View whose selection drives the argument-free methods. It stays null for a facade built
   * without a host until getChartView creates one, and setChartView can replace it at any time.
   */
  private ChartView chartView;

  /**
   * Uses the given context as it is, or builds and initialises a new one when the context is null.
   */
  public ChartFacade(LabelContext paramModelContext, CollationSpec paramCollationSpec)
  {
    this.model = paramModelContext;
    // With a supplied context the collation spec is ignored and no model source is attached here;
    // only a null context leads to the setup below.
    if (paramModelContext != null)
      return;
    // The parameter is reassigned as well as the field, so the following lines configure the same
    // new context the facade now holds.
    this.model = (paramModelContext = new LabelContext());
    if (paramCollationSpec == null)
    {
      // A null spec is replaced by a default CollationSpec, so the model source always receives a
      // spec object.
      paramCollationSpec = new CollationSpec();
    }
    // The model source gets both the context and the spec, and it is attached before init(true)
    // runs on the context.
    paramModelContext.setModelSource(new ChartModelSource(paramModelContext, paramCollationSpec));
    paramModelContext.init(true);
  }

  /**
   * Builds on the first constructor, then creates a view bound to the host and wires a controller
   * to it.
   */
  public ChartFacade(LabelContext paramModelContext, CollationSpec paramCollationSpec, ViewAdapter paramSheetHost)
  {
    // Chaining first guarantees this.model is set, either supplied or freshly initialised, before
    // the view is built from it.
    this(paramModelContext, paramCollationSpec);
    this.chartView = new ChartView(this.model, paramSheetHost);
    this.chartView.setViewSource(new ChartViewSource());
    ChartController localChartController = new ChartController(this.chartView);
    localChartController.setControllerSource(new ChartControllerSource());
    // The controller is linked to the view before the host sees either, so the host receives an
    // already connected pair.
    this.chartView.setController(localChartController);
    // The host is dereferenced here, so this constructor needs a non-null host.
    paramSheetHost.init(this.chartView, localChartController);
  }

  /**
   * Deletes whatever object the current selection holds. A selection of type 0 throws before
   * anything is removed, and modified() runs only if delete returns normally.
   */
  public void delete() throws CellException
  {
    // The lock is taken before the try, so the finally block releases only a lock that was
    // actually acquired. The locked accessors below follow the same pattern.
    getLock();
    try
    {
      requireSelectionInfo().delete();
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The short and int pair goes unchanged to the model's axis lookup. Every (short, int) overload
   * below finds its axis, scale, title, grid or tick this way, regardless of what is selected.
   */
  public LabelFormat getAxisFormat(short paramShort, int paramInt) throws CellException
  {
    // The result is held in a local so that the return happens only after finally has released the
    // lock.
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getAxisApi(paramShort, paramInt).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * The second short and int reach the scale in a single call, so the unit and its interval change
   * together under one lock and trigger one redraw.
   */
  public void setAxisScaleMajorUnitAndInterval(short paramShort1, int paramInt, short paramShort2, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort1, paramInt).setMajorUnitAndInterval(paramShort2, paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Only a ValueScale accepts a display unit. For any other scale kind nothing is set, but
   * modified() still runs.
   */
  public void setValueScaleDisplayUnit(short paramShort1, int paramInt, short paramShort2, short paramShort3) throws CellException
  {
    getLock();
    try
    {
      Object localObject = getAxisScale(paramShort1, paramInt);
      // The instanceof test guards the cast. A category or other scale falls through without an
      // exception.
      if ((localObject instanceof ValueScale))
      {
        localObject = (ValueScale)localObject;
        ((ValueScale)localObject).setValueScaleDisplayUnit(paramShort2, paramShort3);
      }
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorUnitAndInterval(short paramShort1, int paramInt, short paramShort2, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort1, paramInt).setMinorUnitAndInterval(paramShort2, paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Reads the crossing point stored on the addressed axis's scale. setAxisScaleIntersection writes
   * it together with its automatic flag.
   */
  public double getAxisScaleIntersection(short paramShort, int paramInt) throws CellException
  {
    double d;
    getLock();
    try
    {
      d = getAxisScale(paramShort, paramInt).getIntersection();
    }
    finally
    {
      releaseLock();
    }
    return d;
  }

  /**
   * Reads the axis of the current selection and throws unless that selection passes
   * requireAxisSelection.
   */
  public int getAxisLengthRatio() throws CellException
  {
    int i;
    getLock();
    try
    {
      i = requireAxisSelection().getLengthRatio();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * Unlike the argument-free overload, this one ignores the selection and reads the addressed axis
   * directly.
   */
  public int getAxisLengthRatio(short paramShort, int paramInt) throws CellException
  {
    int i;
    getLock();
    try
    {
      i = getAxisApi(paramShort, paramInt).getLengthRatio();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  public double getAxisScaleMajorUnit(short paramShort, int paramInt) throws CellException
  {
    double d;
    getLock();
    try
    {
      d = getAxisScale(paramShort, paramInt).getMajorUnit();
    }
    finally
    {
      releaseLock();
    }
    return d;
  }

  public double getAxisScaleMinorUnit(short paramShort, int paramInt) throws CellException
  {
    double d;
    getLock();
    try
    {
      d = getAxisScale(paramShort, paramInt).getMinorUnit();
    }
    finally
    {
      releaseLock();
    }
    return d;
  }

  /**
   * Depends on the view's selection rather than on arguments. For example, with a series selected
   * (type 9) this throws instead of returning a type.
   */
  public short getAxisScaleType() throws CellException
  {
    short s;
    getLock();
    try
    {
      s = getAxisScaleOfSelection().getType();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  public short getAxisScaleType(short paramShort, int paramInt) throws CellException
  {
    short s;
    getLock();
    try
    {
      s = getAxisScale(paramShort, paramInt).getType();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  /**
   * The title is reached through the addressed axis via getAxisTitleApi, so an unknown axis fails
   * in the same lookup as the other axis calls.
   */
  public LabelFormat getAxisTitleFormat(short paramShort, int paramInt) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getAxisTitleApi(paramShort, paramInt).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * A plot-wide value, so no axis or series lookup is involved and no CellException is declared.
   */
  public int getBarGapRatio()
  {
    int i;
    getLock();
    try
    {
      i = getPlot().getBarGapRatio();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * Reads the format of the context itself, which is distinct from the plot's format returned by
   * getPlotFormat.
   */
  public LabelFormat getChartFormat()
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = this.model.getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  public LabelFormat getChartTitleFormat()
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getTitleApi().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  public short getChartType()
  {
    short s;
    getLock();
    try
    {
      s = this.model.getChartType();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  /**
   * Creates a hostless view on first use when none exists. The selection-based methods reach the
   * view through getSelectionInfo, so they can trigger this creation. No lock is taken here.
   */
  public ChartView getChartView()
  {
    if (this.chartView == null)
    {
      this.chartView = new ChartView(this.model, null);
    }
    return this.chartView;
  }

  /**
   * The single index selects a series, and the label returned is the series-level data label.
   */
  public LabelFormat getDataLabelFormat(int paramInt) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getDataLabelModel(paramInt).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * Two indices go to the model's data point lookup. The label read here belongs to that one
   * point, not to the whole series.
   */
  public LabelFormat getDataLabelFormat(int paramInt1, int paramInt2) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getDataPointLabelModel(paramInt1, paramInt2).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * Reads the text from the label's existing style, whereas setDataLabelText writes through
   * createStyle.
   */
  public String getDataLabelText(int paramInt1, int paramInt2) throws CellException
  {
    String localString;
    getLock();
    try
    {
      localString = getDataPointLabelModel(paramInt1, paramInt2).getStyle().getText();
    }
    finally
    {
      releaseLock();
    }
    return localString;
  }

  public int getDataPointCount(int paramInt) throws CellException
  {
    int i;
    getLock();
    try
    {
      i = getSeriesApi(paramInt).getDataPointCount();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * Per-point explosion read from the data point. getExplosion reads the plot-wide value instead.
   */
  public int getDataPointExplosion(int paramInt1, int paramInt2) throws CellException
  {
    int i;
    getLock();
    try
    {
      i = getDataPointApi(paramInt1, paramInt2).getExplosion();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  public LabelFormat getDataPointFormat(int paramInt1, int paramInt2) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getDataPointApi(paramInt1, paramInt2).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * isPlotVisibleValuesOnly and setPlotVisibleValuesOnly call this while already holding the lock,
   * so on those paths the lock is taken twice before being released twice.
   */
  public ModelSource getModelSource()
  {
    ModelSource localModelSource;
    getLock();
    try
    {
      localModelSource = this.model.getModelSource();
    }
    finally
    {
      releaseLock();
    }
    return localModelSource;
  }

  /**
   * Only the first stock plot group is consulted. With no stock group, a fresh format from the
   * model's createFormat is returned rather than null.
   */
  public LabelFormat getDropLinesFormat()
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      // setDropLinesFormat writes to every stock group, so this first-group read reflects all
      // groups only after that setter has run.
      PlotGroup localPlotGroup = getPlot().getFirstStockPlotGroup();
      if (localPlotGroup == null)
        localLabelFormat = this.model.createFormat();
      else
        localLabelFormat = localPlotGroup.getStockDropLines().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * The lock belongs to the shared context rather than to this facade. getLock and releaseLock
   * must be paired, as every locked method here does through its finally block.
   */
  public void getLock()
  {
    this.model.getLock();
  }

  public LabelFormat getLegendFormat()
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getLegendApi().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * Reads the placement stored on the legend. setLegendPlacement checks a new value through
   * ChartUtils before storing it.
   */
  public short getLegendPlacement()
  {
    short s;
    getLock();
    try
    {
      s = getLegendApi().getPlacement();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  /**
   * The grid is reached through the addressed axis. getMinorGridFormat below reads that axis's
   * minor grid the same way.
   */
  public LabelFormat getMajorGridFormat(short paramShort, int paramInt) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getAxisApi(paramShort, paramInt).getMajorGrid().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  public LabelFormat getMinorGridFormat(short paramShort, int paramInt) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getAxisApi(paramShort, paramInt).getMinorGrid().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  public short getPlotEmptyValuesType()
  {
    short s;
    getLock();
    try
    {
      s = getPlot().getEmptyValuesType();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  public LabelFormat getPlotFormat()
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getPlot().getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  /**
   * The count comes from the plot. The indices that getSeriesApi resolves are interpreted by the
   * model's series lookup.
   */
  public int getSeriesCount()
  {
    int i;
    getLock();
    try
    {
      i = getPlot().getSeriesCount();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * Plot-wide explosion. It is checked by ChartUtils.checkExplosion when set, while per-point
   * values are checked by checkDataPointExplosion.
   */
  public int getExplosion()
  {
    int i;
    getLock();
    try
    {
      i = getPlot().getExplosion();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  public LabelFormat getSeriesFormat(int paramInt) throws CellException
  {
    LabelFormat localLabelFormat;
    getLock();
    try
    {
      localLabelFormat = getSeriesApi(paramInt).getFormat();
    }
    finally
    {
      releaseLock();
    }
    return localLabelFormat;
  }

  // Tries the selected series first, then a selected data point, then a selected data label.
  public short getSeriesType() throws CellException
  {
    getLock();
    Series localSeries;
    try
    {
      localSeries = requireSeriesSelection();
      return localSeries.getType();
    }
    catch (CellException localCellException1)
    {
      // Reached only when no series is selected. For example, with a type 11 selection the series
      // check throws, this data point check passes, and the point's series type is returned.
      try
      {
        DataPoint localDataPoint = requireDataPointSelection();
        return localDataPoint.getSeriesType();
      }
      catch (CellException localCellException2)
      {
        // Last resort for a type 10 or 12 selection. If this check also fails, its exception
        // leaves the method, and finally still releases the lock on every path.
        return requireLabelModelSelection().getSeriesType();
      }
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Index-based overload. It works without any selection and fails only if the series lookup
   * fails.
   */
  public short getSeriesType(int paramInt) throws CellException
  {
    short s;
    getLock();
    try
    {
      s = getSeriesApi(paramInt).getType();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  public int getStartAngle()
  {
    int i;
    getLock();
    try
    {
      i = getPlot().getStartAngle();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  public int getAxisScaleTickFrequency(short paramShort, int paramInt) throws CellException
  {
    int i;
    getLock();
    try
    {
      i = getAxisScale(paramShort, paramInt).getTickFrequency();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  public int getAxisScaleTickLabelFrequency(short paramShort, int paramInt) throws CellException
  {
    int i;
    getLock();
    try
    {
      i = getAxisScale(paramShort, paramInt).getLabelFrequency();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * The label position is stored on the axis's major tick. setTickLabelPosition writes the same
   * object.
   */
  public short getTickLabelPosition(short paramShort, int paramInt) throws CellException
  {
    short s;
    getLock();
    try
    {
      s = getAxisApi(paramShort, paramInt).getMajorTick().getLabelPosition();
    }
    finally
    {
      releaseLock();
    }
    return s;
  }

  /**
   * Reads the count from the plot. setYAxisCount changes it through setAxesCountExtended after a
   * ChartUtils check.
   */
  public int getYAxisCount()
  {
    int i;
    getLock();
    try
    {
      i = getPlot().getYAxisCount();
    }
    finally
    {
      releaseLock();
    }
    return i;
  }

  /**
   * Forwards to the plot's do3Dimensional, a separate query from is3Dimensional below. Each one
   * returns its own plot method's result.
   */
  public boolean do3Dimensional()
  {
    boolean b;
    getLock();
    try
    {
      b = getPlot().do3Dimensional();
    }
    finally
    {
      releaseLock();
    }
    return b;
  }

  public boolean is3Dimensional()
  {
    boolean b;
    getLock();
    try
    {
      b = getPlot().is3Dimensional();
    }
    finally
    {
      releaseLock();
    }
    return b;
  }

  /**
   * Antialiasing is a context property, not a plot property, so no plot lookup happens.
   */
  public boolean isAntialiasing()
  {
    boolean b;
    getLock();
    try
    {
      b = this.model.isAntialiasing();
    }
    finally
    {
      releaseLock();
    }
    return b;
  }

  /**
   * Reads the scale's automatic-intersection flag. setAxisScaleIntersection sets this flag
   * together with the value in one call.
   */
  public boolean isAxisScaleAutomaticIntersection(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isAutoIntersection();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisScaleCrossBetween(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isCrossBetween();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisScaleCrossMax(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isCrossMax();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Maps to the scale's reverse-order flag.
   */
  public boolean isAxisScaleReversed(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isReverseOrder();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisScaleAutoMajorUnit(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isAutoMajorUnit();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisScaleAutoMinorUnit(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isAutoMinorUnit();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Selection-based. It throws unless the current selection is an axis, and never looks at other
   * axes.
   */
  public boolean isAxisVisible() throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = requireAxisSelection().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisVisible(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisApi(paramShort, paramInt).isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Returns false when the plot has no stock group. Otherwise only the first group's drop lines
   * decide the answer.
   */
  public boolean isDropLinesVisible()
  {
    boolean bool;
    getLock();
    try
    {
      PlotGroup localPlotGroup = getPlot().getFirstStockPlotGroup();
      if (localPlotGroup == null)
        bool = false;
      else
        bool = localPlotGroup.getStockDropLines().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isLegendVisible()
  {
    boolean bool;
    getLock();
    try
    {
      bool = getLegendApi().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isAxisScaleLogarithmic(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisScale(paramShort, paramInt).isLogarithmic();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Selection-based: the grid belongs to the selected axis. The (short, int) overload below reads
   * an addressed axis instead.
   */
  public boolean isMajorGridVisible() throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = requireAxisSelection().getMajorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isMajorGridVisible(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisApi(paramShort, paramInt).getMajorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isMinorGridVisible() throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = requireAxisSelection().getMinorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isMinorGridVisible(short paramShort, int paramInt) throws CellException
  {
    boolean bool;
    getLock();
    try
    {
      bool = getAxisApi(paramShort, paramInt).getMinorGrid().isVisible();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isPlotStacked()
  {
    boolean bool;
    getLock();
    try
    {
      bool = getPlot().isStacked();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  public boolean isPlotPercent()
  {
    boolean bool;
    getLock();
    try
    {
      bool = getPlot().isPercent();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * The flag lives on the model source rather than on the plot. The nested getModelSource call
   * takes the lock a second time.
   */
  public boolean isPlotVisibleValuesOnly()
  {
    boolean bool;
    getLock();
    try
    {
      bool = getModelSource().isPlotVisibleValuesOnly();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Maps to the plot's vary-colors flag.
   */
  public boolean isVarySeriesColors()
  {
    boolean bool;
    getLock();
    try
    {
      bool = getPlot().isVaryColors();
    }
    finally
    {
      releaseLock();
    }
    return bool;
  }

  /**
   * Releases the context's lock. It is called once per getLock from the finally blocks here.
   */
  public void releaseLock()
  {
    this.model.releaseLock();
  }

  /** The model changed: the chart is drawn again by its view and by its owner's views. */
  private void modified()
  {
    // A facade built without a host may have no view yet, so invalidation is skipped until a view
    // exists.
    if (this.chartView != null)
      this.chartView.invalidate();
    // The source is notified whether or not a view exists, so the model's owner learns of the
    // change in both cases.
    this.model.getModelSource().modified();
  }

  /**
   * The plot receives the flag together with a fixed true second argument, and the redraw follows
   * the change.
   */
  public void set3Dimensional(boolean paramBoolean)
  {
    getLock();
    try
    {
      getPlot().set3Dimensional(paramBoolean, true);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Changes only a context setting. Unlike the chart setters, it does not call modified(), so no
   * invalidation or source notification follows.
   */
  public void setAllowFontScale(boolean paramBoolean)
  {
    getLock();
    try
    {
      this.model.setAllowFontScale(paramBoolean);
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Like setAllowFontScale, this stores a context flag without calling modified().
   */
  public void setAllowSelections(boolean paramBoolean)
  {
    getLock();
    try
    {
      this.model.setAllowSelections(paramBoolean);
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossBetween(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setCrossBetween(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleCrossMax(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setCrossMax(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisFormat(short paramShort, int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The value and the boolean reach the scale in one call, so the crossing point and its automatic
   * flag are set together.
   */
  public void setAxisScaleIntersection(short paramShort, int paramInt, double paramDouble, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setIntersection(paramDouble, paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Selection-based. A non-axis selection throws before the ratio is touched, and modified() is
   * skipped.
   */
  public void setAxisLengthRatio(int paramInt) throws CellException
  {
    getLock();
    try
    {
      requireAxisSelection().setLengthRatio(paramInt);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The first int selects the axis together with the short, and the second int is the new ratio.
   */
  public void setAxisLengthRatio(short paramShort, int paramInt1, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt1).setLengthRatio(paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMajorUnit(short paramShort, int paramInt, double paramDouble) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setMajorUnit(paramDouble);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleMinorUnit(short paramShort, int paramInt, double paramDouble) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setMinorUnit(paramDouble);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The first double goes to the scale as the minimum and the second as the maximum. For example,
   * arguments 0.0 and 100.0 set the range 0 to 100 in one call.
   */
  public void setAxisScaleValueRange(short paramShort, int paramInt, double paramDouble1, double paramDouble2) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setMinAndMax(paramDouble1, paramDouble2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleReversed(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setReverseOrder(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMajorUnit(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setAutoMajorUnit(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Only the automatic-maximum flag changes here. A fixed maximum is set through
   * setAxisScaleValueRange.
   */
  public void setAxisScaleAutoMaximum(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setAutoMaximum(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinimum(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setAutoMinimum(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleAutoMinorUnit(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setAutoMinorUnit(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisTitleFormat(short paramShort, int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getAxisTitleApi(paramShort, paramInt).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Selection-based visibility toggle for the currently selected axis only.
   */
  public void setAxisVisible(boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      requireAxisSelection().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisVisible(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Plot-wide gap ratio validated by ChartUtils.
   */
  public void setBarGapRatio(int paramInt) throws CellException
  {
    // The check runs before the lock, so a rejected value throws without locking, changing the
    // plot or calling modified().
    if (!ChartUtils.checkBarGapRatio(paramInt))
      throwBadArgument();
    getLock();
    try
    {
      getPlot().setBarGapRatio(paramInt);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Replaces the context's own format. The plot format is changed separately through
   * setPlotFormat.
   */
  public void setChartFormat(LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      this.model.setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setChartTitleFormat(LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getTitleApi().setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Declares CollationException, the type that throwBadArgument raises, rather than CellException.
   */
  public void setChartType(short paramShort) throws CollationException
  {
    // A value refused by ChartUtils.checkChartType throws before the lock is taken.
    if (!ChartUtils.checkChartType(paramShort))
      throwBadArgument();
    getLock();
    try
    {
      // The chart type is passed with two fixed true flags, and modified() then redraws the chart.
      this.model.setChartType(paramShort, true, true);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Swaps the view without locking or wiring a controller. Selection lookups and modified() use
   * the new view from then on, and a null here makes getChartView create a hostless one.
   */
  public void setChartView(ChartView paramChartView)
  {
    this.chartView = paramChartView;
  }

  /**
   * Sets the series-level data label format for the indexed series.
   */
  public void setDataLabelFormat(int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getDataLabelModel(paramInt).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataLabelFormat(int paramInt1, int paramInt2, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getDataPointLabelModel(paramInt1, paramInt2).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * createStyle is used rather than getStyle, and the text and boolean reach the style in one
   * setText call.
   */
  public void setDataLabelText(int paramInt1, int paramInt2, String paramString, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getDataPointLabelModel(paramInt1, paramInt2).createStyle().setText(paramString, paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataPointExplosion(int paramInt1, int paramInt2, int paramInt3) throws CellException
  {
    // The explosion value is checked before the lock, so a bad value leaves the data point
    // unchanged.
    if (!ChartUtils.checkDataPointExplosion(paramInt3))
      throwBadArgument();
    getLock();
    try
    {
      getDataPointApi(paramInt1, paramInt2).setExplosion(paramInt3);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setDataPointFormat(int paramInt1, int paramInt2, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getDataPointApi(paramInt1, paramInt2).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Applies the same format to every stock plot group. With no stock groups the loop does nothing,
   * but modified() still runs.
   */
  public void setDropLinesFormat(LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      PlotGroupList localPlotGroupList = getPlot().getStockPlotGroups();
      // The group count is read from the list on each pass, and each element is cast to PlotGroup
      // before its drop lines are updated.
      for (int i = 0; i < localPlotGroupList.getSize(); i++)
      {
        PlotGroup localPlotGroup = (PlotGroup)localPlotGroupList.getObject(i);
        localPlotGroup.getStockDropLines().setFormat(paramLabelFormat);
      }
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Sets visibility on the drop lines of every stock group, whereas isDropLinesVisible reads only
   * the first group.
   */
  public void setDropLinesVisible(boolean paramBoolean)
  {
    getLock();
    try
    {
      PlotGroupList localPlotGroupList = getPlot().getStockPlotGroups();
      for (int i = 0; i < localPlotGroupList.getSize(); i++)
      {
        PlotGroup localPlotGroup = (PlotGroup)localPlotGroupList.getObject(i);
        localPlotGroup.getStockDropLines().setVisible(paramBoolean);
      }
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setLegendFormat(LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getLegendApi().setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setLegendPlacement(short paramShort) throws CellException
  {
    // The placement is validated by ChartUtils before the lock, so a rejected code never reaches
    // the legend.
    if (!ChartUtils.checkLegendPlacement(paramShort))
      throwBadArgument();
    getLock();
    try
    {
      getLegendApi().setPlacement(paramShort);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * No argument check is needed for a boolean, so this setter declares no exception.
   */
  public void setLegendVisible(boolean paramBoolean)
  {
    getLock();
    try
    {
      getLegendApi().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleLogarithmic(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt).setLogarithmic(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorGridFormat(short paramShort, int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).getMajorGrid().setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Selection-based. It changes only the major grid of the selected axis and throws for any other
   * selection type.
   */
  public void setMajorGridVisible(boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      requireAxisSelection().getMajorGrid().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMajorGridVisible(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).getMajorGrid().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridFormat(short paramShort, int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).getMinorGrid().setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridVisible(boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      requireAxisSelection().getMinorGrid().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setMinorGridVisible(short paramShort, int paramInt, boolean paramBoolean) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort, paramInt).getMinorGrid().setVisible(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The percent and stacked flags are set independently here and in setPlotStacked. Neither setter
   * changes the other flag.
   */
  public void setPlotPercent(boolean paramBoolean)
  {
    getLock();
    try
    {
      getPlot().setPercent(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotEmptyValuesType(short paramShort) throws CellException
  {
    // Checked through ChartUtils.checkEmptyValuesType before the lock is taken.
    if (!ChartUtils.checkEmptyValuesType(paramShort))
      throwBadArgument();
    getLock();
    try
    {
      getPlot().setEmptyValuesType(paramShort);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotFormat(LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getPlot().setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setPlotStacked(boolean paramBoolean)
  {
    getLock();
    try
    {
      getPlot().setStacked(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Writes the flag to the model source while holding the lock. modified() then notifies that same
   * source.
   */
  public void setPlotVisibleValuesOnly(boolean paramBoolean)
  {
    getLock();
    try
    {
      getModelSource().setPlotVisibleValuesOnly(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setExplosion(int paramInt) throws CellException
  {
    if (!ChartUtils.checkExplosion(paramInt))
      throwBadArgument();
    getLock();
    try
    {
      getPlot().setExplosion(paramInt);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSeriesFormat(int paramInt, LabelFormat paramLabelFormat) throws CellException
  {
    getLock();
    try
    {
      getSeriesApi(paramInt).setFormat(paramLabelFormat);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The allowed types depend on the selected series, so the check is done by the series inside the
   * lock rather than by ChartUtils beforehand.
   */
  public void setSeriesType(short paramShort) throws CellException
  {
    getLock();
    try
    {
      Series localSeries = requireSeriesSelection();
      // A refused type throws before setType, so the series keeps its old type and finally
      // releases the lock.
      if (!localSeries.checkType(paramShort))
        throwBadArgument();
      localSeries.setType(paramShort);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Same series-side check as the selection overload, but the series is found by index.
   */
  public void setSeriesType(int paramInt, short paramShort) throws CellException
  {
    getLock();
    try
    {
      Series localSeries = getSeriesApi(paramInt);
      if (!localSeries.checkType(paramShort))
        throwBadArgument();
      localSeries.setType(paramShort);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The axis index is passed to the series as given. Any rejection comes from the series or the
   * lookup.
   */
  public void setSeriesYAxisIndex(int paramInt1, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getSeriesApi(paramInt1).setYAxisIndex(paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setStartAngle(int paramInt) throws CellException
  {
    // The start angle is checked by ChartUtils before the lock.
    if (!ChartUtils.checkStartAngle(paramInt))
      throwBadArgument();
    getLock();
    try
    {
      getPlot().setStartAngle(paramInt);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The second int is the tick frequency. The short and first int select the axis.
   */
  public void setAxisScaleTickFrequency(short paramShort, int paramInt1, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt1).setTickFrequency(paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAxisScaleTickLabelFrequency(short paramShort, int paramInt1, int paramInt2) throws CellException
  {
    getLock();
    try
    {
      getAxisScale(paramShort, paramInt1).setLabelFrequency(paramInt2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The scale type is set through the selected Axis rather than on its Scale.
   */
  public void setAxisScaleType(short paramShort) throws CellException
  {
    getLock();
    try
    {
      requireAxisSelection().setScaleType(paramShort);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Like the selection overload, it sets the scale type through the Axis, here an addressed one.
   */
  public void setAxisScaleType(short paramShort1, int paramInt, short paramShort2) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort1, paramInt).setScaleType(paramShort2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setTickLabelPosition(short paramShort1, int paramInt, short paramShort2) throws CellException
  {
    getLock();
    try
    {
      getAxisApi(paramShort1, paramInt).getMajorTick().setLabelPosition(paramShort2);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setYAxisCount(int paramInt) throws CellException
  {
    // The count is checked by ChartUtils before the lock, then passed to setAxesCountExtended with
    // a fixed true flag.
    if (!ChartUtils.checkYAxisCount(paramInt))
      throwBadArgument();
    getLock();
    try
    {
      getPlot().setAxesCountExtended(paramInt, true);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  public void setVarySeriesColors(boolean paramBoolean)
  {
    getLock();
    try
    {
      getPlot().setVaryColors(paramBoolean);
      modified();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Accepts any nonzero selection type. For example, type 0 throws, while type 5 or 9 passes and
   * the request is returned for delete.
   */
  private SelectionRequest requireSelectionInfo() throws CellException
  {
    SelectionRequest localSelectionInfo = getSelectionInfo();
    // Only the empty type 0 is refused. The caller decides what to do with whatever object is
    // selected.
    if (localSelectionInfo.getCurSelectedType() == 0)
      throwInvalidSelection();
    return localSelectionInfo;
  }

  /**
   * Only selection type 5 passes. The cast below relies on a type 5 selection holding an
   * Axis. All axis, grid and scale methods without arguments go through here, so they throw
   * under any other selection.
   */
  private Axis requireAxisSelection() throws CellException
  {
    SelectionRequest localSelectionInfo = getSelectionInfo();
    if (localSelectionInfo.getCurSelectedType() != 5)
      throwInvalidSelection();
    return (Axis)localSelectionInfo.getSelectedObject();
  }

  /**
   * Accepts exactly types 10 and 12, and both are cast to LabelModel. getSeriesType is its only
   * caller, as the final fallback.
   */
  private LabelModel requireLabelModelSelection() throws CellException
  {
    SelectionRequest localSelectionInfo = getSelectionInfo();
    short i = localSelectionInfo.getCurSelectedType();
    if ((i != 12) && (i != 10))
      throwInvalidSelection();
    return (LabelModel)localSelectionInfo.getSelectedObject();
  }

  /**
   * Accepts only type 11 and casts it to DataPoint. getSeriesType uses it as the second check.
   */
  private DataPoint requireDataPointSelection() throws CellException
  {
    SelectionRequest localSelectionInfo = getSelectionInfo();
    if (localSelectionInfo.getCurSelectedType() != 11)
      throwInvalidSelection();
    return (DataPoint)localSelectionInfo.getSelectedObject();
  }

  /**
   * Same selection rule as requireAxisSelection. The scale is taken from the selected axis.
   */
  private Scale getAxisScaleOfSelection() throws CellException
  {
    return requireAxisSelection().getScale();
  }

  /**
   * Accepts only type 9 and casts it to Series. It is used by getSeriesType and by the selection
   * overload of setSeriesType.
   */
  private Series requireSeriesSelection() throws CellException
  {
    SelectionRequest localSelectionInfo = getSelectionInfo();
    if (localSelectionInfo.getCurSelectedType() != 9)
      throwInvalidSelection();
    return (Series)localSelectionInfo.getSelectedObject();
  }

  /**
   * The single path from a short/int address to an Axis. getAxisTitleApi and getAxisScale both
   * build on it, so they fail the same way.
   */
  private Axis getAxisApi(short paramShort, int paramInt) throws CellException
  {
    return this.model.getAxisAPI(paramShort, paramInt);
  }

  private AxisTitleBase getAxisTitleApi(short paramShort, int paramInt) throws CellException
  {
    Axis localAxis = getAxisApi(paramShort, paramInt);
    return localAxis.getTitle();
  }

  /**
   * Goes through the series lookup, so a bad series index fails there before any label is read.
   */
  private LabelModel getDataLabelModel(int paramInt) throws CellException
  {
    Series localSeries = getSeriesApi(paramInt);
    return localSeries.getDataLabel();
  }

  /**
   * Goes through the data point lookup first, then returns that point's own data label.
   */
  private LabelModel getDataPointLabelModel(int paramInt1, int paramInt2) throws CellException
  {
    DataPoint localDataPoint = getDataPointApi(paramInt1, paramInt2);
    return localDataPoint.getDataLabel();
  }

  private DataPoint getDataPointApi(int paramInt1, int paramInt2) throws CellException
  {
    return this.model.getDataPointAPI(paramInt1, paramInt2);
  }

  private Legend getLegendApi()
  {
    return this.model.getLegendAPI();
  }

  /**
   * The plot needs no address, so neither this helper nor the plot-wide accessors declare
   * CellException.
   */
  private Plot getPlot()
  {
    return this.model.getPlotAPI();
  }

  /**
   * Resolves the axis first, then returns its scale. Every scale accessor taking arguments goes
   * through here.
   */
  private Scale getAxisScale(short paramShort, int paramInt) throws CellException
  {
    Axis localAxis = getAxisApi(paramShort, paramInt);
    return localAxis.getScale();
  }

  /**
   * Goes through getChartView, so a missing view is created without a host before its selection is
   * read.
   */
  private SelectionRequest getSelectionInfo()
  {
    return getChartView().getSelectionInfo();
  }

  private Series getSeriesApi(int paramInt) throws CellException
  {
    return this.model.getSeriesAPI(paramInt);
  }

  /**
   * Returns the chart title's object, which has the same type as an axis title.
   */
  private AxisTitleBase getTitleApi()
  {
    return this.model.getTitleAPI();
  }

  // Always throws: reports an invalid argument.
  private static void throwBadArgument() throws CollationException
  {
    CollationErrors.throwBadArgument();
  }

  // Always throws: reports that the current selection does not fit the request.
  private static void throwInvalidSelection() throws CellException
  {
    CollationErrors.throwInvalidSelection();
  }
}
