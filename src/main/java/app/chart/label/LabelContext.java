package app.chart.label;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import app.graphics.BoundsTarget;
import app.graphics.ColorPalette;
import app.graphics.PaletteContext;
import app.graphics.Point;
import app.graphics.Rect;
import text.collation.CellValue;
import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.FormatBuffer;
import text.collation.ValueFormat;
import ui.SheetHost;
import com.mirafen.CellException;
import collation.CollationErrors;

/**
 * The root of a chart model: plot, axes, series, legend and title, with the lock that every
 * facade over it shares.
 */
public class LabelContext implements SheetHost, PaletteContext
{
  /**
   * Every facade shares this lock. Each getLock must be matched by a releaseLock. Because the lock
   * is reentrant, the same thread may take it again, and it must release it as many times.
   */
  private final ReentrantLock m_lock = new ReentrantLock();
  private ModelSource m_source;
  private short m_eChartType;
  public Plot m_plot;
  private Legend m_legend;
  private TitleLabel m_title;
  private LabelFormat m_format;
  /** The chart area's label: its fill and line are the chart's format, its font the chart's default. */
  public ChartTextLabel m_label;
  /**
   * Antialiasing, font scaling and selections are on until turned off.
   */
  private boolean m_bAntialiasing = true, m_bFontScale = true, m_bSelections = true;
  private final BoundsTarget m_twips = new BoundsTarget();
  private final ArrayList<Series> m_series = new ArrayList<>();
  /**
   * invalidateData increases this, and validateData compares it with m_nValidatedVersion.
   */
  private int m_nDataVersion;

  public LabelContext()
  {
  }

  public LabelContext(ModelSource source)
  {
    m_source = source;
  }

  public ModelSource getModelSource()
  {
    return m_source;
  }

  public void setModelSource(ModelSource source)
  {
    m_source = source;
  }

  /**
   * Every model without a source shares this one palette.
   */
  private static final ColorPalette s_defaultPalette = new ColorPalette();

  /** The palette of the model's source (its book's); the default palette without a source. */
  public ColorPalette getPalette()
  {
    return m_source == null ? s_defaultPalette : m_source.getPalette();
  }

  public Point createPoint()
  {
    return new Point();
  }

  /** The chart's size in twips. */
  public void fillChartSize(Point point)
  {
    // Only width and height are reported, not the position.
    point.x = m_twips.width;
    point.y = m_twips.height;
  }

  /** The rectangle in twips of a label with a position of its own; empty when it has none. */
  public void modelCoordinatesToTwips(LabelLocation location, Rect rect)
  {
    LabelLocation.RWLocation rw = location.getRWLocation();
    if (rw == null)
      rect.setBounds(0, 0, 0, 0);
    else
      rect.setBounds(rw.x, rw.y, rw.width, rw.height);
  }

  public void invalidateFontScale()
  {
  }

  /** The group of the model's source (its book's, or the panel's own); null without a source. */
  public CollationSpec getGroup()
  {
    return m_source == null ? null : m_source.getGroup();
  }

  public void getLock()
  {
    m_lock.lock();
  }

  public void releaseLock()
  {
    m_lock.unlock();
  }

  /** Builds the parts of a new chart: a column chart with a legend at the right. */
  public void init(boolean defaults)
  {
    // Type 0 is a column chart (see ChartUtils.checkChartType).
    m_eChartType = 0;
    m_plot = new Plot(this);
    m_legend = new Legend(this);
    m_title = new TitleLabel(this);
    // Without a source, the parts are made but their labels are not initialised.
    if (m_source != null)
    {
      m_plot.initLabels();
      m_title.init(true, false);
      m_legend.init(true, false);
    }
    m_format = new LabelFormat();
    m_label = new DefaultLabel(this);
    if (m_source != null)
      m_label.init(true, false);
    // Series come back from the data source on the next getSeriesCount.
    m_series.clear();
    // Only with defaults is the size set to 5 by 3 inches. copy calls init(false) and then takes
    // the source's size.
    if (defaults)
      setTwipsDimensionsDefault();
  }

  /** Takes the parts of src; a chart made for a copy (a pasted one) gets its parts here first. */
  public void copy(LabelContext src, CopyContext context)
  {
    // A null plot marks a model that was never initialised.
    if (m_plot == null)
      init(false);
    m_eChartType = src.m_eChartType;
    m_plot.copy(src.m_plot);
    m_legend.copy(src.m_legend);
    m_title.copy(src.m_title);
    // The format is copied first, and then the chart label reads its fill and line from that copy.
    m_format = src.m_format.copyOf();
    m_label.readFrom(m_format);
    m_bAntialiasing = src.m_bAntialiasing;
    m_twips.setBounds(src.m_twips.x, src.m_twips.y, src.m_twips.width, src.m_twips.height);
    m_series.clear();
    for (Series s : src.m_series)
    {
      // Each new series belongs to this model and keeps the index of the series it copies.
      Series d = new Series(this, s.m_nIndex);
      d.copy(s);
      m_series.add(d);
    }
  }

