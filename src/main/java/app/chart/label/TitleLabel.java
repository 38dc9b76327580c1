/*
 * The chart title label, made from a label context or copied from another title.
 */
package app.chart.label;

import text.collation.CopyContext;
import text.collation.Copyable;

/**
 * The title of a chart.
 */
public class TitleLabel extends AxisTitleBase
{
  TitleLabel(LabelContext context)
  {
    super(context);
  }

  protected TitleLabel(TitleLabel other, CopyContext context)
  {
    super(other, context);
  }

  /**
   * Copies via the copy constructor, so the copy keeps the TitleLabel type.
   */
  @Override
  public Copyable clone(CopyContext context)
  {
    return new TitleLabel(this, context);
  }
}
