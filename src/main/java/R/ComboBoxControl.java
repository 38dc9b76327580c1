/*
 * Shape for a combo box form control: its view is built over this shape and its controller over
 * that view, and hit testing and paint order defer to the view and its model.
 */
package R;

import app.props.FormControl;
import ui.Controller;
import ui.ViewAdapter;
import ui.ViewBase;

public class ComboBoxControl extends ShapeBase {
	public ComboBoxControl(FormControl container, ViewAdapter shapeModel) {
        super(container, shapeModel);
    }

    @Override
    Controller createController(DrawingContext context)
    {
        return new ComboBoxSupport.Controller((ComboBoxSupport.View)m_view);
    }

    @Override
    ViewBase createView(DrawingContext context)
    {
        return new ComboBoxSupport.View(this);
    }

    @Override
    public boolean hit(int i, int j)
    {
    	// Points outside the bounds are rejected before the view is consulted.
    	if(!getRC().contains(i, j))
			return false;
    	ComboBoxSupport.View view = (ComboBoxSupport.View)m_view;
		return getRC().contains(i, j) && view.hit(i, j);
    }

    @Override
    public boolean isPaintOnBottom()
    {
        ComboBoxSupport.View view = (ComboBoxSupport.View)m_view;
        ComboBoxSupport.Model model = (ComboBoxSupport.Model)view.m_comboBox.getModel();
        return model.getType() == 2;
    }
}
