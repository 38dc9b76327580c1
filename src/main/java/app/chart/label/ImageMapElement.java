package app.chart.label;

/**
 * The kinds of chart element an exported image map names.
 */
public class ImageMapElement
{
  /** The plot area with its series. */
  public static final int ePlotElement = 3;
}
