/*
 * Specializes the combo box control as a floating button: its shape is read as an FcButton, and it
 * creates the FcButton controller and view.
 */
package R;

import ui.Controller;
import ui.ViewAdapter;
import ui.ViewBase;

/**
 * Represents a floating button.
 * 
 * @see ComboBoxControl
 */
public class FcButtonShape extends ComboBoxControl
{
	public FcButtonShape( Drawing book_, ViewAdapter hc )
	{
		super( book_, hc );
	}
	
	/** Get the FC button. */
	public FcButton getFcButton()
	{
		return (FcButton)getShape();
	}
	
	@Override
	Controller createController( DrawingContext host )
	{
		// The cast requires m_view to be the FcButton.View that createView returns.
		return new FcButton.Controller( (FcButton.View)m_view );
	}
	
	@Override
	ViewBase createView( DrawingContext host )
	{
		return new FcButton.View( this );
	}
}
