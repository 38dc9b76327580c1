package app.chart.label;

import app.props.ShapeProperties;

/**
 * The error bars of a series in one direction (plus or minus, X or Y). The model keeps no error
 * bars, so a series' bars are hidden: a fixed value of 1 with end caps and an automatic line.
 */
public class ErrorBars
{
  private final ChartLine m_line = new ChartLine();

  public boolean isVisible()
  {
    return false;
  }

  /** 1 percentage, 2 fixed value, 3 standard deviation. */
  public short getSource()
  {
    return 2;
  }

  public boolean isTeeTop()
  {
    return true;
  }

  public double getValue()
  {
    return 1;
  }

  public ShapeProperties getRWLine()
  {
    // Each call makes a new ShapeFormat over the single line kept here. Only the line is given,
    // and the other two parts are null.
    return new ShapeFormat(null, null, m_line);
  }
}
