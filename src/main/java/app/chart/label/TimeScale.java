package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The scale of a date axis: categories placed by their serial date.
 */
public class TimeScale extends Scale
{
  @Override
  public short getType()
  {
    // Type 2 is the date scale; ValueScale reports 1.
    return 2;
  }

  @Override
  public Copyable newInstance(CopyContext context)
  {
    return new TimeScale();
  }
}
