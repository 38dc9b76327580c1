package app.chart.label;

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
  public text.collation.Copyable newInstance(text.collation.CopyContext context)
  {
    return new CategoryScale();
  }
}
