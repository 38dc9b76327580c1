package pivot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;

import R.Area;
import R.CopyContext;
import R.RangeAnchor;
import R.RangeRef2;
import R.Sheet;
import R.Workbook;
import com.mirafen.CellException;
import core.ConsolidationRange;
import text.collation.CollationSpec;
import text.collation.StringComparator;
import text.collation.TextBuffer;
import text.collation.ValueEntry;
import text.collation.ValueFormat;

import book.RangeBounds;

/**
 * A pivot table on a sheet: its cache, its fields in the page, row, column and data areas, and the
 * cells it writes from its location down (classic layout: row labels on the left, one column for
 * each column item, subtotals of outer row fields, grand totals).
 */
public class PivotRange implements PivotCache.Listener
{
	/**
	 * The leading space matters because this is appended to an item name, as in "East Total".
	 */
	private static final String s_grandTotal = "Grand Total", s_total = " Total";

	private final Workbook m_book;
	private final Sheet m_sheet;
	/** The cells of the table; m_place lists them on the sheet, so that they follow range edits. */
	private final RangeBounds m_bounds = new RangeBounds()
	{
		public void set(int row1, int col1, int row2, int col2)
		{
			super.set(row1, col1, row2, col2);
			// Null while the constructor has not yet assigned m_place.
			if (m_place != null)
				m_place.set(row1, col1, row2, col2);
		}
	};
	private final RangeAnchor m_place;
	private PivotCache m_cache;
	private String m_name = "PivotTable1";
	/**
	 * Indexed by the PivotArea type constants. All four are null until init.
	 */
	private final PivotArea[] m_areas = new PivotArea[4];
	/**
	 * One field per cache field, at the same index. syncFields only ever adds to it.
	 */
	private final List<RangeField> m_fields = new ArrayList<>();
	private boolean m_bDisplayErrorString, m_bDisplayNullString = true, m_bDrillDown = true, m_bPreserveFormatting = true,
		m_bSubtotalHiddenPageItems, m_bAcrossPageLayout, m_bAutoFormat = true, m_bMergedLabels, m_bAlwaysDisplayItems = true;
	private TextBuffer m_errorString, m_nullString;
	private int m_nPageWrapCount;
	private final PrintOptions m_printOptions = new PrintOptions();
	private API m_api;
	private boolean m_bRowGrand = true, m_bColumnGrand = true, m_bDead, m_bAutoFit = true;
	/** The columns of row labels in the last layout. */
	private int m_nLabelCols = 1;
	/** The rows of page fields (and the empty row under them) above the table in the last layout. */
	private int m_nPageRows;

