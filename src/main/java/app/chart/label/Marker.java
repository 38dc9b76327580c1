package app.chart.label;

import app.graphics.RWPen;
import app.props.ShapeProperties;

/**
 * The marker of a line or scatter series or of one of its points, as its LabelFormat keeps it.
 */
public class Marker
{
  private final LabelContext m_chart;
  private final LabelFormat m_format;

  Marker(LabelContext chart, LabelFormat format)
  {
    m_chart = chart;
    m_format = format;
  }

  /** The marker to render and write for the series at the index. */
  public RWMarkerImpl getRWMarker(int seriesIndex)
  {
    // Each call gives a new marker. Its colours are taken when it is made; style, size and auto
    // are read from the format on every call.
    return new RWMarkerImpl();
  }

  /** Whether the marker is automatic (the series' default). */
  public boolean isAuto()
  {
    return m_format.isMarkerAuto();
  }

  /** The marker's style, size and colours: a fill of the background colour in a line of the foreground colour. */
  public class RWMarkerImpl implements ShapeProperties
  {
    private final FillFormat m_fill = new FillFormat(m_chart);
    private final ChartLine m_line = new ChartLine();

    RWMarkerImpl()
    {
      m_fill.setSolid();
      m_fill.setForeColor(m_format.getMarkerBackground());
      // A custom line, so that it carries the foreground colour set next.
      m_line.setAuto(false);
      m_line.setColor(m_format.getMarkerForeground());
    }

    public boolean isAuto()
    {
      return m_format.isMarkerAuto();
    }

    /** 0 none, else a MarkerFormat style code. */
    public int getStyle()
    {
      return m_format.getMarkerStyle();
    }

    /** The size in points. */
    public int getSize()
    {
      return m_format.getMarkerSize();
    }

    /**
     * Always true: the marker is written with both its fill and its line.
     */
    public boolean isFillUsed()
    {
      return true;
    }

    public boolean isLineUsed()
    {
      return true;
    }

    public FillFormat getFill()
    {
      return m_fill;
    }

    public RWPen getPen()
    {
      return m_line;
    }

    /** An automatic marker takes the series' colours. */
    public boolean isDefaultFormat()
    {
      return isAuto();
    }

    public void setExcel2007ShapePropertiesDefaults()
    {
      // 9525 EMUs is 0.75 pt, at 12700 EMUs per point.
      m_line.setWidthEMUs(9525);
    }

    public boolean isShadow()
    {
      return m_line.isShadow();
    }

    public void setShadow(boolean shadow)
    {
      m_line.setShadow(shadow);
    }
  }
}
