package pivot;

import text.collation.CollationSpec;
import text.collation.LocaleInfo;
import text.collation.TextBuffer;

import com.mirafen.CellException;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a row, column or page field: one item of its cache field, with the name the user
 * gave it, its place in the field's order and whether it is shown.
 */
public class PivotItemData implements FieldFilter
{
	private final RangeField m_field;
	private final int m_index;
	private TextBuffer m_name;
	private boolean m_bHit;
	private ItemApi m_api;

	PivotItemData(RangeField field, int index)
	{
		m_field = field;
		m_index = index;
	}

	/** The index of the item in its cache field. */
	public int getIndex()
	{
		return m_index;
	}

	public RangeField getField()
	{
		return m_field;
	}

	public void checkName(TextBuffer name) throws DuplicateNameException
	{
		// Case is ignored and the item's own index is skipped, so renaming an item to itself in
		// another case passes.
		for (int i = 0; i < m_field.getTotalItemCount(); i++)
			if (i != m_index && m_field.getItemData(i).getName().toString().equalsIgnoreCase(name.toString()))
				throw new DuplicateNameException(DuplicateNameException.eDuplicateItemName);
	}

	public TextBuffer getName()
	{
		// Without its own name, a fresh buffer of the cache item's name is returned.
		return m_name != null ? m_name : getSourceName();
	}

	/** A calculated item is renamed in its cache field, where it is kept. */
	public void setName(TextBuffer name)
	{
		// A calculated item keeps its name on the cache item, and m_name is left as it was.
		if (isCalculated())
			getCacheItem().setName(name.toString());
		else
			m_name = new TextBuffer(name);
		m_field.getPivot().layoutChanged();
	}

	/** The item of the cache field (its calculated items follow its items). */
	public CacheItem getCacheItem()
	{
		CacheField f = m_field.getCacheField();
		// Calculated items come after the source items. With 5 items, index 6 is calculated item
		// 1.
		return isCalculated() ? f.getCalcItem(m_index - f.getItemCount()) : f.getItem(m_index);
	}

	public TextBuffer getSourceName()
	{
		return new TextBuffer(getCacheItem().getName());
	}

	public boolean isCalculated()
	{
		// Any index at or past the cache field's item count counts as calculated.
		return m_index >= m_field.getCacheField().getItemCount();
	}

	public boolean isHit()
	{
		return m_bHit;
	}

	public void setHit()
	{
		m_bHit = true;
	}

	public void clearHit()
	{
		m_bHit = false;
	}

	public boolean isNullItem()
	{
		return false;
	}

	public boolean isSummary()
	{
		return false;
	}

	public boolean isShowingDetail()
	{
		return m_field.isShowingDetail(m_index);
	}

	public void setShowDetail(boolean show)
	{
		m_field.setShowDetail(m_index, show);
	}

	public boolean isHidden()
	{
		return !isVisible();
	}

	public void setHidden(boolean hidden)
	{
		setVisibility(!hidden);
	}

	public boolean isVisible()
	{
		return m_field.isItemVisible(m_index);
	}

	public void setVisibility(boolean visible)
	{
		m_field.setItemVisible(m_index, visible);
	}

	/** The formula of a calculated item as given; an item of the source has none. */
	public String getFormula(LocaleInfo li)
	{
		return isCalculated() ? ((PivotFormulaParser.Formula) getCacheItem().getFormulaData()).getText() : null;
	}

	public void setFormula(String text, LocaleInfo format) throws PivotFormulaException
	{
		// Only calculated items take a formula. A parse error throws before the item changes.
		if (!isCalculated())
			throw new PivotFormulaException(PivotFormulaException.eFieldNotCalcItem);
		getCacheItem().setFormulaData(m_field.getPivot().parseCalcItem(m_field.getCacheField(), text));
		m_field.getPivot().layoutChanged();
	}

	public CollationSpec getGroup()
	{
		return m_field.getGroup();
	}

	public int getPosition()
	{
		return m_field.rankOf(m_index);
	}

	public void setPosition(int position) throws CellException
	{
		m_field.moveItem(m_index, position);
	}

	public PivotFieldItem getItemAPI()
	{
		// One API object per item, made on first use.
		if (m_api == null)
			m_api = new ItemApi();
		return m_api;
	}

	/** The item of an item API; null (no item) for null. */
	public static PivotItemData fromAPI(PivotFieldItem api)
	{
		// Throws ClassCastException for an API that getItemAPI did not make.
		return api == null ? null : (PivotItemData) ((ItemApi) api).getItem();
	}

	public static PivotFieldItem[] toItemAPIs(FieldFilter.Array items)
	{
		PivotFieldItem[] a = new PivotFieldItem[items.getSize()];
		for (int i = 0; i < a.length; i++)
			a[i] = items.getItem2(i).getItemAPI();
		return a;
	}

	private class ItemApi extends FieldFilter.API
	{
		protected CollationSpec getGroup()
		{
			return PivotItemData.this.getGroup();
		}

		protected FieldFilter getItem()
		{
			return PivotItemData.this;
		}

		protected PivotRange getPivotRange()
		{
			return m_field.getPivot();
		}
	}

	/** A list of items (of a settings object). */
	public static class Array
	{
		private final List<PivotItemData> m_items = new ArrayList<>();

		public int getSize()
		{
			return m_items.size();
		}

		public PivotItemData getItem(int i)
		{
			return m_items.get(i);
		}

		public void add(PivotItemData item)
		{
			m_items.add(item);
		}

		public void clear()
		{
			m_items.clear();
		}

		public void clearContents()
		{
			clear();
		}
	}
}
