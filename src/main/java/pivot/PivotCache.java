package pivot;

import java.util.ArrayList;
import java.util.List;

import R.Area;
import R.Cell;
import R.Sheet;
import R.Workbook;
import com.mirafen.CellException;
import core.CacheProducer;
import core.ConsolidationRange;
import text.collation.CellValue;
import text.collation.SharedObject;
import text.collation.ValueFormat;

/**
 * The snapshot of a pivot table's source: one cache field for each column of the list, one record
 * for each row below the header row. The producer fills it on refresh.
 */
public class PivotCache extends SharedObject
{
	/** Told when the cache has been read again. */
	public interface Listener
	{
		void cacheRefreshed(PivotCache cache) throws CellException;
	}

	private final Workbook m_book;
	private CacheProducer m_producer;
	private final List<CacheField> m_fields = new ArrayList<>();
	private final List<Listener> m_listeners = new ArrayList<>();
	private int m_nRecords;
	private boolean m_bRead;
	/** The pivot ranges that use the cache. */
	private final List<PivotRange> m_users = new ArrayList<>();

	/** An empty cache of a book, filled when a producer is given. */
	public PivotCache(Workbook book)
	{
		this(book, null);
	}

	public PivotCache(Workbook book, CacheProducer producer)
	{
		m_book = book;
		m_producer = producer;
	}

	public Workbook getBook()
	{
		return m_book;
	}

	public CacheProducer getProducer()
	{
		return m_producer;
	}

	public void setProducer(CacheProducer producer)
	{
		m_producer = producer;
		// A new producer makes the records stale, so the next ensureRead reads again.
		m_bRead = false;
	}

	public PivotSource.EType getSourceType()
	{
		// Any producer other than a ConsolidationRange, including none, counts as external data.
		return m_producer instanceof ConsolidationRange ? PivotSource.EType.eList : PivotSource.EType.eSXExternalData;
	}

	public void addListener(Listener l)
	{
		// A listener is held once, however often it is added.
		if (!m_listeners.contains(l))
			m_listeners.add(l);
		// A PivotRange listener is also recorded as a user, which isInUse checks.
		if (l instanceof PivotRange && !m_users.contains(l))
			m_users.add((PivotRange) l);
	}

	void removeUser(PivotRange pr)
	{
		m_users.remove(pr);
		// Drops the listener entry too, so a removed range is no longer told of refreshes.
		m_listeners.remove(pr);
	}

	/** True while a live pivot range uses the cache. */
	public boolean isInUse()
	{
		// A cache with no users, or only invalid ranges as users, counts as not in use.
		for (PivotRange pr : m_users)
			if (!pr.isRangeInvalid())
				return true;
		return false;
	}

	/** Reads the source again when the cache has one. */
	public void update()
	{
		try
		{
			// Without a producer nothing is read and nothing is thrown, unlike refresh.
			if (m_producer != null)
				refresh();
		}
		catch (CellException e)
		{
			// the cache keeps what it had; the ranges show it until the source is mended
		}
	}

	/** Lets the records go: the cache is dropped from its book. */
	public void discard()
	{
		m_fields.clear();
		m_nRecords = 0;
		m_bRead = false;
		// With the producer gone, update does nothing and refresh throws until a new producer is
		// set.
		m_producer = null;
	}

	public void visitAllFormulas(boolean expressions, boolean nameDefinitions, boolean unresolved, boolean disabled,
		short locationFilter) throws InterruptedException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	/** Reads the source again and tells the listeners. */
	public void refresh() throws CellException
	{
		if (m_producer == null)
			throw new PivotException(PivotException.eInvalidSourceReference);
		m_producer.refresh(this);
		// Set only after the producer succeeds, so a failed read is tried again by ensureRead.
		m_bRead = true;
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (Listener l : new ArrayList<>(m_listeners))
			l.cacheRefreshed(this);
	}

	/** Reads once, when the cache holds nothing yet. */
	void ensureRead() throws CellException
	{
		if (!m_bRead)
			refresh();
	}

