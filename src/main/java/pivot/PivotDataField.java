/*
 * Edits the settings of one pivot data field: its name, summary function, calculation type, base
 * field, base item and number format. loadFrom fills the object from a PivotItem, the getters and
 * setters change it in memory, and saveTo writes it back to a PivotItem after checking that no
 * other field in the pivot has the same name. calculation, numberFormat and the base field list
 * start out null or empty and are first filled by loadFrom, so loadFrom has to run before
 * setCalculation, allowBaseFields or saveTo. The base item is held in one of three states: the
 * first special item, the second special item, or a real item of the base field.
 */
package pivot;

import text.collation.BaseObject;
import text.collation.NumberFormat;
import text.collation.CollationSpec;
import text.collation.FieldNumberFormat;
import text.collation.FormatException;
import text.collation.NumberFormatOwner;
import text.collation.InvalidStateException;
import text.collation.InvalidValueException;
import text.collation.OutOfRangeException;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import R.Workbook;

import com.mirafen.CellException;

public class PivotDataField extends BaseObject implements DataFieldSettings, NumberFormatOwner

{



	/**
	 * Collation spec that supplies the resource strings for the two special item names and the
	 * case-insensitive compare used in setCurrentBaseItem.
	 */
	private final CollationSpec group;

	/**
	 * Every field of the pivot range, in range order, rebuilt by loadFrom; getBaseField,
	 * getBaseFieldCount and setCurrentBaseField all read this list.
	 */
	private final HitTarget.Array baseFields = new HitTarget.Array();

	/**
	 * Display names of the two special base items, read once from the resources; getBaseItem
	 * reports them at indexes 0 and 1.
	 */
	private final String firstSpecialItem;

	private final String secondSpecialItem;

	private final TextBuffer nameBuffer = new TextBuffer();

	private String name;

	private PivotFunctions.EFunctionType function;

	/**
	 * At most one of these two flags is true; when both are false, baseItem holds the chosen item,
	 * and when it is null too, getCurrentBaseItem reports the first special item.
	 */
	private boolean useFirstSpecialItem;

	private boolean useSecondSpecialItem;

	private ECalculationType calculation;

	private RangeField baseField;

	private PivotItemData baseItem;

	private FieldNumberFormat numberFormat;

	/**
	 * The function starts as eSum; everything else that saveTo needs waits for loadFrom.
	 */
	PivotDataField(CollationSpec cc)
	{

		super();

		group = cc;

		firstSpecialItem = PivotResources.getResources(getGroup()).getString(1073741887);

		secondSpecialItem = PivotResources.getResources(getGroup()).getString(1073741888);

		function = PivotFunctions.EFunctionType.eSum;

	}

	public CollationSpec getGroup()
	{

		return group;

	}

	public String getName()
	{

		return name;

	}

