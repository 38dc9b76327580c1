package app.swing;

import app.widget.WidgetComponent;

/**
 * A widget that only holds a place inside another; its events belong to the widget around it.
 */
public interface PlaceholderComponent extends WidgetComponent
{
}