	public PivotRange(Workbook book, Sheet sheet)
	{
		m_book = book;
		m_sheet = sheet;
		// When sheet edits move the anchor, the bounds follow. Setting them then writes the same
		// values back to the anchor.
		m_place = RangeAnchor.on(sheet, m_bounds, RangeAnchor.ePivotTable, new Consumer<RangeAnchor>()
		{
			public void accept(RangeAnchor a)
			{
				m_bounds.set(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
			}
		});
	}

	public Workbook getBook()
	{
		return m_book;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	/** Makes the areas (a copy has them already). */
	public void init()
	{
		// The areas are made together, so slot 0 stands for all four.
		if (m_areas[0] == null)
			for (int i = 0; i < m_areas.length; i++)
			m_areas[i] = new PivotArea(this, i);
	}

	/** The printing settings of the table. */
	public static class PrintOptions
	{
		private boolean m_bPrintedTitles, m_bRepeatLabels = true;

		public boolean wantPrintedTitles()
		{
			return m_bPrintedTitles;
		}

		public void setWantPrintedTitles(boolean b)
		{
			m_bPrintedTitles = b;
		}

		public boolean repeatLabelsWhenPrinting()
		{
			return m_bRepeatLabels;
		}

		public void setRepeatLabelsWhenPrinting(boolean b)
		{
			m_bRepeatLabels = b;
		}
	}

	public PrintOptions getPrintOptions()
	{
		return m_printOptions;
	}

	private class API implements PivotRangeApi
	{
		PivotRange range()
		{
			return PivotRange.this;
		}

		public String getName()
		{
			return m_name;
		}
	}

	public PivotRangeApi getAPI()
	{
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	public static PivotRange fromAPI(PivotRangeApi api)
	{
		// Throws ClassCastException for an API not made by getAPI.
		return ((API) api).range();
	}

	public PivotBook getPivotBook()
	{
		return m_book.getPivotGroupImpl();
	}

	/**
	 * Takes the settings, the cache (when both are in one book) and the placing of the fields of
	 * src; the areas must exist (init).
	 */
	public void copy(PivotRange src, CopyContext context) throws CellException
	{
		if (m_areas[0] == null)
			init();
		m_name = src.m_name;
		m_bRowGrand = src.m_bRowGrand;
		m_bColumnGrand = src.m_bColumnGrand;
		m_bAutoFit = src.m_bAutoFit;
		m_bDisplayErrorString = src.m_bDisplayErrorString;
		m_bDisplayNullString = src.m_bDisplayNullString;
		m_errorString = src.m_errorString;
		m_nullString = src.m_nullString;
		m_nPageWrapCount = src.m_nPageWrapCount;
		// Bounds and settings are copied even when src has no cache, in which case nothing else is
		// copied.
		m_bounds.set(src.m_bounds.getRow1(), src.m_bounds.getCol1(), src.m_bounds.getRow2(), src.m_bounds.getCol2());
		m_nPageRows = src.m_nPageRows;
		if (src.m_cache == null)
			return;
		// A cache from another book is copied into this book first.
		setCache(src.m_cache.getBook() == m_book ? src.m_cache : getPivotBook().makeCopy(src.getPivotBook(), src.m_cache));
		// Page, row and column areas are the types below eData. Appending with -1 keeps src's
		// order in each area.
		for (int t = 0; t < PivotArea.eData; t++)
			for (int i = 0; i < src.m_areas[t].getItemCount(); i++)
			{
				RangeField f = (RangeField) src.m_areas[t].getField(i);
				// The same index works in both lists because each range keeps its fields in cache
				// order.
				RangeField mine = m_fields.get(src.m_fields.indexOf(f));
				mine.setArea(m_areas[t], -1);
				mine.setPageItem(f.getPageItemIndex());
				mine.setSubtotals(f.hasSubtotals());
				// Only names that differ from the source name are copied, so a default keeps
				// following the source.
				if (!f.getName().toString().equals(f.getSourceName().toString()))
					mine.setName(f.getName());
				// Only source items; calculated items are not copied here.
				for (int k = 0; k < f.getCacheField().getItemCount(); k++)
				{
					mine.setItemVisible(k, f.isItemVisible(k));
					if (!f.getItemData(k).getName().toString().equals(f.getItemData(k).getSourceName().toString()))
						mine.getItemData(k).setName(f.getItemData(k).getName());
				}
			}
		for (PivotItem d : src.getSummaryFields())
		{
			// addDataField may number the default name. A name set in src replaces it below.
			PivotItem mine = addDataField(m_fields.get(src.m_fields.indexOf(d.getField())), d.getFunction());
			mine.setCalculationType(d.getCalculationIndex());
			mine.setValueFormat(m_book.newValueFormat(d.getValueFormat()));
			mine.setBaseField(d.getBaseField() == null ? null : m_fields.get(src.m_fields.indexOf(d.getBaseField())));
			mine.setBaseItemIndex(d.getBaseItemIndex());
			if (d.hasName())
				mine.setName(d.getName());
		}
	}

	/** A copy of the range on the context's destination sheet. */
	public Object clone(CopyContext context) throws CellException
	{
		// Stays on this sheet when the context has no destination sheet.
		Sheet sheet = context.getDstSheet() != null ? context.getDstSheet() : m_sheet;
		PivotRange copy = new PivotRange(sheet.getBook(), sheet);
		copy.init();
		copy.copy(this, context);
		return copy;
	}

	/** Before the range goes on its sheet: its name must be free there. */
	public void prepareForInsert()
	{
		if (m_sheet.getPivotRangeImpl(new TextBuffer(m_name)) != null)
			m_name = m_sheet.getPivotRangeDefaultName(null).toString();
	}

	// ---- options

	public boolean displayErrorString()
	{
		return m_bDisplayErrorString;
	}

	public void setDisplayErrorString(boolean b)
	{
		m_bDisplayErrorString = b;
	}

	public boolean displayNullString()
	{
		return m_bDisplayNullString;
	}

	public void setDisplayNullString(boolean b)
	{
		m_bDisplayNullString = b;
	}

	/** The text shown instead of an error value, or null. */
	public TextBuffer getErrorString()
	{
		return m_errorString;
	}

	public void setErrorString(String s)
	{
		m_errorString = s == null ? null : new TextBuffer(s);
	}

	/** The text shown in an empty value cell, or null. */
	public TextBuffer getNullString()
	{
		return m_nullString;
	}

	public void setNullString(String s)
	{
		m_nullString = s == null ? null : new TextBuffer(s);
	}

	public int getPageWrapCount()
	{
		return m_nPageWrapCount;
	}

	/** The page fields in a column (or row) before the next one starts, 0 for one line. */
	public void setPageWrapCount(int n)
	{
		m_nPageWrapCount = n;
	}

	public boolean isDrillDownEnabled()
	{
		return m_bDrillDown;
	}

	public void setDrillDownEnabled(boolean b)
	{
		m_bDrillDown = b;
	}

	public boolean preserveFormatting()
	{
		return m_bPreserveFormatting;
	}

	public void setPreserveFormatting(boolean b)
	{
		m_bPreserveFormatting = b;
	}

	public boolean subtotalHiddenPageItems()
	{
		return m_bSubtotalHiddenPageItems;
	}

	public void setSubtotalHiddenPageItems(boolean b)
	{
		m_bSubtotalHiddenPageItems = b;
	}

	public boolean useAcrossPageLayout()
	{
		return m_bAcrossPageLayout;
	}

	public void setUseAcrossPageLayout(boolean b)
	{
		m_bAcrossPageLayout = b;
	}

	public boolean useAutoFormat()
	{
		return m_bAutoFormat;
	}

	public void setUseAutoFormat(boolean b)
	{
		m_bAutoFormat = b;
	}

	public boolean wantMergedLabels()
	{
		return m_bMergedLabels;
	}

	public void setWantMergedLabels(boolean b)
	{
		m_bMergedLabels = b;
	}

	public boolean alwaysDisplayItems()
	{
		return m_bAlwaysDisplayItems;
	}

	public void setAlwaysDisplayItems(boolean b)
	{
		m_bAlwaysDisplayItems = b;
	}

	public PivotArea getArea(int type)
	{
		return m_areas[type];
	}

	public PivotArea getPageArea()
	{
		return m_areas[PivotArea.ePage];
	}

	public PivotArea getRowArea()
	{
		return m_areas[PivotArea.eRow];
	}

	public PivotArea getColumnArea()
	{
		return m_areas[PivotArea.eColumn];
	}

	public PivotArea getSummaryArea()
	{
		return m_areas[PivotArea.eData];
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	/** The cells the table covers (after update), or its location. */
	public RangeBounds getBounds()
	{
		return m_bounds;
	}

	public void setBounds(int row1, int col1, int row2, int col2)
	{
		m_bounds.set(row1, col1, row2, col2);
		// Page rows are reset, so the next update starts the table header at row1 and puts page
		// fields above it.
		m_nPageRows = 0;
	}

	/** The cells of the table and its page rows, for setPlace. */
	int[] getPlace()
	{
		// Five ints: row1, col1, row2, col2, page rows.
		return new int[] { m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2(), m_nPageRows };
	}

	/** Puts the table back at a place of getPlace and lays it out there. */
	void setPlace(int[] place) throws CellException
	{
		m_bounds.set(place[0], place[1], place[2], place[3]);
		m_nPageRows = place[4];
		update();
	}

	public PivotCache getCache()
	{
		return m_cache;
	}

	/** Gives the range a cache: one field for each cache field, all hidden. */
	public void setCache(PivotCache cache) throws CellException
	{
		m_cache = cache;
		// As a listener, the range gets cacheRefreshed and adds fields for new cache fields.
		cache.addListener(this);
		// The cache is read first so that its field count is known to syncFields.
		cache.ensureRead();
		syncFields();
	}

	private void syncFields()
	{
		// Existing fields are kept; fields are never removed.
		for (int i = m_fields.size(); i < m_cache.getFieldCount(); i++)
			m_fields.add(new RangeField(this, i));
	}

	public void cacheRefreshed(PivotCache cache) throws CellException
	{
		// Before init, a refresh adds nothing.
		if (cache == m_cache && m_areas[0] != null)
			syncFields();
	}

	public int getFieldCount()
	{
		return m_fields.size();
	}

	public RangeField getField(int i)
	{
		return m_fields.get(i);
	}

	/** The field of the cache field named so (case ignored), or null. */
	public RangeField findField(String name)
	{
		// The first match wins.
		for (RangeField f : m_fields)
			if (f.getName().toString().equalsIgnoreCase(name))
				return f;
		return null;
	}

	/** The field of the cache field i (a field of the table's formulas). */
	public RangeField getRangeField(int i)
	{
		return getField(i);
	}

	public int getRangeFieldCount()
	{
		return getFieldCount();
	}

	/** The index of the field named so (case ignored), -1 for none. */
	public int findRangeField(TextBuffer name)
	{
		// Gives -1 because indexOf(null) finds nothing.
		return m_fields.indexOf(findField(name.toString()));
	}

	/** The data fields, to find one by name. */
	public HitTarget.Array getHitTargets()
	{
		HitTarget.Array a = new HitTarget.Array();
		for (PivotItem d : getSummaryFields())
			a.add(d);
		return a;
	}

	/**
	 * The value the cell of the items shows for data (the only data field when null), as
	 * GETPIVOTDATA reads a table; #REF! when the data field is not clear, a field is not on a row,
	 * column or page, an item of a row or column is hidden, or an outer row or column field of a
	 * named one is not named.
	 */
	public ValueEntry findBodyEntry(PivotItem data, HitTarget.Array fields, PivotItemData.Array items)
	{
		ValueEntry e = new ValueEntry();
		List<PivotItem> ds = getSummaryFields();
		// With no data field given, the call resolves only when exactly one exists.
		if (data == null && ds.size() == 1)
			data = ds.get(0);
		List<RangeField> rows = fieldsOf(getRowArea()), cols = fieldsOf(getColumnArea()), used = new ArrayList<>(rows);
		used.addAll(cols);
		if (data == null || m_cache == null)
		{
			e.setError(3);
			return e;
		}
		List<Integer> recs = visibleRecords(used, fieldsOf(getPageArea()));
		// the keys of the cell: the items of the row fields, then of the column fields, from the outer one in
		int[][] key = { new int[rows.size()], new int[cols.size()] };
		int[] len = new int[2];
		int named = 0;
		for (int k = 0; k < fields.getSize(); k++)
		{
			RangeField f = (RangeField) fields.getHitTarget(k);
			// A field not on the rows is taken as a column (axis 1), where at is -1 when it is not
			// a column field either. A page field then drops the records with another item.
			int item = items.getItem(k).getIndex(), axis = rows.contains(f) ? 0 : 1, at = (axis == 0 ? rows : cols).indexOf(f);
			if (at >= 0 && f.isItemVisible(item))
			{
				// Keys hold ranks in the field's order, as keyOf builds them, not cache indexes.
				key[axis][at] = f.rankOf(item);
				len[axis] = Math.max(len[axis], at + 1);
				named++;
			}
			else if (f.getArea2() != getPageArea())
			{
				e.setError(3);
				return e;
			}
			else
				for (int i = recs.size(); --i >= 0;)
					if (f.getCacheField().getItemIndex(recs.get(i)) != item)
						recs.remove(i);
		}
		// An outer level was skipped. With rows Region, City and only City named, len is 2 but
		// named is 1.
		if (named < len[0] + len[1])
		{
			e.setError(3);
			return e;
		}
		// A column key cut to the deepest named level. Null, when no column field is named, means
		// the column total.
		Object v = summarize(data, recs, rows, new Line(key[0], len[0], false), cols, len[1] == 0 ? null : Arrays.copyOf(key[1], len[1]));
		if (v instanceof Double)
			e.setValue((Double) v);
		else if (v instanceof Integer)
			e.setError(ValueEntry.s_codes.indexOf(v));
		else
			e.setError(3);
		return e;
	}

	/**
	 * The value the table shows for items written as GETPIVOTDATA names them, like
	 * "Region[East] 'Kind'[A]", or null when the text does not name items of the table.
	 */
	public ValueEntry getPivotData(String items)
	{
		PivotItemParser parser = new PivotItemParser(this);
		parser.setAllowItems(true);
		// Null when the text does not parse.
		return parser.parseItems(new TextBuffer(items)) ? parser.getBodyEntry() : null;
	}

	/**
	 * Adds a calculated item to a field: formula is read over the field's items (Field[Item],
	 * item names, Field[n] and #n for the n-th item).
	 */
	public CacheItem addCalculatedItem(RangeField field, String name, String formula) throws CellException
	{
		// The formula is parsed before the item is added, so a bad formula throws and adds
		// nothing.
		CacheItem item = field.getCacheField().addCalcItem(name, parseCalcItem(field.getCacheField(), formula));
		layoutChanged();
		return item;
	}

	/** The formula of a calculated item of a cache field, read over the field's items. */
	PivotFormulaParser.Formula parseCalcItem(CacheField field, String formula) throws PivotFormulaException
	{
		PivotFormulaParser parser = new PivotFormulaParser(m_cache, true);
		parser.setCurrentField(field);
		return parser.parseFormula(formula);
	}

	// the formula of the calculated item at j of the row key (else of the column key): an item it
	// names gives the total of the cell with that item in its place; #REF! when one has left the source
	// or no item has the number it names
	private Object calcValue(PivotItem d, List<Integer> recs, List<RangeField> rows, Line row,
		List<RangeField> cols, int[] colKey, boolean inRows, int j)
	{
		RangeField field = (inRows ? rows : cols).get(j);
		// Calculated item i is keyed as -1 - i: key -1 is item 0 and -2 is item 1.
		CacheItem calc = field.getCacheField().getCalcItem(-1 - (inRows ? row.m_key : colKey)[j]);
		PivotFormulaParser.Formula f = (PivotFormulaParser.Formula) calc.getFormulaData();
		for (PivotFormulaToken token : f.getReferences())
			if (token.isNumbered() ? token.getOffset() < 0 || token.getOffset() >= field.getCacheField().getItemCount()
				: token.getCacheItem().getLegacyNewIndex() < 0)
				return PivotFunctions.eRef;
		double v = f.evaluate(new ToDoubleFunction<PivotFormulaToken>()
		{
			public double applyAsDouble(PivotFormulaToken token)
			{
				int item = token.isNumbered() ? token.getOffset() : token.getCacheItem().getLegacyNewIndex();
				// A reference to another calculated item counts as no value. Errors and empty
				// totals count as 0.
				Object t = item >= field.getCacheField().getItemCount() ? null
					: totalAt(d, recs, rows, row, cols, colKey, inRows, j, field.rankOf(item));
				return t instanceof Double ? (Double) t : 0;
			}
		});
		// Infinity, as from dividing by zero, gives #DIV/0!. NaN gives #NUM!.
		return Double.isInfinite(v) ? (Object) PivotFunctions.eDivZero : Double.isNaN(v) ? (Object) PivotFunctions.eNum : (Object) v;
	}

	// the total of the cell with the item at rank in place j of the row key (else of the column key)
	private Object totalAt(PivotItem d, List<Integer> recs, List<RangeField> rows, Line row,
		List<RangeField> cols, int[] colKey, boolean inRows, int j, int rank)
	{
		// Cloned so the caller's key is not changed.
		int[] key = (inRows ? row.m_key : colKey).clone();
		key[j] = rank;
		return inRows ? total(d, recs, rows, new Line(key, row.m_len, false), cols, colKey) : total(d, recs, rows, row, cols, key);
	}

	/** The field or data field named so (case ignored), or null. */
	public HitTarget findField(TextBuffer name)
	{
		// Range fields are searched first, so a field wins over a data field of the same name.
		HitTarget f = findField(name.toString());
		if (f != null)
			return f;
		for (PivotItem d : getSummaryFields())
			if (d.getName().toString().equalsIgnoreCase(name.toString()))
				return d;
		return null;
	}

	/** The data area, whose fields are the items of the data pseudo-field. */
	public PivotArea getDataFields()
	{
		return getSummaryArea();
	}

	/** Compares names as the book's group orders them. */
	public StringComparator getCollator()
	{
		return getCollationSpec().getStringComparator();
	}

	/** The data fields in the order of the data area. */
	public List<PivotItem> getSummaryFields()
	{
		List<PivotItem> list = new ArrayList<>();
		for (int i = 0; i < getSummaryArea().getItemCount(); i++)
			list.add((PivotItem) getSummaryArea().getField(i));
		return list;
	}

	public CollationSpec getCollationSpec()
	{
		return m_book.getGroup();
	}

	/** Takes the book's lock (nested takes allowed); pair with unlock. */
	public void lock()
	{
		// With no group, lock and unlock do nothing.
		if (m_book.getGroup() != null)
			m_book.getGroup().getLock();
	}

	public void unlock()
	{
		if (m_book.getGroup() != null)
			m_book.getGroup().releaseLock();
	}

	/**
	 * Set by layoutChanged and cleared only at the end of an update that succeeds.
	 */
	private boolean m_bChanged;

	/** Told that the placing of fields or items changed: the next updateIfChanged lays the table out. */
	public void layoutChanged()
	{
		m_bChanged = true;
	}

	/** Lays the table out again when a change was told since the last layout. */
	public void updateIfChanged() throws CellException
	{
		if (m_bChanged)
			update();
	}

	/** A field was deleted: it leaves its area. */
	void fieldDeleted()
	{
		for (PivotArea a : m_areas)
			for (int i = a.getItemCount(); --i >= 0;)
				if (a.getField(i).isDeleted())
					a.remove(a.getField(i));
		layoutChanged();
	}

	/** The title of a page field showing all items ("(All)"). */
	static String allItemsTitle(PivotRange r)
	{
		return PivotResources.getResources(r.m_book.getGroup()).getResourceData(0x40000000 | 60);
	}

	/**
	 * The placing, grouping, calculated items and shown items of the fields, and the data fields
	 * with their functions and how they show their values, for undo.
	 */
	Object saveState()
	{
		List<Object[]> state = new ArrayList<>();
		for (RangeField f : m_fields)
		{
			// Visibility is kept for source items only.
			boolean[] shown = new boolean[f.getCacheField().getItemCount()];
			for (int k = 0; k < shown.length; k++)
				shown[k] = f.isItemVisible(k);
			// Field entries are {field, area, position, page item, cache state, shown}. Data field
			// entries are {item, function, [calculation, base item], base field, format}.
			// restoreState reads them by these indexes.
			state.add(new Object[] { f, f.getArea(), f.getArea() == null ? -1 : f.getArea().indexOf(f), f.getPageItemIndex(),
				f.getCacheField().saveState(), shown });
		}
		for (PivotItem d : getSummaryFields())
			state.add(new Object[] { d, d.getFunction(), new int[] { d.getCalculationIndex(), d.getBaseItemIndex() }, d.getBaseField(),
				d.getValueFormat() });
		return state;
	}

	/** Puts back a placing of saveState and lays the table out again; a range that is gone refuses it. */
	@SuppressWarnings("unchecked")
	void restoreState(Object state) throws CellException
	{
		if (isRangeInvalid())
			throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
		List<Object[]> list = (List<Object[]>) state;
		// Every area is emptied first. Data fields are then re-added in saved order, and fields
		// are placed by saved position.
		for (PivotArea a : m_areas)
			while (a.getItemCount() > 0)
				a.remove(a.getField(0));
		// a field made since (a coarser date part) leaves its area too
		for (RangeField f : m_fields)
			f.setArea((PivotArea) null);
		List<Object[]> placed = new ArrayList<>();
		for (Object[] o : list)
			if (o[0] instanceof RangeField)
			{
				RangeField f = (RangeField) o[0];
				// A cache field whose state changed resets its items before visibility is applied
				// again.
				if (f.getCacheField().restoreState((Object[]) o[4]))
					f.resetItems();
				f.setPageItem((Integer) o[3]);
				for (int k = 0; k < ((boolean[]) o[5]).length; k++)
					f.setItemVisible(k, ((boolean[]) o[5])[k]);
				// Fields that were on no area stay off.
				if (o[1] != null)
					placed.add(o);
			}
			else
			{
				PivotItem d = (PivotItem) o[0];
				getSummaryArea().add(d, -1);
				d.setFunction((PivotFunctions.EFunctionType) o[1]);
				d.setCalculationType(((int[]) o[2])[0]);
				d.setBaseItemIndex(((int[]) o[2])[1]);
				d.setBaseField((RangeField) o[3]);
				d.setValueFormat((ValueFormat) o[4]);
			}
		placed.sort(new Comparator<Object[]>()
		{
			public int compare(Object[] a, Object[] b)
			{
				// Sorting by saved position, then appending, rebuilds each area's order. Positions
				// are small and non-negative, so the subtraction cannot overflow.
				return (Integer) a[2] - (Integer) b[2];
			}
		});
		for (Object[] o : placed)
			((RangeField) o[0]).setArea((PivotArea) o[1], -1);
		update();
	}

	/** A data field summing the field. */
	public PivotItem addDataField(RangeField field)
	{
		return addDataField(field, PivotFunctions.EFunctionType.eSum);
	}

	/** A data field of the function, its default name numbered when another field shows it. */
	public PivotItem addDataField(RangeField field, PivotFunctions.EFunctionType function)
	{
		PivotItem item = new PivotItem(this, m_fields.indexOf(field));
		// setFunction marks the layout changed.
		item.setFunction(function);
		String name = item.getName().toString();
		// The number goes on the original name: "Sum of Amount2", then "Sum of Amount3". The item
		// is not yet in the data area, so it cannot find itself.
		for (int n = 2; findField(item.getName()) != null; n++)
			item.setName(new TextBuffer(name + n));
		getSummaryArea().add(item, -1);
		return item;
	}

	public void removeDataField(PivotItem item)
	{
		getSummaryArea().remove(item);
		layoutChanged();
	}

	public boolean wantRowGrandTotal()
	{
		return m_bRowGrand;
	}

	public void setWantRowGrandTotal(boolean b)
	{
		m_bRowGrand = b;
	}

	public boolean wantColumnGrandTotal()
	{
		return m_bColumnGrand;
	}

	public void setWantColumnGrandTotal(boolean b)
	{
		m_bColumnGrand = b;
	}

	/** The table as a whole (its cells are getBounds()). */
	public PivotRange getTableRange()
	{
		return this;
	}

	/** The first column of values, right of the row labels. */
	public int getFirstColumn()
	{
		return m_bounds.getCol1() + m_nLabelCols;
	}

	/** Whether the columns are fitted to the table after each change. */
	public boolean isAutoFit()
	{
		return m_bAutoFit;
	}

	/** Fitted widths never go below the sheet's default width. */
	public void fitColumnWidths(int[] widths)
	{
		for (int i = 0; i < widths.length; i++)
			widths[i] = Math.max(widths[i], m_sheet.getDefaultColWidth());
	}

	/**
	 * Checks the range before the book is written: it must have a live cache and must not overlap
	 * another pivot range of its sheet.
	 */
	public void validate() throws CellException
	{
		if (isRangeInvalid())
			throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
		for (int i = 0; i < m_sheet.getPivotRangeCount(); i++)
		{
			PivotRange o = m_sheet.getPivotRangeImpl(i);
			// Any other range on the sheet counts, whatever its cache.
			if (o != this && o.m_bounds.intersects(m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2()))
				throw new PivotRangeException(PivotRangeException.ePivotRangesOverlap);
		}
	}

	/** True once the range has been removed from its sheet. */
	public boolean isRangeInvalid()
	{
		// A range that never got a cache is invalid as well.
		return m_bDead || m_cache == null;
	}

	/** Removes the range: its cells are cleared when clear is set. */
	public void die(boolean clear)
	{
		// Cells are cleared before removal, while the bounds are still the table's.
		if (clear)
			clearCells();
		m_bDead = true;
		m_sheet.removePivotRange(this);
		m_place.deleteAnchor(m_sheet, false);
		if (m_cache != null)
			m_cache.removeUser(this);
	}

	/** Lays the table out again from the cache (used after a source change). */
	public void updateLayout() throws CellException
	{
		update();
	}

	/** Reads the source again and lays out the table. */
	public void refresh() throws CellException
	{
		m_cache.refresh();
		update();
	}

	void clearCells()
	{
		for (int r = m_bounds.getRow1(); r <= m_bounds.getRow2(); r++)
			for (int c = m_bounds.getCol1(); c <= m_bounds.getCol2(); c++)
				m_sheet.clearCell(r, c);
	}

	// ---- layout

	private List<RangeField> fieldsOf(PivotArea a)
	{
		List<RangeField> list = new ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++)
			list.add((RangeField) a.getField(i));
		return list;
	}

	// records shown: those whose items are visible and match the page fields
	private List<Integer> visibleRecords(List<RangeField> used, List<RangeField> pages)
	{
		List<Integer> recs = new ArrayList<>();
		outer: for (int r = 0; r < m_cache.getRecordCount(); r++)
		{
			// A record drops out if its item is hidden or not auto-shown on any used field. A page
			// field below 0 shows all items and filters nothing.
			for (RangeField f : used)
				if (!f.isItemVisible(f.getCacheField().getItemIndex(r)) || !f.isAutoShown(f.getCacheField().getItemIndex(r)))
					continue outer;
			for (RangeField f : pages)
				if (f.getPageItemIndex() >= 0 && f.getCacheField().getItemIndex(r) != f.getPageItemIndex())
					continue outer;
			recs.add(r);
		}
		return recs;
	}

	private static int[] keyOf(List<RangeField> fields, int record)
	{
		int[] k = new int[fields.size()];
		for (int i = 0; i < k.length; i++)
			k[i] = fields.get(i).rankOf(fields.get(i).getCacheField().getItemIndex(record));
		return k;
	}

	// the distinct keys of the records, in item order, with the shown calculated items of each field after
	// its items: beside each outer key, and with each inner key found beside that outer one
	private static List<int[]> keys(List<RangeField> fields, List<Integer> recs)
	{
		TreeSet<int[]> set = new TreeSet<>(new Comparator<int[]>()
		{
			public int compare(int[] a, int[] b)
			{
				for (int i = 0; i < a.length; i++)
					if (a[i] != b[i])
						return Integer.compare(a[i] < 0 ? Integer.MAX_VALUE / 2 - a[i] : a[i], b[i] < 0 ? Integer.MAX_VALUE / 2 - b[i] : b[i]);
				return 0;
			}
		});
		for (int r : recs)
			set.add(keyOf(fields, r));
		for (int j = 0; j < fields.size(); j++)
			for (int i = 0; i < fields.get(j).getCalcItemCount(); i++)
				for (int[] k : new ArrayList<>(set))
					if (k[j] >= 0 && fields.get(j).isItemVisible(fields.get(j).itemAt(-1 - i)))
					{
						int[] c = k.clone();
						c[j] = -1 - i;
						set.add(c);
					}
		return new ArrayList<>(set);
	}

	// the first place of a key below len that holds a calculated item, -1 for none
	private static int calcAt(int[] key, int len)
	{
		for (int i = 0; i < len; i++)
			if (key[i] < 0)
				return i;
		return -1;
	}

	private static boolean matches(int[] key, int len, int[] prefix)
	{
		for (int i = 0; i < len; i++)
			if (key[i] != prefix[i])
				return false;
		return true;
	}

	/** A line of the body: a key of the row fields and how many of its levels count (a total line has fewer). */
	private static final class Line
	{
		final int[] m_key;
		final int m_len;
		/** A line standing for an item whose detail is hidden (not a total line). */
		final boolean m_bCollapsed;

		Line(int[] key, int len, boolean collapsed)
		{
			m_key = key;
			m_len = len;
			m_bCollapsed = collapsed;
		}
	}

	private List<Line> rowLines(List<RangeField> rows, List<int[]> keys)
	{
		List<Line> lines = new ArrayList<>();
		int n = rows.size();
		for (int i = 0; i < keys.size(); i++)
		{
			// an outer item with its detail hidden shows one line for all its keys
			int len = n;
			for (int level = 0; level < n - 1 && len == n; level++)
				if (!rows.get(level).isShowingDetail(rows.get(level).itemAt(keys.get(i)[level])))
					len = level + 1;
			lines.add(new Line(keys.get(i), len, len < n));
			// The remaining keys of the same collapsed item are skipped.
			while (len < n && i + 1 < keys.size() && matches(keys.get(i + 1), len, keys.get(i)))
				i++;
			int[] next = i + 1 < keys.size() ? keys.get(i + 1) : null;
			// After the last key of a group, subtotal lines are added from the inner level out.
			// Keys (E,a),(E,b),(W,c) give "E Total" after (E,b).
			for (int level = len - 2; level >= 0; level--)
				if (rows.get(level).hasSubtotals() && (next == null || !matches(next, level + 1, keys.get(i))))
					lines.add(new Line(keys.get(i), level + 1, false));
		}
		return lines;
	}

	/**
	 * The value of a cell, shown as the data field's calculation asks: as it is (0), against the
	 * value of the base field's base item (the previous or next item for -1 or -2) as the difference
	 * (1), a share (2) or the difference's share (3), as a running total over the base field's items
	 * (4), as a share of its row's total (5), its column's total (6) or the grand total (7), or as its
	 * index (8). A total over the base field shows nothing; #N/A when the base field is on no axis or
	 * the base item has no value.
	 */
	private Object summarize(PivotItem d, List<Integer> recs, List<RangeField> rows, Line row,
		List<RangeField> cols, int[] colKey)
	{
		Object v = total(d, recs, rows, row, cols, colKey);
		int calc = d.getCalculationIndex();
		if (!(v instanceof Double) || calc == 0)
			return v;
		if (calc >= 5)
		{
			// 5 takes the row line's total over all columns, 6 the column's total over all rows, 7
			// the grand total.
			double whole = num(total(d, recs, rows, calc == 5 ? row : null, cols, calc == 6 ? colKey : null));
			// the index: the value times the grand total over the row's and the column's totals
			if (calc == 8)
				whole = num(total(d, recs, rows, row, cols, null)) * num(total(d, recs, rows, null, cols, colKey)) / whole;
			// whole is NaN when any total it uses is not a number.
			return whole == 0 || Double.isNaN(whole) ? (Object) PivotFunctions.eDivZero : (Object) ((Double) v / whole);
		}
		RangeField base = d.getBaseField();
		boolean inRows = rows.contains(base);
		// n is how many levels of the base field's axis this cell's key counts. When j >= n, the
		// cell totals over the base field.
		int j = (inRows ? rows : cols).indexOf(base), n = inRows ? row == null ? 0 : row.m_len : colKey == null ? 0 : colKey.length;
		if (j < 0)
			return PivotFunctions.eNA;
		if (j >= n)
			return null;
		int at = (inRows ? row.m_key : colKey)[j], b = d.getBaseItemIndex();
		double x = (Double) v;
		if (calc == 4)
		{
			// Adds the totals of ranks 0 to at - 1. For item totals 3, 5, 2, the cell at rank 2
			// shows 10.
			for (int k = 0; k < at; k++)
			{
				Object t = totalAt(d, recs, rows, row, cols, colKey, inRows, j, k);
				x += t instanceof Double ? (Double) t : 0;
			}
			return x;
		}
		// A cache index becomes a rank; -1 and -2 step to the neighbour. An out-of-range result
		// falls back to the cell itself.
		b = b >= 0 ? base.rankOf(b) : at + (b == -1 ? -1 : 1);
		if (b < 0 || b >= base.getCacheField().getItemCount())
			b = at;
		Object bv = totalAt(d, recs, rows, row, cols, colKey, inRows, j, b);
		if (!(bv instanceof Double))
			return PivotFunctions.eNA;
		double y = (Double) bv;
		if (calc == 2)
			return y == 0 ? (Object) PivotFunctions.eDivZero : (Object) (x / y);
		// Against itself, difference and difference share show nothing. A share of itself was
		// already handled as 1.
		if (b == at)
			return null;
		return calc == 1 ? (Object) (x - y) : y == 0 ? (Object) PivotFunctions.eDivZero : (Object) ((x - y) / y);
	}

	private static double num(Object v)
	{
		return v instanceof Double ? (Double) v : Double.NaN;
	}

	private Object total(PivotItem d, List<Integer> recs, List<RangeField> rows, Line row,
		List<RangeField> cols, int[] colKey)
	{
		// a calculated item (a key part below 0) stands for no records: its formula gives its value
		int j = row == null ? -1 : calcAt(row.m_key, row.m_len);
		if (j >= 0)
			return calcValue(d, recs, rows, row, cols, colKey, true, j);
		j = colKey == null ? -1 : calcAt(colKey, colKey.length);
		if (j >= 0)
			return calcValue(d, recs, rows, row, cols, colKey, false, j);
		List<Object> values = new ArrayList<>();
		CacheField src = d.getCacheField();
		for (int r : recs)
			if ((row == null || matches(keyOf(rows, r), row.m_len, row.m_key))
				&& (colKey == null || matches(keyOf(cols, r), colKey.length, colKey)))
				values.add(src.getValue(r));
		// the column pass counts the real lines only: the row pass has counted where two calculated items cross
		boolean rowCalcs = m_bRowCalcs;
		if (rowCalcs)
			addCalcValues(values, d, recs, rows, row, cols, colKey, true);
		m_bRowCalcs = false;
		addCalcValues(values, d, recs, rows, row, cols, colKey, false);
		m_bRowCalcs = rowCalcs;
		// No values gives null, an empty cell.
		return values.isEmpty() ? null : PivotFunctions.compute(d.getFunction(), values);
	}

	private boolean m_bRowCalcs = true;

	// a total (a row line or column key cut short, or none) counts the calculated items shown
	// inside it, each once at its own field's level
	private void addCalcValues(List<Object> values, PivotItem d, List<Integer> recs, List<RangeField> rows, Line row,
		List<RangeField> cols, int[] colKey, boolean inRows)
	{
		List<RangeField> fields = inRows ? rows : cols;
		int[] at = inRows ? row == null ? null : row.m_key : colKey;
		// The first m levels are fixed by the cell. Only fields from level m inward can add
		// calculated items.
		int m = at == null ? 0 : inRows ? row.m_len : colKey.length, calcs = 0;
		for (int j = m; j < fields.size(); j++)
			calcs += fields.get(j).getCalcItemCount();
		if (calcs == 0)
			return;
		List<int[]> keys = keys(fields, recs);
		for (int i = 0; i < keys.size(); i++)
		{
			int[] k = keys.get(i);
			int j = calcAt(k, k.length);
			// Keys are sorted, so the first key with a given prefix to j + 1 is the one counted,
			// and only when it lies inside this cell.
			if (j >= m && (at == null || matches(k, m, at)) && (i == 0 || !matches(keys.get(i - 1), j + 1, k)))
				values.add(inRows ? total(d, recs, rows, new Line(k, j + 1, false), cols, colKey) : total(d, recs, rows, row, cols, Arrays.copyOf(k, j + 1)));
		}
	}

	// a value cell, in its data field's number format: an error or nothing shows the table's error
	// or empty text when it has one
	private void putValue(int row, int col, Object v, PivotItem d)
	{
		// An Integer is an error code. It and null are replaced only when the display flag is on
		// and the text is set.
		if (v instanceof Integer && m_bDisplayErrorString && m_errorString != null)
			v = m_errorString.toString();
		else if (v == null && m_bDisplayNullString && m_nullString != null)
			v = m_nullString.toString();
		put(row, col, v);
		// Finds the data field's format by identity, starting at index 1, and the last match wins.
		// With none found, the cell's index is left as it was.
		for (short i = 1; i < m_book.getValueFormatCount() && m_sheet.getCell(row, col) != null; i++)
			if (m_book.getValueFormat(i) == d.getValueFormat())
				m_sheet.getCell(row, col).m_valueFormatIndex[0] = i;
	}

	private void put(int row, int col, Object v)
	{
		// Null writes nothing, so the cleared cell stays empty.
		if (v instanceof Double)
			m_sheet.setNumber(row, col, (Double) v);
		else if (v instanceof Integer)
			m_sheet.setError(row, col, (Integer) v);
		else if (v != null)
			m_sheet.setText(row, col, v.toString());
	}

	// the label of the item at level j of a line (" Total" after it on an outer item's subtotal line),
	// or null where the line before (null: none) has the same items down to j
	private static String label(List<RangeField> fields, Line prev, Line line, int j)
	{
		// An outer item's subtotal line labels its last level with " Total". A collapsed line does
		// not.
		boolean sub = line.m_len < fields.size() && j == line.m_len - 1 && !line.m_bCollapsed;
		// Outer labels repeated from the line before are left blank.
		if (prev != null && prev.m_len >= j + 1 && matches(prev.m_key, j + 1, line.m_key) && !sub)
			return null;
		String name = fields.get(j).getItemData(fields.get(j).itemAt(line.m_key[j])).getName().toString();
		return sub ? name + s_total : name;
	}

	/**
	 * Writes the table: the page fields above the location, then the header, the lines of the row
	 * items with their subtotals and the grand totals. A table that would run off the sheet or
	 * over its own source list or another table is refused (PivotRangeException eInvalidPivotRange).
	 */
	public void update() throws CellException
	{
		if (m_cache == null || m_areas[0] == null)
			throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);
		m_cache.ensureRead();
		List<RangeField> pages = fieldsOf(getPageArea()), rows = fieldsOf(getRowArea()),
			cols = fieldsOf(getColumnArea());
		List<RangeField> used = new ArrayList<>(rows);
		used.addAll(cols);
		// the fields bring their items up to date and sort them before the layout
		for (RangeField f : used)
			f.prepare();
		List<Integer> recs = visibleRecords(used, pages);
		List<int[]> rowKeys = keys(rows, recs), colKeys = new ArrayList<>();
		// the columns are laid out as the lines are, an outer item's subtotal after its items
		List<Line> lines = rowLines(rows, rowKeys), colLines = rowLines(cols, keys(cols, recs));
		for (Line k : colLines)
			colKeys.add(Arrays.copyOf(k.m_key, k.m_len));
		List<PivotItem> m_dataFields = getSummaryFields();
		// At least 1, so a table with no data fields still spans one column for each column line.
		int nd = Math.max(1, m_dataFields.size());
		boolean hasCols = !cols.isEmpty();
		int top = m_bounds.getRow1() + m_nPageRows, left = m_bounds.getCol1();
		if (!pages.isEmpty())
			top = Math.max(top, pages.size() + 1);
		int nr = Math.max(1, rows.size());
		m_nLabelCols = nr;
		// With columns, one row for names plus one per column level. Without columns, one row.
		int headerRows = hasCols ? 1 + cols.size() : 1;
		// 3 column lines plus a grand total column with 2 data fields give (3 + 1) * 2 = 8
		// columns.
		int dataCols = hasCols ? (colKeys.size() + (m_bColumnGrand && !m_dataFields.isEmpty() ? 1 : 0)) * nd : m_dataFields.isEmpty() ? 0 : nd;
		// The grand total row appears when wanted and there are row fields. With no lines and no
		// columns, one row holds the overall values.
		int bottom = top + headerRows + lines.size() + (m_bRowGrand && !rows.isEmpty() || lines.isEmpty() && !hasCols ? 1 : 0) - 1;
		int right = left + nr + dataCols - 1;
		int pageTop = top - pages.size() - 1;
		// All checks come before any cell changes.
		if (bottom > RangeRef2.MAX_ROW || right > RangeRef2.MAX_COL || overlapsSource(pages.isEmpty() ? top : pageTop, left, bottom, right))
			throw new PivotRangeException(PivotRangeException.eInvalidPivotRange);

		// cells the table would newly cover are overwritten only when no decision listener refuses
		for (int r = pages.isEmpty() ? top : pageTop; r <= bottom; r++)
			for (int c = left; c <= right; c++)
				if (!m_bounds.contains(r, c) && m_sheet.getCell(r, c) != null && !getPivotBook().onValueOverwrite())
					throw new PivotRangeException(PivotRangeException.eNotOverwritingValues);
		// The old bounds are cleared, not the new ones.
		clearCells();
		String all = PivotResources.getResources(m_book.getGroup()).getResourceData(0x40000000 | 60);
		for (int i = 0; i < pages.size(); i++)
		{
			RangeField f = pages.get(i);
			put(pageTop + i, left, f.getName());
			put(pageTop + i, left + 1, f.getPageItemIndex() >= 0 ? f.getItemData(f.getPageItemIndex()).getName() : all);
		}
		int row = top;
		// header
		if (hasCols)
		{
			put(row, left, m_dataFields.size() == 1 ? m_dataFields.get(0).getName().toString() : null);
			for (int j = 0; j < cols.size(); j++)
				put(row, left + nr + j, cols.get(j).getName());
			row++;
			int c = left + nr;
			Line prev = null;
			for (Line k : colLines)
				for (int d = 0; d < nd; d++, c++, prev = k)
					for (int j = 0; j < k.m_len; j++)
						put(row + j, c, nd > 1 && j == k.m_len - 1 ? label(cols, null, k, j) + " - " + m_dataFields.get(d).getName()
							: label(cols, prev, k, j));
			if (m_bColumnGrand && !m_dataFields.isEmpty())
				for (int d = 0; d < nd; d++, c++)
					put(row, c, nd > 1 ? "Total " + m_dataFields.get(d).getName() : s_grandTotal);
			// Row ends on the last column label row, where the row field names go.
			row += cols.size() - 1;
		}
		for (int j = 0; j < rows.size(); j++)
			put(row, left + j, rows.get(j).getName());
		if (!hasCols)
			for (int d = 0; d < m_dataFields.size(); d++)
				put(row, left + nr + d, m_dataFields.get(d).getName().toString());
		row++;
		// body
		Line prev = null;
		for (Line line : lines)
		{
			for (int j = 0; j < line.m_len; j++)
				put(row, left + j, label(rows, prev, line, j));
			writeValues(row, left + nr, recs, rows, line, cols, colKeys);
			prev = line;
			row++;
		}
		if (m_bRowGrand && !rows.isEmpty())
		{
			put(row, left, s_grandTotal);
			writeValues(row, left + nr, recs, rows, null, cols, colKeys);
		}
		if (lines.isEmpty() && !hasCols)
			writeValues(row, left + nr, recs, rows, null, cols, colKeys);
		// The bounds always cover at least one cell, even for an empty table.
		m_bounds.set(pages.isEmpty() ? top : pageTop, left, Math.max(bottom, top), Math.max(right, left));
		// Stored so the next update puts the header at the same row.
		m_nPageRows = pages.isEmpty() ? 0 : top - pageTop;
		// the cells of each area, and what each value row and column stands for
		int body = top + headerRows;
		m_valueTop = body;
		m_valueLeft = left + nr;
		m_valueBottom = bottom;
		m_valueRight = right;
		m_nDataFields = nd;
		m_lineOfRow = new ArrayList<>(lines);
		m_detailColKeys = hasCols ? colKeys : new ArrayList<>();
		m_detailRows = rows;
		m_detailCols = cols;
		m_detailRecs = recs;
		// The page area covers two columns, names and items. With no page fields it is empty.
		setArea(PivotArea.ePage, pageTop, left, pages.isEmpty() ? pageTop - 1 : top - 2, left + 1);
		setArea(PivotArea.eRow, body, left, bottom, rows.isEmpty() ? left - 1 : left + nr - 1);
		setArea(PivotArea.eColumn, top, left + nr, hasCols ? body - 1 : top - 1, right);
		setArea(PivotArea.eData, body, left + nr, m_dataFields.isEmpty() ? body - 1 : bottom, right);
		// the values of calculated items stand for no records
		for (int i = 0; i < lines.size() && !m_dataFields.isEmpty(); i++)
			if (calcAt(lines.get(i).m_key, lines.get(i).m_len) >= 0)
				getSummaryArea().getExcludedRegion().add(body + i, left + nr, body + i, right);
		for (int i = 0; i < colKeys.size() && hasCols && !m_dataFields.isEmpty(); i++)
			if (calcAt(colKeys.get(i), colKeys.get(i).length) >= 0)
				getSummaryArea().getExcludedRegion().add(body, left + nr + i * nd, bottom, left + nr + i * nd + nd - 1);
		m_rowLabels.clear(nr);
		for (Line line : lines)
		{
			PivotItemData[] items = new PivotItemData[rows.isEmpty() ? 0 : line.m_len];
			for (int j = 0; j < items.length; j++)
				items[j] = rows.get(j).getItemData(rows.get(j).itemAt(line.m_key[j]));
			m_rowLabels.add(new PivotItemArea(items));
		}
		m_colLabels.clear(cols.size());
		if (hasCols)
			for (int[] k : colKeys)
				for (int d = 0; d < nd; d++)
				{
					PivotItemData[] items = new PivotItemData[k.length];
					for (int j = 0; j < items.length; j++)
						items[j] = cols.get(j).getItemData(cols.get(j).itemAt(k[j]));
					m_colLabels.add(new PivotItemArea(items));
				}
		m_fieldLayout.clear();
		for (int i = 0; i < pages.size(); i++)
			m_fieldLayout.add(pages.get(i), pageTop + i, left);
		for (int j = 0; j < rows.size(); j++)
			m_fieldLayout.add(rows.get(j), body - 1, left + j);
		for (int j = 0; j < cols.size(); j++)
			m_fieldLayout.add(cols.get(j), top, left + nr + j);
		// Any throw above leaves the changed flag as it was.
		m_bChanged = false;
		getPivotBook().onChanged(this);
	}

	// the last layout, for the detail of a value cell
	private List<Line> m_lineOfRow = new ArrayList<>();
	private List<int[]> m_detailColKeys = new ArrayList<>();
	private List<RangeField> m_detailRows = new ArrayList<>(), m_detailCols = new ArrayList<>();
	private List<Integer> m_detailRecs = new ArrayList<>();
	/**
	 * m_nDataFields starts at 1 so that showDetail never divides by 0.
	 */
	private int m_valueTop, m_valueLeft, m_valueBottom, m_valueRight, m_nDataFields = 1;

	private void setArea(int type, int top, int left, int bottom, int right)
	{
		m_areas[type].getSelectionArea().clear();
		m_areas[type].getExcludedRegion().clear();
		// An empty rectangle leaves the area with no cells.
		if (top <= bottom && left <= right)
			m_areas[type].getSelectionArea().add(top, left, bottom, right);
	}

	private final PivotFieldLayout m_fieldLayout = new PivotFieldLayout();
	private final PivotFieldArea m_rowLabels = new PivotFieldArea(), m_colLabels = new PivotFieldArea();

	/** The labels of the row area (direction 1) or of the column area (else) in the last layout. */
	public PivotFieldArea getFieldArea(int direction)
	{
		return direction == 1 ? m_rowLabels : m_colLabels;
	}

	/** The first column of values (getFirstColumn). */
	public int getFirstCol()
	{
		return getFirstColumn();
	}

	/** The first row of the body (row labels and values) in the last layout. */
	public int getFirstRow()
	{
		return m_valueTop;
	}

	/** The field buttons of the last layout. */
	public PivotFieldLayout getFieldLayout()
	{
		return m_fieldLayout;
	}

	/** Whether a double click on a value cell shows its detail. */
	public boolean allowsDblClick()
	{
		return m_bDrillDown && !isRangeInvalid();
	}

	/**
	 * Shows the records behind a value cell of the last layout on a new sheet before the table's
	 * sheet (header row of the source's names, then one row for each record); null when the cell
	 * is not a value cell, is a calculated item's or the table refuses drill-down.
	 */
	public Sheet showDetail(int row, int col) throws CellException
	{
		if (!allowsDblClick() || row < m_valueTop || row > m_valueBottom || col < m_valueLeft || col > m_valueRight
			|| getSummaryArea().getExcludedRegion().contains(row, col))
			return null;
		// With 2 data fields, column offset 5 is column key 2. Past the lines, as on the grand
		// total row, or past the keys, the null means all rows or all columns.
		int li = row - m_valueTop, ci = (col - m_valueLeft) / m_nDataFields;
		Line line = li < m_lineOfRow.size() ? m_lineOfRow.get(li) : null;
		int[] colKey = ci < m_detailColKeys.size() ? m_detailColKeys.get(ci) : null;
		int index = 0;
		// The new sheet goes at the table's sheet index, so it comes before it.
		while (m_book.getSheet(index) != m_sheet)
			index++;
		m_book.insertSheets(index, 1);
		Sheet sheet = m_book.getSheet(index);
		for (int c = 0; c < m_cache.getFieldCount(); c++)
			sheet.setText(0, c, m_cache.getField(c).getName());
		// Row 0 holds the names, records start at row 1.
		int out = 1;
		// Uses the records of the last layout, not the current source.
		for (int r : m_detailRecs)
			if ((line == null || matches(keyOf(m_detailRows, r), line.m_len, line.m_key))
				&& (colKey == null || matches(keyOf(m_detailCols, r), colKey.length, colKey)))
			{
				for (int c = 0; c < m_cache.getFieldCount(); c++)
				{
					Object v = m_cache.getField(c).getValue(r);
					if (v instanceof Double)
						sheet.setNumber(out, c, (Double) v);
					else if (v != null)
						sheet.setText(out, c, CacheItem.format(v));
				}
				out++;
			}
		return sheet;
	}

	private void writeValues(int row, int col, List<Integer> recs, List<RangeField> rows, Line line,
		List<RangeField> cols, List<int[]> colKeys)
	{
		List<PivotItem> m_dataFields = getSummaryFields();
		if (!cols.isEmpty())
		{
			// One value per column key, then per data field, the order the header uses.
			for (int[] k : colKeys)
				for (PivotItem d : m_dataFields)
					putValue(row, col++, summarize(d, recs, rows, line, cols, k), d);
			// Without the grand total column, nothing more is written.
			if (!m_bColumnGrand)
				return;
		}
		for (PivotItem d : m_dataFields)
			putValue(row, col++, summarize(d, recs, rows, line, cols, null), d);
	}

	// over the source list or another table of the sheet
	private boolean overlapsSource(int top, int left, int bottom, int right)
	{
		for (int i = 0; i < m_sheet.getPivotRangeCount(); i++)
			if (m_sheet.getPivotRangeImpl(i) != this && m_sheet.getPivotRangeImpl(i).m_bounds.intersects(Math.max(0, top), left, bottom, right))
				return true;
		// Only a consolidation producer on this sheet counts as a source list.
		if (!(m_cache.getProducer() instanceof ConsolidationRange))
			return false;
		ConsolidationRange src = (ConsolidationRange) m_cache.getProducer();
		return src.getSheet() == m_sheet && src.getArea().intersects(Math.max(0, top), left, bottom, right);
	}
}
