package app.chart.label;

/**
 * The Z axis of an axis group.
 */
public class ZAxis extends Axis
{
  ZAxis(AxisGroup group)
  {
    // Type 2 marks Z, whose length ratio View3D reads as the depth.
    super(group.getPlot().chart, (short) 2);
  }
}
