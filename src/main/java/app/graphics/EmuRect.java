package app.graphics;

/**
 * A rectangle in EMUs (914400 to an inch, 12700 to a point), given by its four edges.
 */
public class EmuRect extends Margins
{
}
