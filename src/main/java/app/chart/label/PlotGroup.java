package app.chart.label;

/**
 * The series of one chart type in an axis group, drawn together.
 */
public class PlotGroup
{
  public LineGroup getStockDropLines()
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
