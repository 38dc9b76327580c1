package R;

import app.chart.label.LabelContext;
import ui.Controller;
import ui.ViewAdapter;
import ui.ViewBase;

/**
 * Represents a floating field box. Base
 * class of the control is the regular {@link ComboBoxControl}.
 * 
 * @see ComboBoxControl
 * 
 */
public class FcFieldShape extends ComboBoxControl
{
	public FcFieldShape( Drawing book_, ViewAdapter hc )
	{
		super( book_, hc );
	}
	
	public LabelContext getChart()
	{
		// Taken from the field button, so it fails if the shape is not an FcFieldButton.
		return getFcFieldButton().getChart();
	}
	
	/**
	 * 
	 * @return the field button.
	 */
	public FcFieldButton getFcFieldButton()
	{
		return (FcFieldButton)getShape();
	}
	
	@Override
	Controller createController( DrawingContext host )
	{
		// The cast relies on createView, which always yields an FcFieldButton.View.
		return new FcFieldButton.Controller( (FcFieldButton.View)m_view );
	}
	
	@Override
	ViewBase createView( DrawingContext host )
	{
		return new FcFieldButton.View( this );
	}
}
