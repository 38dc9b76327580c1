package app.chart.label;

/**
 * The X axis of an axis group.
 */
public class XAxis extends Axis
{
  XAxis(AxisGroup group)
  {
    // Axis type 0 marks X; Y uses 1 and Z uses 2.
    super(group.getPlot().chart, (short) 0);
  }
}
