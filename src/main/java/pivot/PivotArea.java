package pivot;

import java.util.ArrayList;
import java.util.List;

import book.FieldLabels;
import book.InvalidAreaException;
import text.collation.InvalidIndexException;
import text.collation.TextBuffer;

import com.mirafen.CellException;

import R.AreaRegion;

/**
 * One area of a pivot range and its fields in order: page (0), row (1), column (2) or data (3).
 */
public class PivotArea
{
	/**
	 * These values index s_dropKeys and match Orientation.EArea, so they must stay 0 to 3 in this
	 * order.
	 */
	public static final int ePage = 0, eRow = 1, eColumn = 2, eData = 3;

	private final PivotRange m_range;
	private final int m_type;
	private final List<HitTarget> m_fields = new ArrayList<>();
	private Api m_api;

	PivotArea(PivotRange range, int type)
	{
		m_range = range;
		m_type = type;
	}

	private final AreaRegion m_selection = new AreaRegion(), m_excluded = new AreaRegion();

	/** The cells of the area in the last layout (labels of the field areas, values of the data area). */
	public AreaRegion getSelectionArea()
	{
		return m_selection;
	}

	/** The cells of the area that a double click does not reach (the values of calculated items). */
	public AreaRegion getExcludedRegion()
	{
		return m_excluded;
	}

	public int getType()
	{
		return m_type;
	}

	public int getItemCount()
	{
		return m_fields.size();
	}

	public int getSize()
	{
		return m_fields.size();
	}

	public HitTarget getField(int i)
	{
		return m_fields.get(i);
	}

	/** The name of the data area's pseudo-field (its fields are its items), "Data" until one is given. */
	private TextBuffer m_name;

	public TextBuffer getName()
	{
		// The default is built on each call; a name that was set is returned as stored.
		return m_name != null ? m_name : new TextBuffer("Data");
	}

	public void setName(TextBuffer name)
	{
		m_name = new TextBuffer(name);
	}

	/** The range of the area. */
	public PivotRange getOwner()
	{
		return m_range;
	}

	/** Hides a data field of the data area: it leaves the range. */
	public void hideItem(PivotItem item)
	{
		m_range.removeDataField(item);
	}

	/** The field at a position of the area (as getField). */
	public HitTarget getItem(int i)
	{
		return getField(i);
	}

	public int indexOf(Object field)
	{
		return m_fields.indexOf(field);
	}

	/** The place of the innermost field (the last one), -1 when empty. */
	public int getInnerPosition()
	{
		// Fields run outer to inner, so the last is innermost; an empty area gives -1.
		return m_fields.size() - 1;
	}

	void add(HitTarget field, int position)
	{
		// Removing first keeps a field from appearing twice; adding a field already present moves
		// it.
		m_fields.remove(field);
		// The position is checked after the removal: with 3 fields left, -1 or 7 puts the field at
		// 3.
		m_fields.add(position < 0 || position > m_fields.size() ? m_fields.size() : position, field);
	}

	void remove(Object field)
	{
		m_fields.remove(field);
	}

	/**
	 * Puts a field of the area from at a position of this area (-1 or a position past the end:
	 * the end). A position counts the field itself, as HitTarget.setPosition passes it.
	 */
	void moveField(PivotArea from, HitTarget field, int index)
	{
		int old = from.m_fields.indexOf(field);
		from.m_fields.remove(field);
		// Within one area the removal shifts later places down: in A B C D, moving B (at 1) to 3
		// gives A C B D.
		if (from == this && old >= 0 && index > old)
			index--;
		add(field, index);
	}

	/** Takes the field out: a data field leaves the range, any other field is hidden. */
	void removeField(HitTarget field) throws CellException
	{
		// Data fields are PivotItems that leave the range; any other field must be a RangeField
		// whose area is cleared.
		if (field instanceof PivotItem)
			m_range.removeDataField((PivotItem) field);
		else
			((RangeField) field).setArea(null, -1);
	}

	public PivotAreaApi getAPI()
	{
		// Built on first use and then kept, so an area always hands out the same API object.
		if (m_api == null)
			m_api = new Api();
		return m_api;
	}

	public static PivotArea fromAPI(PivotAreaApi api)
	{
		// Only an Api made by getAPI may be passed; any other PivotAreaApi fails the cast.
		return ((Api) api).area();
	}

	/**
	 * Indexed by the area type, so the entries follow the order ePage, eRow, eColumn, eData.
	 */
	private static final int[] s_dropKeys = { 67, 65, 66, 68 };

	/** The area as the public API sees it: a drop zone of fields. */
	private class Api implements PivotAreaApi
	{
		PivotArea area()
		{
			return PivotArea.this;
		}

		public PivotField getField(int ndx) throws InvalidIndexException
		{
			if (ndx < 0 || ndx >= m_fields.size())
				throw new InvalidIndexException();
			return m_fields.get(ndx).getFieldAPI();
		}

		public int getFieldCount()
		{
			return m_fields.size();
		}

		/** Moves a row, column or page field here (at the end); in the data area it adds a data field summarizing it. */
		public void addField(PivotField field) throws CellException
		{
			// Taken before the try, so the finally only releases a lock that was actually taken.
			getLock();
			try
			{
				HitTarget f = HitTarget.fromAPI(field);
				// All checks come before the undo block opens, so a refused field leaves no undo
				// step.
				if (m_range.isRangeInvalid())
					throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
				if (!(f instanceof RangeField) || f.isDeleted() || !field.canAddToArea(this))
					throw new InvalidAreaException(InvalidAreaException.eCannotMoveDataToPage);
				// The data area may take the same field more than once, as each add makes a
				// separate data field.
				if (m_type != eData && m_fields.contains(f))
					throw new DuplicateFieldException(DuplicateFieldException.eFieldUsedMultipleTimes);
				UndoBlock b = UndoBlock.begin(m_range, m_range.getBook());
				if (m_type == eData)
					m_range.addDataField((RangeField) f);
				else
					((RangeField) f).setArea(PivotArea.this, -1);
				m_range.layoutChanged();
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		public FieldLabels getFieldLabels()
		{
			// The area type picks the label resource through s_dropKeys.
			return new FieldLabels(PivotResources.getResources(m_range.getCollationSpec()).getResourceData(0x40000000 | s_dropKeys[m_type]));
		}

		public void getLock()
		{
			m_range.lock();
		}

		public void releaseLock()
		{
			m_range.unlock();
		}
	}
}
