package app.chart.label;

/**
 * The size, in pixels, that a chart element takes at one side of the plot.
 */
public class Dimension
{
  /**
   * Both start at 0 until the element's size is given.
   */
  public int width;
  public int height;
}
