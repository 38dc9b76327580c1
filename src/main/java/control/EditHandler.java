package control;

import R.ComboBoxSupport;

/**
 * How a list control takes picks; its type is the selection type the file or the caller gives
 * (a filter's drop-down sets 1).
 */
public class EditHandler
{
	private final ComboBoxSupport.Model m_model;
	/**
	 * Zero until setType is called; the model is fixed at construction.
	 */
	private short m_type;

	public EditHandler(ComboBoxSupport.Model model)
	{
		m_model = model;
	}

	public void setType(short type)
	{
		m_type = type;
	}
}