  public short getChartType()
  {
    return m_eChartType;
  }

  /** Sets the type; without keepFormats the series lose their own types and formats. */
  public void setChartType(short type, boolean keepFormats, boolean notify)
  {
    m_eChartType = type;
    // Fresh series replace the old ones at the same positions, so the indexes stay 0 to n - 1.
    if (!keepFormats)
    {
      for (int i = 0; i < m_series.size(); i++)
        m_series.set(i, new Series(this, i));
    }
  }

  /** Option bits: 1 legend, 2 3-D, 4 stacked, 8 percent; the low byte of the high word is the type. */
  public void chartWizard(int options) throws CellException
  {
    // The type is taken from bits 16 to 23. For example, 0x00040005 gives type 4 (bar) with a
    // legend, stacked.
    short type = (short) ((options >> 16) & 0xff);
    if (!ChartUtils.checkChartType(type))
      CollationErrors.throwBadArgument();
    // keepFormats is false, so the series lose their own types and formats.
    setChartType(type, false, true);
    m_legend.setVisible((options & 1) != 0);
    m_plot.set3Dimensional((options & 2) != 0, false);
    m_plot.setStacked((options & 4) != 0);
    m_plot.setPercent((options & 8) != 0);
  }

  public String getDefaultSeriesName(int series)
  {
    // Names are numbered from 1, so series 0 is "Series1".
    return "Series" + (series + 1);
  }

  public LabelFormat createFormat()
  {
    return new LabelFormat();
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
    m_label.readFrom(m_format);
  }

  public boolean isAntialiasing()
  {
    return m_bAntialiasing;
  }

  public void setAllowFontScale(boolean allow)
  {
    m_bFontScale = allow;
  }

  public void setAllowSelections(boolean allow)
  {
    m_bSelections = allow;
  }

  public boolean isAllowSelections()
  {
    return m_bSelections;
  }

  public Axis getAxisAPI(short axisType, int index) throws CellException
  {
    Axis axis = m_plot.getAxisImpl(axisType, index);
    if (axis == null)
      CollationErrors.throwBadArgument();
    return axis;
  }

  public DataPoint getDataPointAPI(int series, int point) throws CellException
  {
    Series s = getSeriesAPI(series);
    if (point < 0 || point >= s.getDataPointCount())
      CollationErrors.throwBadArgument();
    return s.getDataPoint(point);
  }

  Series getSeriesImpl(int series)
  {
    // This is called for its side effect: the list is matched to the data source before it is
    // indexed.
    getSeriesCount();
    return m_series.get(series);
  }

  public Plot getPlot()
  {
    return m_plot;
  }

  public Legend getLegend()
  {
    return m_legend;
  }

  public TitleLabel getTitle()
  {
    return m_title;
  }

  /** Pie, doughnut and pie of pie charts have no axes. */
  public boolean usesAxes()
  {
    return m_eChartType != 6 && m_eChartType != 7 && m_eChartType != 10;
  }

  /** Brings the series and the title up to date with the data before the chart is written. */
  public void prepareForFile()
  {
    // This is called for its side effect of matching the series to the data.
    getSeriesCount();
    if (m_source != null)
      m_title.updateTitle();
  }

  /** The relationship of the chart's user shapes part: the model keeps no user shapes, so null. */
  public String getUserShapeRel()
  {
    return null;
  }

  /** The chart's print setup: the model keeps none, so the defaults (see PageSetup). */
  public PageSetup getPrintInfo()
  {
    return new PageSetup();
  }

  /** The pivot table a pivot chart shows: the model keeps no pivot source, so null. */
  public Object getPivotSource()
  {
    return null;
  }

  /** Pivot source and format markup kept from a read file: the model keeps none, so null. */
  public String getPivotSourceText()
  {
    return null;
  }

  public String getPivotFmtsText()
  {
    return null;
  }

  public Series getSeriesAPI(int series) throws CellException
  {
    if (series < 0 || series >= getSeriesCount())
      CollationErrors.throwBadArgument();
    return m_series.get(series);
  }

