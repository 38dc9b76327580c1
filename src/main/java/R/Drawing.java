package R;

import app.props.ClientAnchor;
import app.props.FormControl;
import app.props.ShapeContainer;

import text.collation.CopyContext;

/**
 * A floating control of a drawing that the window shows through a view and controller of its own
 * (ComboBoxControl and its subclasses): a caption, and whether it is pressed.
 */
public abstract class Drawing extends FormControl
{
	private String m_caption = "";
	public boolean m_bPressed;

	protected Drawing(Drawing src, CopyContext context)
	{
		super(src, context);
		// The copy takes only the caption. m_bPressed is not copied and starts false.
		m_caption = src.m_caption;
	}

	protected Drawing(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor);
	}

	public String getCaption()
	{
		return m_caption;
	}

	public void setCaption(String caption)
	{
		// A null caption is kept as "", so getCaption never gives null. invalidate() follows every
		// change.
		m_caption = caption == null ? "" : caption;
		invalidate();
	}
}
