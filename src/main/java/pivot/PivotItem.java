package pivot;

import text.collation.TextBuffer;

import com.mirafen.CellException;

/**
 * A data field of a pivot range: it summarizes one cache field with a function; its name defaults
 * to "Sum of Amount". It stands in the data area (by its index among the range's data fields).
 */
public class PivotItem extends HitTarget
{
	/**
	 * Serves both as the cache field index and as the range field index, since the range keeps one
	 * field per cache field in cache order.
	 */
	private final int m_cacheIndex;
	private PivotFunctions.EFunctionType m_function = PivotFunctions.EFunctionType.eSum;
	private int m_calculation, m_baseItem;
	private RangeField m_baseField;

	PivotItem(PivotRange range, int cacheIndex)
	{
		super(range);
		m_cacheIndex = cacheIndex;
		setDeleteNoCheck(true);
	}

	public CacheField getCacheField()
	{
		return getPivot().getCache().getField(m_cacheIndex);
	}

	// a data field holds no items: it is valid while its cache field is, and the table's next
	// layout shows it
	@Override
	protected void refresh()
	{
		getPivot().layoutChanged();
	}

	@Override
	void prepare()
	{
		getPivot().layoutChanged();
	}

	@Override
	void finish()
	{
		getPivot().layoutChanged();
	}

	@Override
	boolean isValid()
	{
		// Turns invalid when the cache ends up with this many fields or fewer, for example after a
		// refresh.
		return m_cacheIndex < getPivot().getCache().getFieldCount();
	}

	@Override
	protected void initialize(PivotRange p)
	{
		getPivot().layoutChanged();
	}

	/** The name shown, the default one while none is set. */
	@Override
	public TextBuffer getName()
	{
		TextBuffer n = super.getName();
		// The default is built on each call, so it follows a change of function or source name
		// until a name is set.
		return n != null ? n : new TextBuffer(m_function.getCaption() + " of " + getCacheField().getName());
	}

	/** The name shown for the data field; with defaultName also when none was given. */
	public TextBuffer getDisplayName(boolean defaultName)
	{
		// Null when no name was set and defaultName is false.
		return defaultName || hasName() ? getName() : null;
	}

	/** The name of the data field, the default one too when defaultName. */
	public TextBuffer getFieldName(boolean defaultName)
	{
		return getDisplayName(defaultName);
	}

	public boolean hasName()
	{
		// Reads the superclass name so that the built default does not count as a set name.
		return super.getName() != null;
	}

	@Override
	protected TextBuffer getSourceName()
	{
		return new TextBuffer(getCacheField().getName());
	}

	/** The field of the range it summarizes. */
	public RangeField getField()
	{
		return getPivot().getField(m_cacheIndex);
	}

	public PivotFunctions.EFunctionType getFunction()
	{
		return m_function;
	}

	public void setFunction(PivotFunctions.EFunctionType function)
	{
		m_function = function;
		getPivot().layoutChanged();
	}

	/** The function given by its value (0 Sum .. 10 Varp). */
	public void setSummaryItem(int function)
	{
		// A value outside 0..10 throws from fromValue and leaves the function unchanged.
		setFunction(PivotFunctions.EFunctionType.fromValue(function));
	}

	/** The value of the function (0 Sum .. 10 Varp). */
	public int getFunctionIndex()
	{
		return m_function.getValue();
	}

	/** How the values are shown: a DataFieldSettings.ECalculationType value (0 normal .. 8 index). */
	public int getCalculationIndex()
	{
		return m_calculation;
	}

	public void setCalculationType(int type)
	{
		// The type is not range-checked.
		m_calculation = type;
		getPivot().layoutChanged();
	}

	/** The field the values are shown against (difference from, percent of, running total in). */
	public RangeField getBaseField()
	{
		return m_baseField;
	}

	public void setBaseField(RangeField f)
	{
		// Unlike setFunction and setCalculationType, this and setBaseItemIndex do not mark the
		// layout changed.
		m_baseField = f;
	}

	/** The cache index of the base item, or -1 for the previous item, -2 for the next one. */
	public int getBaseItemIndex()
	{
		return m_baseItem;
	}

	public void setBaseItemIndex(int i)
	{
		m_baseItem = i;
	}

	public PivotItemData getBaseItem()
	{
		// Previous (-1) and next (-2) name no fixed item, so they give null. Otherwise the index
		// is read as a cache item index.
		return m_baseField == null || m_baseItem < 0 ? null : m_baseField.getItemData(m_baseItem);
	}

	public void setBaseItem(PivotItemData item)
	{
		// Null stores 0, the first item, not previous or next.
		m_baseItem = item == null ? 0 : item.getIndex();
	}

	@Override
	protected DataFieldSettings getDataFieldSettings2()
	{
		PivotDataField s = new PivotDataField(getGroup());
		s.loadFrom(this);
		return s;
	}

	@Override
	protected void setDataFieldSettings(DataFieldSettings raw) throws CellException
	{
		((PivotDataField) raw).saveTo(this);
		getPivot().layoutChanged();
	}

	/** The settings of the data pseudo-field: its name and which data fields it shows. */
	@Override
	protected SummaryFieldSettings getSummaryFieldSettings2()
	{
		SummaryFieldSettingsImpl s = new SummaryFieldSettingsImpl(getGroup());
		s.loadFromDataField(getPivot().getSummaryArea());
		return s;
	}

	/** The pseudo-field's name may not be one of a field or data field. */
	@Override
	protected void checkSummarySettings(SummaryFieldSettings ws) throws CellException
	{
		// The check ignores case and covers both range fields and data fields.
		if (getPivot().findField(new TextBuffer(((SummaryFieldSettingsImpl) ws).getName())) != null)
			throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
	}

	@Override
	protected void setSummaryFieldSettings2(SummaryFieldSettings ws) throws CellException
	{
		((SummaryFieldSettingsImpl) ws).applyToDataField(getPivot().getSummaryArea());
		getPivot().layoutChanged();
	}

	@Override
	protected boolean isSummary()
	{
		return true;
	}

	@Override
	protected boolean isDataField2()
	{
		return true;
	}

	/** A data field has no items. */
	@Override
	protected int getItemCount2()
	{
		// With no items, indexOf finds none.
		return 0;
	}

	@Override
	protected int indexOf(FieldFilter item)
	{
		return -1;
	}

	@Override
	protected boolean allowsRowArea()
	{
		return false;
	}

	@Override
	protected boolean allowsColumnArea()
	{
		return false;
	}

	@Override
	protected boolean allowsPageArea()
	{
		return false;
	}

	@Override
	protected boolean allowsDataArea()
	{
		return true;
	}

	/** Hiding a data field removes it from the range. */
	@Override
	protected void hide2() throws CellException
	{
		getPivot().removeDataField(this);
	}

	/** A list of data fields (of a settings object). */
	public static class Array extends HitTarget.Array
	{
		@Override
		public PivotItem getItem(int i)
		{
			return (PivotItem) super.getItem(i);
		}
	}
}
