package app.chart.label;

import com.mirafen.CellException;
import text.collation.FormatSettings;
import text.collation.InvalidValueException;

import app.props.ShapeProperties;

/**
 * An axis of a chart (X, Y or Z by type, with an index on the Y axes): its scale, ticks, grids and title.
 */
public class Axis
{
  public AxisTitleBase m_title;
  public TickFormat m_majorTick = new TickFormat(this);
  public Scale m_scale;
  private final LabelContext m_chart;
  private final short m_eAxisType;
  private LabelFormat m_format = new LabelFormat();
  private boolean m_bVisible = true;
  private int m_nLengthRatio = 100;
  private final LineGroup m_majorGrid;
  private final LineGroup m_minorGrid = new LineGroup(false);
  /** The minor tick marks: none until set. */
  public TickFormat m_minorTick = new TickFormat(this);
  /** The text label of the tick labels (their font and number format); made on first use. */
  private AxisTitleLabel m_labels;

  Axis(LabelContext chart, short axisType)
  {
    m_chart = chart;
    m_eAxisType = axisType;
    m_title = new AxisTitleLabel(this);
    // The Z axis of a 3-D chart is the series axis: its scale is the series scale (type 3).
    m_scale = axisType == 1 ? new ValueScale() : axisType == 2 ? new CategoryAxis(this) : new CategoryScale();
    m_majorGrid = new LineGroup(axisType == 1);
    m_majorTick.resetDefaults();
  }

  public LabelContext getChart()
  {
    return m_chart;
  }

  /** The axis type: 0 X, 1 Y, 2 Z. */
  public short getType()
  {
    return m_eAxisType;
  }

  /** The index of a Y axis (1 for the secondary one); 0 for the others. */
  public int getIndex()
  {
    Plot plot = m_chart.getPlotAPI();
    // Index 1 only when the plot holds this axis as its second Y axis; without a plot it is 0.
    return m_eAxisType == 1 && plot != null && plot.m_yAxes[1] == this ? 1 : 0;
  }

  /** The axis's layout is to be worked out again (its title or labels changed). */
  void updateLayout(boolean notify)
  {
    m_scale.invalidate(notify);
  }

  public short getAxisType()
  {
    return m_eAxisType;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  public boolean isVisible()
  {
    return m_bVisible;
  }

  public void setVisible(boolean visible)
  {
    m_bVisible = visible;
  }

  /** The Y axis stands upright, the X axis lies flat; a bar chart (type 4) turns them round. */
  public boolean isVertical()
  {
    // A Y axis in a bar chart lies flat (true != true), and an X axis in a bar chart stands
    // upright.
    return (m_eAxisType == 1) != (m_chart.getChartType() == 4);
  }

  public boolean isValueScale()
  {
    return m_scale.getType() == 1;
  }

  public int getLengthRatio()
  {
    return m_nLengthRatio;
  }

  /** The depth or height of a 3-D axis, in percent of the base: 5 to 500. */
  public void setLengthRatio(int ratio) throws CellException
  {
    // Both ends are allowed: 5 and 500 pass, 4 and 501 throw.
    if (ratio < 5 || ratio > 500)
      throw new InvalidValueException();
    m_nLengthRatio = ratio;
  }

  /** 0 category, 1 value, 2 date; a value axis stays a value axis. */
  public void setScaleType(short type) throws CellException
  {
    // A Y axis takes only 1; types outside 0 to 2 are refused for every axis.
    if (type < 0 || type > 2 || m_eAxisType == 1 && type != 1)
      throw new InvalidValueException();
    // The same type keeps the current scale object and its settings.
    if (type != m_scale.getType())
    {
      Scale s = type == 1 ? new ValueScale() : type == 2 ? new TimeScale() : new CategoryScale();
      // The new scale takes over the old one's settings before it replaces it.
      s.copy(m_scale);
      m_scale = s;
    }
  }

  public Scale getScale()
  {
    return m_scale;
  }

  public AxisTitleBase getTitle()
  {
    return m_title;
  }

  public TickFormat getMajorTick()
  {
    return m_majorTick;
  }

  public LineGroup getMajorGrid()
  {
    return m_majorGrid;
  }

  public LineGroup getMinorGrid()
  {
    return m_minorGrid;
  }

  public ValueScale getValueScaleImpl()
  {
    return (ValueScale) m_scale;
  }

  public CategoryScale getCategoryScaleImpl()
  {
    return (CategoryScale) m_scale;
  }

  public TimeScale getTimeScaleImpl()
  {
    return (TimeScale) m_scale;
  }

  /** The label and tick spacing of the axis, as a category axis reads it. */
  public CategoryAxis getSeriesScale()
  {
    // Other scales get a new CategoryAxis on each call, and changes to it do not reach the axis.
    if (m_scale instanceof CategoryAxis)
      return (CategoryAxis) m_scale;
    CategoryAxis c = new CategoryAxis(this);
    c.m_iLabelFrequency = m_scale.m_nLabelFreq;
    c.m_iTickFrequency = m_scale.m_nTickFreq;
    return c;
  }

  public TickFormat getMinorTick()
  {
    return m_minorTick;
  }

  /** The tick labels' text label: it inherits its font from the plot's label. */
  public ChartTextLabel getLabels()
  {
    if (m_labels == null)
    {
      m_labels = new AxisTitleLabel(this);
      // init runs only when the chart has a model source.
      if (m_chart.getModelSource() != null)
        m_labels.init(true, false);
    }
    return m_labels;
  }

  /** The axis line, as the axis's format gives it. */
  public ShapeProperties getRWLine()
  {
    // Built afresh on each call from the axis's format.
    return new ShapeFormat(m_chart, null, new AreaFormat(m_chart, m_format).getLineStyle());
  }

  /** Whether the category axis finds its type (text or date) from the data: not kept, so null (automatic). */
  public String getAxisAuto()
  {
    return null;
  }

  /** Whether multi-level category labels are turned off: not kept, so null (the default). */
  public String getNoMultiLvlLbl()
  {
    return null;
  }

  /** A new axis's tick marks. */
  void applyDefaults()
  {
    m_majorTick.resetDefaults();
  }

  /** Back to the scale a new axis has. */
  void reset()
  {
    m_scale.resetToDefaults();
  }

  /** Reads the title again from the data source. */
  void refresh()
  {
    m_title.updateTitle();
  }

  void applyLayout(AxisLayout layout)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void applyFormat(FormatSettings format)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void applyStyle()
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void setSeriesType(short seriesStyle, short seriesType, boolean all)
  {
    throw new UnsupportedOperationException("not joined yet");
  }

  void copy(Axis src)
  {
    m_title.copy(src.m_title);
    m_majorTick.copyFrom(src.m_majorTick);
    m_minorTick.copyFrom(src.m_minorTick);
    short t = src.m_scale.getType();
    // Type 3 makes a CategoryAxis tied to this axis, not to the source axis.
    Scale s = t == 1 ? new ValueScale() : t == 2 ? new TimeScale() : t == 3 ? new CategoryAxis(this) : new CategoryScale();
    s.copy(src.m_scale);
    m_scale = s;
    m_format = src.m_format.copyOf();
    m_bVisible = src.m_bVisible;
    m_nLengthRatio = src.m_nLengthRatio;
    // Only the grids' visibility is taken over.
    m_majorGrid.setVisible(src.m_majorGrid.isVisible());
    m_minorGrid.setVisible(src.m_minorGrid.isVisible());
  }
}
