/*
 * Keeps a copy of a data field's name and one hidden flag per item; loadFromDataField fills it and
 * applyToDataField writes it back. loadFromDataField must run before any item access, since it
 * sizes the hidden array and the item list to the field's item count and marks every item shown.
 * applyToDataField first rejects a name that another field of the owner already has, then renames
 * the field, then hides each flagged item through the owner's data fields.
 */
package pivot;

import text.collation.BaseObject;
import text.collation.CollationSpec;
import text.collation.NumberFormat;
import text.collation.TextBuffer;
import text.collation.NotSupportedException;
import pivot.PivotArea;

import com.mirafen.CellException;

/**
 * Holds a data field's name and the visibility of its items, and applies them back to the field.
 */
public class SummaryFieldSettingsImpl extends BaseObject implements SummaryFieldSettings
{
	private final CollationSpec	context;
	private final PivotItem.Array items = new PivotItem.Array();

	private String name;
	private boolean[] hidden;

	SummaryFieldSettingsImpl(CollationSpec context)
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
			PivotItem item = items.getItem(i);
			out[i] = item.getName().toString();
		}
		return out;
	}

	public boolean isVisible(int index)
	{
		// Before any load, hidden is null and this throws NullPointerException; an index outside
		// the loaded item count throws as well.
		return !hidden[index];
	}

	public void setVisibility(int index, boolean visible)
	{
		hidden[index] = !visible;
	}

	public void setNumberFormat(NumberFormat format)
	{
		throw new NotSupportedException();
	}

	public NumberFormat getNumberFormat()
	{
		throw new NotSupportedException();
	}

	private final TextBuffer buffer = new TextBuffer(); // reusable

	private void checkNameUnique(PivotArea df) throws DuplicateNameException
	{
		// If the lookup finds df itself, the name is this field's own name and not a clash.
		HitTarget hit = df.getOwner().findField(new TextBuffer(name));
		if (hit != null && hit != (Object) df)
			throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
	}

	protected void applyToDataField(PivotArea df) throws CellException
	{
		checkNameUnique(df);
		df.setName(new TextBuffer(name));
		PivotArea dataFields = df.getOwner().getDataFields();
		int i = df.getItemCount();
		// Walks the items from last to first and indexes hidden by the field's current item count,
		// so that count must not exceed the count seen at load time.
		while (i-- > 0)
		{
			PivotItem item = (PivotItem) df.getItem(i);
			if (hidden[i])
				dataFields.hideItem(item);
		}
	}

	protected void loadFromDataField(PivotArea dataField)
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
