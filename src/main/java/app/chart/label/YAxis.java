package app.chart.label;

/**
 * The Y axis of an axis group.
 */
public class YAxis extends Axis
{
  YAxis(AxisGroup group)
  {
    // Type 1 marks Y, on the chart of the group's plot.
    super(group.getPlot().chart, (short) 1);
  }
}
