package app.controls;

import app.props.ClientAnchor;
import app.props.FormControl;

/**
 * Makes the form controls of one kind.
 */
public interface FormControlFactory
{
	/**
	 * Makes one control, placed at the given anchor.
	 */
	public FormControl createFormControl(ClientAnchor anchor);
}
