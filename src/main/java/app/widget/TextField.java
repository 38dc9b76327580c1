package app.widget;

/**
 * A text input widget whose changes go to the controller.
 */
public interface TextField extends WidgetComponent
{
}
