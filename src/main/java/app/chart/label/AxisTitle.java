package app.chart.label;

import com.mirafen.CellException;
import text.collation.InvalidValueException;

/**
 * An axis of a chart (X, Y or Z by type, with an index on the Y axes): its scale, ticks, grids and title.
 */
public class AxisTitle
{
  public AxisTitleBase m_title = new TitleLabel();
  public TickFormat m_majorTick = new TickFormat(this);
  public Scale m_scale;
  private final LabelContext m_chart;
  private final short m_eAxisType;
  private LabelFormat m_format = new LabelFormat();
  private boolean m_bVisible = true;
  private int m_nLengthRatio = 100;
  private final LineGroup m_majorGrid;
  private final LineGroup m_minorGrid = new LineGroup(false);

  AxisTitle(LabelContext chart, short axisType)
  {
    m_chart = chart;
    m_eAxisType = axisType;
    m_scale = axisType == 1 ? new ValueScale() : new CategoryScale();
    m_majorGrid = new LineGroup(axisType == 1);
    m_majorTick.resetDefaults();
  }

  public LabelContext getChart()
  {
    return m_chart;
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
    if (ratio < 5 || ratio > 500)
      throw new InvalidValueException();
    m_nLengthRatio = ratio;
  }

  /** 0 category, 1 value, 2 date; a value axis stays a value axis. */
  public void setScaleType(short type) throws CellException
  {
    if (type < 0 || type > 2 || m_eAxisType == 1 && type != 1)
      throw new InvalidValueException();
    if (type != m_scale.getType())
    {
      Scale s = type == 1 ? new ValueScale() : type == 2 ? new DateScale() : new CategoryScale();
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

  void copy(AxisTitle src)
  {
    m_title.copy(src.m_title);
    m_majorTick.copyFrom(src.m_majorTick);
    Scale s = src.m_scale.getType() == 1 ? new ValueScale() : src.m_scale.getType() == 2 ? new DateScale() : new CategoryScale();
    s.copy(src.m_scale);
    m_scale = s;
    m_format = src.m_format.copyOf();
    m_bVisible = src.m_bVisible;
    m_nLengthRatio = src.m_nLengthRatio;
    m_majorGrid.setVisible(src.m_majorGrid.isVisible());
    m_minorGrid.setVisible(src.m_minorGrid.isVisible());
  }
}
