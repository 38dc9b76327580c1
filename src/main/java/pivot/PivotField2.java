package pivot;

import text.collation.BaseObject;
import text.collation.CollationSpec;
import core.NumberFormat;
import text.collation.TextBuffer;
import core.UnsupportedFeatureException;
import pivot.Field.DataField;

import com.mirafen.CellException;

/**
 * Holds a data field's name and the visibility of its items, and applies them back to the field.
 */
public class PivotField2 extends BaseObject implements PivotSource2
{
	private final CollationSpec	context;
	private final PivotItem.Array items = new PivotItem.Array();

	private String name;
	private boolean[] hidden;

	PivotField2(CollationSpec context)
	{
		this.context = context;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name) throws InvalidNameException
	{
		if (name == null || name.length() == 0)
			throw new InvalidNameException(InvalidNameException.eInvalidFieldName);
		this.name = name;
	}

	public int getItemCount()
	{
		return items.getSize();
	}

	public String[] getItems()
	{
		String[] out = new String[getItemCount()];
		for (int i = 0; i < out.length; i++)
		{
			PivotItem item = (PivotItem) items.get(i);
			out[i] = item.getName().toString();
		}
		return out;
	}

	public boolean isVisible(int index)
	{
		return !hidden[index];
	}

	public void setVisibility(int index, boolean visible)
	{
		hidden[index] = !visible;
	}

	public void setNumberFormat(NumberFormat format)
	{
		throw new UnsupportedFeatureException();
	}

	public NumberFormat getNumberFormat()
	{
		throw new UnsupportedFeatureException();
	}

	private final TextBuffer buffer = new TextBuffer(); // reusable

	private void checkNameUnique(BaseField df) throws DuplicateNameException
	{
		BaseField hit = df.getOwner().findField(buffer.init(name));
		if (hit != null && hit != df)
			throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
	}

	protected void applyToDataField(DataField df)
	{
		try
		{
			checkNameUnique(df);
			df.setName(new TextBuffer(name));
			Field dataFields = df.getOwner().getDataFields();
			int i = df.getItemCount();
			while (i-- > 0)
			{
				PivotItem item = (PivotItem) df.getItem(i);
				if (hidden[i])
					dataFields.hideItem(item);
			}
		}
		catch (CellException e)
		{
		}
	}

	protected void loadFromDataField(DataField dataField)
	{
		name = dataField.getName().toString();
		int n = dataField.getItemCount();
		items.clear();
		hidden = new boolean[n];
		for (int i = 0; i < n; i++)
		{
			PivotItem item = (PivotItem) dataField.getItem(i);
			items.add(item);
			hidden[i] = false;
		}
	}
}
