package app.widget;

import editing.Destroyable;

/**
 * A component of the host that input events are reported for; it is destroyed when the host
 * removes it.
 */
public interface WidgetComponent extends Destroyable
{
}
