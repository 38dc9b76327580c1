package app.props;

/**
 * The view of a shape's client textbox.
 */
public interface TextboxView
{
	/**
	 * The controller that starts and ends editing of this view's textbox.
	 */
	public TextboxController getEditController();
}