	/**
	 * Reads a list: the header row names the fields, each must be non-blank, and at least one
	 * record must follow (PivotException eInvalidSourceReference otherwise). A field read again
	 * under its name at its place keeps its grouping and calculated items, and the fields of its
	 * coarser date parts follow.
	 */
	public void readFrom(Sheet sheet, Area area) throws CellException
	{
		// Row1 is the header, so rows counts records only: Row1 4 and Row2 10 give 6 records.
		int rows = area.getRow2() - area.getRow1();
		if (rows < 1)
			throw new PivotException(PivotException.eInvalidSourceReference);
		sheet.getBook().checkRecalc();
		List<CacheField> fields = new ArrayList<>();
		for (int c = area.getCol1(); c <= area.getCol2(); c++)
		{
			Object head = valueAt(sheet, area.getRow1(), c);
			// A blank header refuses the whole list; m_fields is replaced only at the end, so the
			// old fields remain.
			if (head == null || head.toString().trim().isEmpty())
				throw new PivotException(PivotException.eInvalidSourceReference);
			Object[] values = new Object[rows];
			int numbers = 0, dates = 0;
			ValueFormat format = null;
			// Only Double values count as numbers; logical cells arrive as Boolean and text as
			// String.
			for (int r = 0; r < rows; r++)
				if ((values[r] = valueAt(sheet, area.getRow1() + 1 + r, c)) instanceof Double)
				{
					numbers++;
					ValueFormat vf = dateFormat(sheet, area.getRow1() + 1 + r, c);
					dates += vf != null ? 1 : 0;
					// The first date format found in the column becomes the field's format.
					format = format != null ? format : vf;
				}
			int i = fields.size();
			// An old field is reused only at the same place under the same name, so its grouping
			// and calculated items survive.
			CacheField f = i < m_fields.size() && m_fields.get(i).getName().equals(CacheItem.format(head)) ? m_fields.get(i)
				: new CacheField(CacheItem.format(head), values, i);
			f.m_cache = this;
			// Dates only when every number has a date format: 5 numbers with 4 dated make a plain
			// numeric field; a column with no numbers is never dates.
			f.m_bDates = numbers > 0 && dates == numbers;
			f.m_dateFormat = f.m_bDates ? format : null;
			f.setValues(values);
			fields.add(f);
		}
		// Level fields made by addLevel right after the read fields are carried over; the first
		// field that is not a level ends the copy.
		while (fields.size() < m_fields.size() && m_fields.get(fields.size()).m_levelOf != null)
			fields.add(m_fields.get(fields.size()));
		m_fields.clear();
		m_fields.addAll(fields);
		m_nRecords = rows;
	}

	/** Adds a field for a coarser part of a grouped field's dates, named as a second field of its name. */
	CacheField addLevel(String name, Object[] values)
	{
		// Starts at 2: with Date2 present in any letter case, the new field is Date3.
		int k = 2;
		for (int i = 0; i < m_fields.size(); i++)
			if (m_fields.get(i).getName().equalsIgnoreCase(name + k))
			{
				k++;
				// The scan restarts from the first field after each hit, since an earlier field
				// may hold the next name.
				i = -1;
			}
		// The new field's index is its place at the end of the list.
		CacheField f = new CacheField(name + k, values, m_fields.size());
		f.m_cache = this;
		f.m_bDates = true;
		f.m_levelOf = name;
		m_fields.add(f);
		return f;
	}

	// the format of a number shown in a date format (with or without a time), else null
	private static ValueFormat dateFormat(Sheet sheet, int row, int col)
	{
		ValueFormat vf = sheet.getValueFormat(row, col);
		return vf.getType() == 6 || vf.getType() == 8 ? vf : null;
	}

	private static Object valueAt(Sheet sheet, int row, int col)
	{
		Cell cell = sheet.getCell(row, col);
		// A missing cell or value reads as empty, just as empty text does below.
		if (cell == null || cell.getValue() == null)
			return null;
		CellValue v = cell.getValue();
		switch (v.getType())
		{
		case CellValue.eNumber:
			return v.getNumber();
		case CellValue.eLogical:
			// Logical cells become Boolean, so they are never counted as numbers or dates.
			return v.getNumber() != 0;
		case CellValue.eEmpty:
			return null;
		default:
			// Any other value type is taken as the text the sheet shows.
			String s = sheet.getFormattedText(row, col);
			return s.isEmpty() ? null : s;
		}
	}

	public int getFieldCount()
	{
		return m_fields.size();
	}

	public CacheField getField(int i)
	{
		return m_fields.get(i);
	}

	public CacheField getCacheField(int i)
	{
		return getField(i);
	}

	/** The number of calculated items (items whose values come from a formula) of all fields. */
	public int getCalculatedItemCount()
	{
		int n = 0;
		for (CacheField f : m_fields)
			n += f.getCalcItemCount();
		return n;
	}

	/** The calculated item i, counting the fields' calculated items in field order. */
	public CacheItem getCalculatedItem(int i)
	{
		for (CacheField f : m_fields)
		{
			// Fields with 2, 0 and 3 calculated items: i = 4 passes 2, then 0, and gives item 2 of
			// the third field.
			if (i < f.getCalcItemCount())
				return f.getCalcItem(i);
			i -= f.getCalcItemCount();
		}
		// Reached when the index is at or past the total count of calculated items.
		throw new IndexOutOfBoundsException();
	}

	public int getRecordCount()
	{
		return m_nRecords;
	}

	/** The parsed formula of a calculated item: the field and item names it uses. */
	public static class Item
	{
		final List<ItemNameToken> m_names = new ArrayList<>();

		public int getNameCount()
		{
			return m_names.size();
		}

		public ItemNameToken getName(int i)
		{
			return m_names.get(i);
		}
	}
}