  /** The series, as many as the data source has, keeping the formats of those that stay. */
  public int getSeriesCount()
  {
    DataSource ds = getDataSource();
    int n = ds == null ? 0 : ds.getSeriesCount();
    // Series are added at the end, each with its position as its index, and removed from the end.
    // So the first n series keep their formats. Without a data source, every series is removed.
    while (m_series.size() < n)
      m_series.add(new Series(this, m_series.size()));
    while (m_series.size() > n)
      m_series.remove(m_series.size() - 1);
    return n;
  }

  void moveSeriesToAxis(int axis)
  {
    // Every series moves to the same Y axis.
    for (Series s : m_series)
      s.m_nYAxis = axis;
  }

  /**
   * Reads the labels of an axis's values into values, and each label level into levels: the
   * category labels for the X axis (1, 2, ... when the chart numbers its categories), the series
   * names for the Z (series) axis. The data give one label level.
   */
  public void getAxisScaleValues(short axisType, ArrayList<String> values, ArrayList<String[]> levels)
  {
    values.clear();
    levels.clear();
    DataSource data = getDataSource();
    if (data == null)
      return;
    // Type 2 is the Z (series) axis, and any other type reads the categories.
    if (axisType == 2)
    {
      for (int i = 0; i < m_series.size(); i++)
        values.add(m_series.get(i).getName());
    }
    else
    {
      String[] cats = data.getCategoryLabels();
      int n = cats != null ? cats.length : 0;
      // The count is the longest of the labels and every series. For example, 3 labels and a
      // 5-value series give the 3 labels followed by "4" and "5".
      for (Series s : m_series)
        n = Math.max(n, s.getValues().length);
      for (int i = 0; i < n; i++)
        values.add(cats != null && i < cats.length ? cats[i] : String.valueOf(i + 1));
    }
    // There is always exactly one level, and it holds the same strings as values.
    levels.add(values.toArray(new String[0]));
  }

  public DataSource getDataSource()
  {
    return m_source == null ? null : m_source.getDataSource();
  }

  /**
   * v written in a label's number format: its own, or while linked to the data that of the cells
   * of the series part (1 the values, 2 the X values); General when they give none.
   */
  public String formatValue(double v, ValueFormatProperties number, int series, int part)
  {
    DataSource data = getDataSource();
    // With no data source, or a series index past the source's count, the source's default format
    // is used.
    ValueFormat vf = !number.isLinkedToDataSource() ? number.getValueFormatObject()
      : data != null && series < data.getSeriesCount() ? data.getValueFormat(series, part) : null;
    CellValue value = new CellValue();
    value.setValue(v);
    FormatBuffer buf = new FormatBuffer();
    (vf != null ? vf : m_source.getDefaultValueFormat()).format(getGroup(), value, buf);
    return buf.toString();
  }

  public Legend getLegendAPI()
  {
    return m_legend;
  }

  public Plot getPlotAPI()
  {
    return m_plot;
  }

  public AxisTitleBase getTitleAPI()
  {
    return m_title;
  }

  /** The size of the chart in twips (for a chart sheet or a panel). */
  public BoundsTarget getTwipsCoordinates()
  {
    return m_twips;
  }

  /** 5 by 3 inches. */
  public void setTwipsDimensionsDefault()
  {
    // At 1440 twips per inch, 7200 by 4320 is 5 by 3 inches.
    m_twips.setBounds(0, 0, 7200, 4320);
  }

  /** The X axis has a value scale for scatter (8) and bubble (9) charts. */
  public boolean isXValueScale()
  {
    return m_eChartType == 8 || m_eChartType == 9;
  }

  public boolean usesSizeValues()
  {
    return m_eChartType == 9;
  }

  /** The data changed: the scales are worked out again on the next draw. */
  public void invalidateData()
  {
    // Increasing the version makes the next validateData return 1. The X axis scale and the first
    // Y axis scale are marked out of date.
    m_nDataVersion++;
    if (m_plot != null)
    {
      m_plot.m_xAxis.m_scale.invalidate(false);
      m_plot.m_yAxes[0].m_scale.invalidate(false);
    }
  }

  /**
   * -1 differs from the starting data version 0, so the first validateData returns 1.
   */
  private int m_nValidatedVersion = -1;

  /** 1 when the data changed since the last call (the layout must be made again), else 0. */
  public int validateData()
  {
    if (m_nValidatedVersion == m_nDataVersion)
      return 0;
    m_nValidatedVersion = m_nDataVersion;
    return 1;
  }

  /** False: the chart shows no pivot table (its series can be dragged). */
  public boolean isPivotGraph()
  {
    return false;
  }

  /**
   * The chart keeps no fonts of its own: its labels are drawn in the book's default font, which
   * the book keeps in use itself. So there is nothing to mark.
   */
  public void setFontsAsUsed()
  {
  }
}
