package app.chart.label;

/**
 * The entry of one series in the legend. The model keeps no settings per entry: each is shown,
 * with the legend's own text format.
 */
public class LegendEntry
{
  public boolean isVisible()
  {
    return true;
  }

  public boolean hasLabel()
  {
    return false;
  }

  /** The entry's own text label; null while it has none (hasLabel). */
  public ChartTextLabel getLabelImpl()
  {
    // Always null, as hasLabel is always false.
    return null;
  }
}
