package app.chart.label;

/**
 * The up or the down bars of a line or stock chart.
 */
public class StockBar extends AreaFormat
{
  StockBar(LabelContext context, LabelFormat format)
  {
    // The bars are only an area over the given format, with nothing of their own.
    super(context, format);
  }
}
