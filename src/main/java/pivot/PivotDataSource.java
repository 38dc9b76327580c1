package pivot;

import R.Area;
import core.CacheProducer;
import R.CalcEngine;
import core.ConsolidationRange;
import R.CopyContext;
import R.Formula;
import core.IllegalRangeException;
import R.Cell;
import R.RangeApi;
import core.RangeErrors;
import core.RangeException;
import core.RangeRef;
import R.Sheet;
import R.Workbook;

import text.collation.LocaleInfo;
import text.collation.LookupException;
import text.collation.ObjectList;
import text.collation.OperationException;
import text.collation.ProcessingException;
import text.collation.StateException;

import com.mirafen.CellException;

import java.io.File;

/**
 * Chooses where a pivot range gets its data: a sheet list, another pivot range, or external data.
 * prepare gives the pivot range a matching cache, and bindTo reads the current source back from a
 * bound range.
 */
public class PivotDataSource
	implements
		PivotSource
{
	private final Sheet sheet;

	/**
	 * The list range at the time this source was bound to a pivot range.
	 * <p>
	 * prepare compares it with the current list range to decide whether a new
	 * producer is required.
	 */
	private ConsolidationRange boundListRange;

	/** The type of data source. */
	private EType type;

	/** indicate that we must clone a cache for bind to a new producer. */
	private boolean cloneOnUse;

	/** The pivot range we are bound to. */
	private PivotRange pivotRange;

	/** The list range specified by the user. */
	private ConsolidationRange listRange;

	/** Cached parsed entry reused by setList and setListLocal. */
	private Cell parsedEntry;

	/** The pivot range used as a data source. */
	private PivotRange sourcePivot;

	/** Vector of pivot ranges that this object can use as a data source. */
	private ObjectList pivotRanges;

	/** The range used to build the default list formula. */
	private final Area defaultRange;

	/**
	 * Construct and initialize.
	 * 
	 * @param sheet
	 *            the sheet that holds the data source.
	 * @param r
	 *            a range to use for the default list formula, may be null.
	 */
	protected PivotDataSource(final Sheet sheet, final Area r)
	{
		// Keep the sheet that this data source belongs to.
		this.sheet = sheet;

		// Default empty data source is a list
		this.type = EType.eList;
		// cloneOnUse stays true until bindTo runs. While it is true, prepare attaches a new cache
		// instead of re-producing an existing one.
		this.cloneOnUse = true;
		this.pivotRange = null;
		this.listRange = null;

		this.pivotRanges = new ObjectList( PivotRange.class);
		// This is a snapshot of the book's pivot ranges taken at construction. Ranges added later
		// are not offered as sources.
		this.getBook().getPivotGroupImpl().getPivotRanges(this.pivotRanges);

		// Use the first pivot range as the default source
		if (this.pivotRanges.getSize() > 0)
			this.sourcePivot = (PivotRange) this.pivotRanges.getObject(0);

		// no default range if none was provided
		this.defaultRange = r != null ? new Area(r) : null;
	}

	/**
	 * Lock the sheet that this data source belongs to.
	 */
	public void getLock()
	{
		this.sheet.getLock();
	}

	public void releaseLock()
	{
		this.sheet.releaseLock();
	}

	private Sheet getSheet2()
	{
		return this.sheet;
	}

	private Workbook getBook()
	{
		return this.getSheet2().getBook();
	}

	private CalcEngine calcEngine()
	{
		return this.getBook().getCalcEngine();
	}

	private Formula makeAreaFormula(final Sheet sheet, final int row1, final int col1,
		final int row2, final int col2)
	{
		final Area area = new Area(row1, col1, row2, col2);
		Formula formula;
			if (sheet == null)
				formula = this.calcEngine().areaToFormula(area);
			else
				formula = this.calcEngine().areaToFormula(sheet, this
					.getBook(), area);

		return formula;
	}

	/**
	 * A single default cell is grown to its surrounding region. A multi-cell default is used only
	 * if some cell in it is non-empty. Null means there is no usable default: a cell that stays
	 * single after growing, an empty range, or no default at all.
	 */
	public Formula getDefaultFormula()
	{
		if (this.defaultRange != null)
			if (this.defaultRange.isSingleCell())
			{
				final Area area = new Area(this.defaultRange);
				this.getSheet2().growRange(area, 0);
				if (!area.isSingleCell())
					return this.makeAreaFormula(this.getSheet2(), area.getRow1(),
						area.getCol1(), area.getRow2(), area.getCol2());
			}
			else if (!this.getSheet2().allCellsInRangeAreEmpty(
				this.defaultRange))
				return this.makeAreaFormula(this.getSheet2(),
					this.defaultRange.getRow1(), this.defaultRange.getCol1(),
					this.defaultRange.getRow2(), this.defaultRange.getCol2());

		return null;
	}

	public EType getType()
	{
		return this.type;
	}

	public void setType(final EType type)
		throws StateException
	{
		// The pivot-range type is refused when no pivot ranges are available, so getPivotRanges is
		// never asked for an empty source list in that mode.
		if (type == EType.ePivotRange && this.pivotRanges.getSize() == 0)
			throw new StateException();
		this.type = type;
	}

	public RangeApi getList()
		throws StateException
	{
		this.getLock();
		try
		{
			if (this.getType() != EType.eList)
				throw new StateException();
			final Formula listFormula = this.getListFormula();
			if (listFormula == null)
				return null;
			final Area area = new Area();
			listFormula.getRange(area);
			return new RangeRef(listFormula.get3dSheet(), area).getRangeAPI();
		}
		finally
		{
			this.releaseLock();
		}
	}

	public Formula getListFormula()
		throws StateException
	{
		this.getLock();
		try
		{
			if (this.getType() != EType.eList)
				throw new StateException();
			// A user-set list takes precedence over the default formula. The result may be null
			// when neither exists.
			return this.listRange != null ? this.listRange.getFormula(this
				.getBook()) : this.getDefaultFormula();
		}
		finally
		{
			this.releaseLock();
		}
	}

	private String formatList(final LocaleInfo fm)
		throws StateException
	{
		if (this.getType() != EType.eList)
			throw new StateException();
		final Formula listFormula = this.getListFormula();
		// With no list, the text form is an empty string rather than null.
		if (listFormula == null)
			return "";
		return this.calcEngine().unparse(listFormula, this.getBook(), null, 0,
			0, fm, 1076887554).toString();
	}

	public String getListString()
		throws StateException
	{
		this.getLock();
		try
		{
			return this.formatList(this.getBook().getGroup()
				.getBasicLocaleInfo(LocaleInfo.eInvariant));
		}
		finally
		{
			this.releaseLock();
		}
	}

	public String getListStringLocal()
		throws StateException
	{
		this.getLock();
		try
		{
			return this.formatList(this.getBook().getGroup()
				.getBasicLocaleInfo());
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setList(final RangeApi range)
		throws ProcessingException, StateException, RangeException
	{
		this.getLock();
		try
		{
			if (range == null)
				throw new IllegalRangeException(
					IllegalRangeException.eIllegalRange);

			final RangeRef ref = RangeRef.fromAPI(range);
			// Only a single area on a single sheet can serve as a list source.
			if (ref.getSheetCount() != 1)
				throw new SourceException(
					RangeErrors.eNoMultipleSheets);
			if (ref.getAreaCount() != 1)
				throw new SourceException(
					RangeErrors.eOnlyOneArea);

			this.setList(ref.getSheet(0), ref.getRow1(), ref.getCol1(), ref
				.getRow2(), ref.getCol2());
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setList(final Sheet sheet, final int row1, final int col1,
		final int row2, final int col2)
		throws ProcessingException, StateException, RangeException
	{
		this.getLock();
		try
		{
			// Create a formula for the range
			final Formula formula = this.makeAreaFormula(sheet, row1, col1, row2, col2);
			this.setList(formula);
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setList(final Formula formulaPtg)
		throws SourceException, ProcessingException, StateException, RangeException
	{
		this.getLock();
		try
		{
			if (formulaPtg == null)
				throw new PivotException(PivotException.eInvalidSourceReference);
			// The formula becomes the stored list range, and the type switches to list even if
			// another type was chosen before.
			this.listRange = this.calcEngine().getConsolidationRange(
				this.getSheet2(), formulaPtg, false, true);
			this.setType(EType.eList);
		}
		finally
		{
			this.releaseLock();
		}
	}

	private void parseList(final String listString, final LocaleInfo fm)
		throws SourceException, CellException
	{
		// The parsed entry is passed back in and reused across calls.
		this.parsedEntry = this.getSheet2().parseEntry(listString, 0, 0,
			1076887554, this.parsedEntry, fm);
		this.setList(this.parsedEntry.getFormula());
	}

	public void setList(final String listString)
		throws SourceException, CellException
	{
		this.getLock();
		try
		{
			this.parseList(listString, this.getBook().getGroup()
				.getBasicLocaleInfo(LocaleInfo.eInvariant));
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setListLocal(final String listString)
		throws SourceException, CellException
	{
		this.getLock();
		try
		{
			this.parseList(listString, this.getBook().getGroup()
				.getBasicLocaleInfo());
		}
		finally
		{
			this.releaseLock();
		}
	}

	public PivotRangeApi getExistingPivotRangeUsing(final Formula formula)
		throws ProcessingException, LookupException, RangeException
	{
		this.getLock();
		try
		{
			PivotRange pr = null;
			// The lookup runs only while unbound. Once bindTo has run, this always returns null.
			if (this.pivotRange == null)
			{
				final ConsolidationRange r = this.calcEngine().getConsolidationRange(
					this.getSheet2(), formula, false, true);

				pr = this.getBook().getPivotGroupImpl().getPivotRange(r);
			}
			return pr != null ? pr.getAPI() : null;
		}
		finally
		{
			this.releaseLock();
		}
	}

	public int getPivotRangeCount()
	{
		return this.pivotRanges.getSize();
	}

	public String getPivotRangeDisplayName(PivotRangeApi tf)
	{
		final Sheet sheet = PivotRange.fromAPI(tf).getSheet();
		final StringBuffer sb = new StringBuffer();
		// Ranges on another sheet get a prefix made of the workbook's file name without its
		// directory, then the sheet name, as in "[Book1.xls]Sheet2!PivotTable1".
		if (sheet != this.getSheet2())
		{
			sb.append('[');
			String name = sheet.getBook().getName();
			final int lastIndexOf = name.lastIndexOf(File.separatorChar);
			if (lastIndexOf >= 0)
				name = name.substring(lastIndexOf + 1);
			sb.append(name);
			sb.append(']');
			sb.append(sheet.getName());
			sb.append('!');
		}
		sb.append(tf.getName());
		return sb.toString();
	}

	public PivotRangeApi[] getPivotRanges()
		throws StateException
	{
		this.getLock();
		try
		{
			if (this.getType() != EType.ePivotRange)
				throw new StateException();
			final int pivotRangeCount = this.getPivotRangeCount();
			final PivotRangeApi[] array = new PivotRangeApi[pivotRangeCount];
			for (int i = 0; i < pivotRangeCount; ++i)
				array[i] = this.pivotRangeAt(i).getAPI();

			return array;
		}
		finally
		{
			this.releaseLock();
		}
	}

	public PivotRangeApi getSourcePivotRange()
		throws StateException
	{
		this.getLock();
		try
		{
			if (this.getType() != EType.ePivotRange)
				throw new StateException();
			// When no source pivot range was chosen, the bound pivot range is reported instead.
			PivotRange sourcePivot = this.sourcePivot;
			if (sourcePivot == null)
				sourcePivot = this.pivotRange;
			return sourcePivot != null ? sourcePivot.getAPI() : null;
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setSourcePivotRange(final PivotRangeApi range)
		throws StateException
	{
		this.getLock();
		try
		{
			this.setType(EType.ePivotRange);
			this.sourcePivot = PivotRange.fromAPI(range);
		}
		finally
		{
			this.releaseLock();
		}
	}

	private PivotRange pivotRangeAt(final int index)
	{
		return (PivotRange) this.pivotRanges.getObject(index);
	}

	protected void checkExternalData()
		throws PivotException, CellException
	{
		if (this.type == EType.eSXExternalData)
			throw new PivotException(
				PivotException.eInvalidF1DataSource);
	}

	/**
	 * Give the pivot range the cache and lay it out; the cache is registered with the book only then.
	 */
	private void attachCache(final PivotRange pr, final PivotCache cache)
		throws OperationException, CellException
	{
		final Workbook book = pr.getBook();
		pr.setCache(cache);
		pr.updateLayout();
		book.getPivotGroupImpl().addCache(cache);
	}

	/**
	 * The range is cloned into a scratch workbook, its cache is given the new producer, and the
	 * original range is removed. The clone is then copied back to the same sheet and inserted. The
	 * scratch workbook is quit at the end, so the returned range is the copy on the original
	 * sheet.
	 */
	private PivotRange cloneWithProducer(final PivotRange originalPivotRange,
		final CacheProducer listRange)
		throws OperationException, CellException
	{
		final Workbook pb = originalPivotRange.getBook();
		final Sheet ps = originalPivotRange.getSheet();

		final Workbook pb2 = new Workbook(pb.getGroup());
		pb2.initBook();
		final Sheet ps2 = pb2.getSheet(0);

		final PivotRange tempPivotRange = (PivotRange) originalPivotRange
			.clone(new CopyContext(ps2, ps));
		tempPivotRange.getCache().setProducer(listRange);

		originalPivotRange.die(true);
		final PivotRange finalPivotRange = (PivotRange) tempPivotRange
			.clone(new CopyContext(ps, ps2));
		pb.getGroup().removeReleaseLockListener(tempPivotRange);

		finalPivotRange.prepareForInsert();
		ps.addPivotRange(finalPivotRange);
		finalPivotRange.updateLayout();

		pb2.quitGroup();
		return finalPivotRange;
	}

	/**
	 * Make sure the pivot range has a cache for this data source.
	 * 
	 * @param pr
	 *            the pivot range to prepare.
	 * @return the pivot range to use, which may be a new one.
	 */
	protected PivotRange prepare(PivotRange pr)
		throws OperationException, CellException
	{
		final Workbook book = pr.getBook();

		if (this.type == EType.eList)
		{
			if (this.listRange == null)
				this.setList(this.getDefaultFormula());

			// For an unbound source a new cache is attached. For a bound source the range is
			// rebuilt only when the list differs by reference from the one recorded at bindTo.
			if (this.cloneOnUse)
				this.attachCache(pr, new PivotCache(book, this.listRange));
			else if (this.listRange != this.boundListRange)
				pr = this.cloneWithProducer(pr, this.listRange);
		}
		else if (this.type == EType.eSXExternalData)
		{
			if (this.cloneOnUse)
			{
				final ExternalPivotCache producer = new ExternalPivotCache(book);
				final PivotCache cache = new PivotCache(book, this.listRange);
				cache.setProducer(producer);
				producer.setCache(cache);

				this.attachCache(pr, cache);
			}
		}
		else if (this.type == EType.ePivotRange)
			if (this.sourcePivot != pr)
			{
				// copy the cache of the source pivot range
				final PivotBook sourcePivotBook = this.sourcePivot.getPivotBook();
				final PivotCache oldPivotCache = this.sourcePivot.getCache();
				final PivotCache newPivotCache = pr.getPivotBook().makeCopy(sourcePivotBook,
					oldPivotCache);
				pr.setCache(newPivotCache);
				newPivotCache.addListener(pr);
			}

		return pr;
	}

	/**
	 * Reads the source type and producer from the range's cache and marks this source as bound.
	 * After this, prepare no longer attaches new caches.
	 */
	protected void bindTo(final PivotRange pr)
	{
		final PivotCache pc = pr.getCache();
		final CacheProducer producer = pc.getProducer();
		this.type = pc.getSourceType();
		this.cloneOnUse = false;
		this.pivotRange = pr;
		if (this.type == EType.eList)
			this.listRange = (ConsolidationRange) producer;
		// boundListRange records the list at bind time, and prepare compares against it. For
		// non-list types it holds whatever listRange was before.
		this.boundListRange = this.listRange;
	}
}
