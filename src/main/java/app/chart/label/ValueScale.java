package app.chart.label;

/**
 * The scale of a value axis.
 */
public class ValueScale extends Scale
{
  public void setValueScaleDisplayUnit(short unit, short custom)
  {
    throw new UnsupportedOperationException("not joined yet");
  }
}
