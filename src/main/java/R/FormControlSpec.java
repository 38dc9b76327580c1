package R;

/**
 * The form control that a drawing mode draws: the view it is drawn in and the control type.
 */
public class FormControlSpec
{
	public final SheetView m_view;
	/**
	 * The control type as a short code. The spec is fixed once made.
	 */
	public final short m_eType;

	public FormControlSpec(SheetView view, short eType)
	{
		m_view = view;
		m_eType = eType;
	}
}
