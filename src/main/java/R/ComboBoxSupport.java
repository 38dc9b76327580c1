package R;

import app.props.ClientAnchor;
import app.props.FormControl;
import app.props.ShapeContainer;
import text.collation.CopyContext;

/**
 * A drop-down list form control, linked to a cell by row and column (-1 when not linked).
 */
public class ComboBoxSupport extends FormControl
{
	public int linkedRow = -1;
	public int linkedCol = -1;

	protected ComboBoxSupport(ComboBoxSupport src, CopyContext context)
	{
		super(src, context);
	}

	public ComboBoxSupport(ShapeContainer container, ClientAnchor anchor)
	{
		super(container, anchor);
	}

	public int getValue()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setValue(int value)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setValidationItems(String items, int count)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void addItem(String item)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void deleteItem(int index)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public String getItem(int index)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public int getNumItems()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void clear()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCellLink(String ref)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setCell(int row, int col)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
