package app.chart.label;

/**
 * The walls or the floor of a 3-D chart.
 */
public class Wall extends AreaFormat
{
  Wall(LabelContext context, LabelFormat format)
  {
    // A wall is only an area over the given format, with nothing of its own.
    super(context, format);
  }
}
