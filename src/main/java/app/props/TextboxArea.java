package app.props;

/**
 * The text area that edits a shape's textbox in place.
 */
public interface TextboxArea
{
	/**
	 * These act on the text inside the textbox, not on the shapes.
	 */
	public void cut(Object event);

	public void copy(Object event);

	public void paste(Object event);
}
