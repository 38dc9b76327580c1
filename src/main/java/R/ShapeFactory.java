/*
 * Turns a GRObject type into the shape it adds to a sheet's drawing: auto shapes by shape number,
 * old pictures, buttons through a form control factory, and list boxes, drop-downs and charts
 * built here. Lists and charts call checkAllowNewShapes themselves before addShape. Other types
 * throw CellException 37.
 */
package R;

import app.controls.FormControlFactory;
import app.props.ButtonControl;
import app.props.ClientAnchor;
import app.props.FormControl;
import app.props.ShapeBase;
import app.props.ShapeContainer;

import com.mirafen.CellException;
import com.mirafen.GRObject;

/**
 * Makes the shape of a GRObject type in a sheet's drawing: auto shapes (line, rectangle, oval,
 * arc, text box), pictures and form controls.
 */
final class ShapeFactory
{
	private ShapeFactory()
	{
	}

	static ShapeBase addShape(Sheet sheet, ShapeContainer dg, short type, ClientAnchor anchor) throws CellException
	{
		switch (type)
		{
		case GRObject.eLine:
			return dg.addAutoShape((short) 2, anchor);
		case GRObject.eRectangle:
			return dg.addAutoShape((short) 0, anchor);
		case GRObject.eOval:
			return dg.addAutoShape((short) 1, anchor);
		case GRObject.eArc:
			return dg.addAutoShape((short) 19, anchor);
		case GRObject.eText:
			return dg.addAutoShape((short) 3, anchor);
		case GRObject.ePicture:
			return dg.addOldPicture(anchor);
		case GRObject.eButton:
		case GRObject.eCheckBox:
		case GRObject.eRadioButton:
			// The drawing calls this factory with the anchor; the button keeps the GRObject type
			// as its kind.
			return dg.addFormControl(new FormControlFactory()
			{
				public FormControl createFormControl(ClientAnchor a)
				{
					return new ButtonControl(dg, a, type);
				}
			}, anchor);
		case GRObject.eListBox:
		case 20:
		{
			ComboBoxSupport list = new ComboBoxSupport(dg, anchor);
			// A list box is stored as control 18; a drop-down keeps its type, 20.
			list.m_eControl = type == GRObject.eListBox ? 18 : type;
			// Checked before initProperties and addShape, so a refusal throws before the list
			// joins the drawing.
			dg.getClient().checkAllowNewShapes();
			list.initProperties();
			dg.addShape(list);
			return list;
		}
		case GRObject.eChart:
		{
			ChartObject chart = new ChartObject(sheet, anchor);
			dg.getClient().checkAllowNewShapes();
			dg.addShape(chart);
			return chart;
		}
		default:
			// groups are not made through addObject
			throw new CellException((short) 37);
		}
	}
}
