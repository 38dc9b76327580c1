package app.chart.label;

/**
 * The series of one chart type in an axis group, drawn together.
 */
public class PlotGroup
{
  private final short m_eType;
  private final LineGroup m_dropLines = new LineGroup(false);

  PlotGroup(short type)
  {
    m_eType = type;
  }

  public short getType()
  {
    return m_eType;
  }

  /** The high-low lines of a stock chart. */
  public LineGroup getStockDropLines()
  {
    return m_dropLines;
  }
}