	/**
	 * Looks the current name up in the field's pivot; a hit on the same field passes, so saving a
	 * field under its unchanged name works, while a hit on any other field throws.
	 */
	private void checkDuplicateName(HitTarget field) throws DuplicateNameException
	{

		HitTarget existing = field.getPivot().findField(new TextBuffer(name));

		if (existing != null && existing != field)

		{

			throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);

		}

	}

	/**
	 * Only null and empty names are rejected here; a clash with another field's name is caught
	 * later, in saveTo.
	 */
	public void setName(String s) throws InvalidNameException
	{

		if (s == null || s.length() == 0)

		{

			throw new InvalidNameException(InvalidNameException.eInvalidFieldName);

		}

		name = s;

	}

	public PivotFunctions.EFunctionType getFunction()
	{

		return function;

	}

	public void setFunction(PivotFunctions.EFunctionType function) throws OutOfRangeException
	{

		this.function = function;

	}

	public ECalculationType getCalculation()
	{

		return calculation;

	}

	// calculation types whose results are shown as percentages
	private static boolean usesPercentFormat(int i)
	{

		// By toCalculationType, values 2, 3, 5, 6 and 7 are ePercentOf, ePercentDifferenceFrom,
		// ePercentOfRow, ePercentOfColumn and ePercentOfTotal.
		switch (i)

		{

		case 2:

		case 3:

		case 5:

		case 6:

		case 7:

			return true;

		default:

			return false;

		}

	}

	/**
	 * The custom format changes only when the type crosses between the percent and non-percent
	 * groups, so a format chosen within a group is kept: eNormal to ePercentOf sets 0.00%,
	 * ePercentOf to ePercentOfRow leaves it, ePercentOfRow to eIndex sets General. The old
	 * calculation is read before it is replaced, so the assignment must come last.
	 */
	public void setCalculation(ECalculationType type) throws FormatException, OutOfRangeException
	{

		if (usesPercentFormat(type.getValue()))

		{

			if (!usesPercentFormat(calculation.getValue()))

			{

				numberFormat.setCustomFormat("0.00%");

			}

		}

		else if (usesPercentFormat(calculation.getValue()))

		{

			numberFormat.setCustomFormat("General");

		}

		calculation = type;

	}

	/**
	 * Values 0, 5, 6, 7 and 8 are eNormal, the percent of row, column and total types and eIndex,
	 * so base fields are offered only for eDifferenceFrom, ePercentOf, ePercentDifferenceFrom and
	 * eRunningTotalIn, the same four types for which loadFrom keeps a base field.
	 */
	public boolean allowBaseFields()
	{

		short i = calculation.getValue();

		boolean flag = true;

		switch (i)

		{

		case 0:

		case 5:

		case 6:

		case 7:

		case 8:

			flag = false;

		}

		return flag;

	}

	public String getCurrentBaseField()
	{

		return baseField != null ? baseField.getName().toString() : null;

	}

	public String getBaseField(int i) throws OutOfRangeException
	{

		int j = getBaseFieldCount();

		if (i < 0 || i >= j)

		{

			throw new OutOfRangeException();

		}

		return baseFields.getField2(i).getName().toString();

	}

	public int getBaseFieldCount()
	{

		return baseFields.getSize();

	}

	/**
	 * A name not found in baseFields clears the base field and drops any base item choice, after
	 * which getCurrentBaseItem reports the first special item.
	 */
	public void setCurrentBaseField(String s)
	{

		int i = baseFields.indexOfName(new TextBuffer(s));

		baseField = i != -1 ? (RangeField) baseFields.getField2(i) : null;

		if (baseField == null)

		{

			useSecondSpecialItem = false;

			useFirstSpecialItem = false;

			baseItem = null;

		}

	}

	/**
	 * eRunningTotalIn may have a base field but is left out here, matching loadFrom, which reads a
	 * base item only for these three types.
	 */
	public boolean allowBaseItems()
	{

		return baseField != null && (calculation == ECalculationType.eDifferenceFrom || calculation == ECalculationType.ePercentOf
				|| calculation == ECalculationType.ePercentDifferenceFrom);

	}

	public String getCurrentBaseItem()
	{

		// The second special item wins over a stored item; with neither flag nor item set, the
		// first special item is reported.
		return useSecondSpecialItem ? secondSpecialItem : baseItem != null ? baseItem.getName().toString() : firstSpecialItem;

	}

	public String getBaseItem(int i) throws OutOfRangeException
	{

		int j = getBaseItemCount();

		if (i < 0 || i >= j)

		{

			throw new OutOfRangeException();

		}

		// Indexes 0 and 1 are the special items; higher indexes map onto the base field's item
		// window, e.g. with getItemStart() 4, index 3 gives item 4 + 3 - 2 = 5.
		return i == 0 ? firstSpecialItem : i == 1 ? secondSpecialItem : baseField.getItem(baseField.getItemStart() + i - 2).getName().toString();

	}

	// the two special items plus the items of the base field
	public int getBaseItemCount()
	{

		// Items are prepared before the start and end bounds are read, and a base field must be
		// set. With start 4 and end 9 the count is 2 + 5 = 7.
		baseField.prepareItems();

		return 2 + baseField.getItemEnd() - baseField.getItemStart();

	}

	public void setCurrentBaseItem(String s) throws PivotException, InvalidStateException
	{

		if (s == null)

		{

			throw new PivotException(PivotException.eGeneric);

		}

		if (baseField == null)

		{

			throw new InvalidStateException();

		}

		// Real item names are looked up first, so an item named like a special item is chosen as
		// that item; only an unmatched name is tested against the two special names,
		// case-insensitively through the collation spec.
		int i = baseField.indexOfItem(new TextBuffer(s));

		if (i == -1)

		{

			if (getGroup().equalsIgnoreCase(s, firstSpecialItem))

			{

				useFirstSpecialItem = true;

				useSecondSpecialItem = false;

				baseItem = null;

			}

			else if (getGroup().equalsIgnoreCase(s, secondSpecialItem))

			{

				useFirstSpecialItem = false;

				useSecondSpecialItem = true;

				baseItem = null;

			}

			else

				throw new PivotException(PivotException.eGeneric);

		}

		else

		{

			useFirstSpecialItem = false;

			useSecondSpecialItem = false;

			baseItem = baseField.getItem(i);

		}

	}

	public void setNumberFormat(NumberFormat format) throws InvalidValueException
	{

		if (format == null)

		{

			throw new InvalidValueException();

		}

		// The cast requires a FieldNumberFormat; any other NumberFormat fails with a
		// ClassCastException.
		numberFormat = (FieldNumberFormat) format;

	}

	public NumberFormat getNumberFormat()
	{

		return numberFormat;

	}

	protected void saveTo(PivotItem item) throws CellException
	{

		PivotRange range = item.getPivot();

		// The name check runs before anything is written, so a clashing name leaves the item
		// unchanged.
		checkDuplicateName(item);

		item.setName(new TextBuffer(name));

		item.setSummaryItem(function.getValue());

		item.setCalculationType(calculation.getValue());

		// A new value format is created in the range's workbook from the current number format's
		// value format object.
		item.setValueFormat(range.getBook().newValueFormat(numberFormat.getValueFormatObject()));

		item.setBaseField(baseField);

		// The special items are stored as base item index -1 and -2; otherwise the item itself is
		// stored, which is null when none was chosen.
		if (useFirstSpecialItem)

		{

			item.setBaseItemIndex(-1);

		}

		else if (useSecondSpecialItem)

		{

			item.setBaseItemIndex(-2);

		}

		else

		{

			item.setBaseItem(baseItem);

		}

	}

	/**
	 * Unknown values fall back to eNormal, the same as 0.
	 */
	private static ECalculationType toCalculationType(int i)
	{

		switch (i)

		{

		case 0:

			return ECalculationType.eNormal;

		case 1:

			return ECalculationType.eDifferenceFrom;

		case 2:

			return ECalculationType.ePercentOf;

		case 3:

			return ECalculationType.ePercentDifferenceFrom;

		case 4:

			return ECalculationType.eRunningTotalIn;

		case 5:

			return ECalculationType.ePercentOfRow;

		case 6:

			return ECalculationType.ePercentOfColumn;

		case 7:

			return ECalculationType.ePercentOfTotal;

		case 8:

			return ECalculationType.eIndex;

		default:

			return ECalculationType.eNormal;

		}

	}

	/**
	 * Plain array lookup; an index outside s_functions throws ArrayIndexOutOfBoundsException.
	 */
	private static PivotFunctions.EFunctionType toFunctionType(int i)
	{

		return s_functions[i];

	}

	protected void loadFrom(PivotItem item)
	{

		PivotRange range = item.getPivot();

		name = item.getFieldName(true).toString();

		function = toFunctionType(item.getFunctionIndex());

		calculation = toCalculationType(item.getCalculationIndex());

		// Only these four calculation types keep a base field (when one was given). It is found
		// through its cache field's index into the range.
		if ((calculation == ECalculationType.eDifferenceFrom || calculation == ECalculationType.ePercentDifferenceFrom

				|| calculation == ECalculationType.ePercentOf || calculation == ECalculationType.eRunningTotalIn) && item.getBaseField() != null)

		{

			baseField = range.getField(item.getBaseField().getCacheField().getLegacyNewIndex());

		}

		else

		{

			baseField = null;

		}

		// Only these three types read a base item; stored indexes -2 and -1 come back as the
		// second and first special item, the inverse of what saveTo writes.
		if (calculation == ECalculationType.eDifferenceFrom || calculation == ECalculationType.ePercentDifferenceFrom

				|| calculation == ECalculationType.ePercentOf)

		{

			useSecondSpecialItem = false;

			useFirstSpecialItem = false;

			baseItem = null;

			if (item.getBaseItemIndex() == -2)

			{

				useSecondSpecialItem = true;

			}

			else if (item.getBaseItemIndex() == -1)

			{

				useFirstSpecialItem = true;

			}

			else

			{

				baseItem = item.getBaseItem();

			}

		}

		else

		{

			baseItem = null;

		}

		// The offered base fields are every field of the range, rebuilt from scratch on each load.
		int i = range.getFieldCount();

		baseFields.clear();

		for (int j = 0; j < i; j++)

		{

			RangeField field = range.getField(j);

			baseFields.add(field);

		}

		Workbook book = range.getBook();

		// A fresh number format owned by this object, holding a new instance of the item's value
		// format made with the workbook's null copy info.
		numberFormat = new FieldNumberFormat(this);

		numberFormat.setValueFormatObject((ValueFormat) item.getValueFormat().newInstance(book.getNullCopyInfo()));

	}

}
