package R;

/**
 * The kind of a form control as stored in a file: code 20 is a combo box, code 5 a chart (also
 * named EFormControl).
 */
public final class FormControlType
{
	public static final FormControlType eControlComboBox = new FormControlType();
	public static final FormControlType eControlChart = new FormControlType();

	/**
	 * Private, so the two constants are the only instances and can be compared by identity.
	 */
	private FormControlType()
	{
	}
}
