package app.chart.label;

import app.props.ShapeProperties;

/**
 * Lines drawn across a chart, such as grid lines or the drop lines of a stock chart.
 */
public class LineGroup
{
  private LabelFormat m_format = new LabelFormat();
  /**
   * The owner chooses whether the lines start shown; PlotGroup makes its drop and series lines
   * hidden.
   */
  private boolean m_bVisible;

  LineGroup(boolean visible)
  {
    m_bVisible = visible;
  }

  public LabelFormat getFormat()
  {
    return m_format;
  }

  public void setFormat(LabelFormat format)
  {
    m_format = format.copyOf();
  }

  /** The lines as drawn and written. */
  public ShapeProperties getRWLine()
  {
    // A new ShapeFormat on each call. Only the line style comes from the format; the other parts
    // are null.
    return new ShapeFormat(null, null, new AreaFormat(null, m_format).getLineStyle());
  }

  public boolean isVisible()
  {
    return m_bVisible;
  }

  public void setVisible(boolean visible)
  {
    m_bVisible = visible;
  }
}
