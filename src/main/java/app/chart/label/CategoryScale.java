package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The scale of a category axis: the categories sit at equal steps, labelled and ticked every
 * label or tick frequency categories.
 */
public class CategoryScale extends Scale
{
  @Override
  public short getType()
  {
    return 0;
  }

  @Override
  public Copyable newInstance(CopyContext context)
  {
    // A new scale with its own defaults; nothing is read from the context.
    return new CategoryScale();
  }
}
