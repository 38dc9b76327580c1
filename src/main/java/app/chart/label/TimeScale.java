package app.chart.label;

/**
 * The scale of a date axis: categories placed by their serial date.
 */
public class TimeScale extends Scale
{
  @Override
  public short getType()
  {
    return 2;
  }

  @Override
  public text.collation.Copyable newInstance(text.collation.CopyContext context)
  {
    return new TimeScale();
  }
}
