package ui;

/**
 * A model that a sub-drawing host shows, such as the chart model of a chart shape.
 */
public interface SheetHost
{
}
