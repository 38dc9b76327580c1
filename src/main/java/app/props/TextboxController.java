package app.props;

/**
 * Starts and ends the editing of a shape's textbox.
 */
public interface TextboxController
{
	/**
	 * A TextboxView hands this out through getEditController.
	 */
	public void startEditTextbox();

	public void endEditTextbox();
}
