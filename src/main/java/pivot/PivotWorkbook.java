/*
 * Holds the settings for placing a pivot table (source sheet and range, target sheet and cell,
 * location type, options) and commits them as a PivotRange. create starts from a source range with
 * no old table; reopen loads an existing table's place, source binding and options, sets the new
 * location and commits against that table. commitPivotRange inserts a new first sheet when asked,
 * settles name clashes, builds or lays out the table again, and undoes the sheet insertion and any
 * move when laying out fails. Several location methods hold the source sheet's lock around their
 * work, releasing it in a finally block.
 */
package pivot;

import com.mirafen.CellException;
import R.Area;
import R.Cell;
import pivot.CellPosition;
import R.CopyContext;
import R.Formula;
import R.RangeRef2;
import R.Sheet;
import R.Workbook;
import text.collation.LocaleInfo;
import text.collation.TextBuffer;

public class PivotWorkbook implements PivotDestination
{
	private final Sheet sheet;
	private PivotDataSourceImpl dataSource;

	private final CellPosition location;
	private Sheet locationSheet;
	private PivotDestination.ELocationType locationType;
	private Cell cell;
	private PivotOptions pivotOptions;

	protected PivotWorkbook(Sheet sheet, CellPosition location, Sheet locationSheet, RangeRef2 rangeRef)
	{
		this.sheet = sheet;
		this.location = location;
		this.locationSheet = locationSheet;
		// A null target sheet means the table gets a new sheet when committed; setLocation does
		// not change this type.
		this.locationType = (this.locationSheet != null) ? ELocationType.eExistingSheet : ELocationType.eNewSheet;
		this.pivotOptions = new PivotOptions(this);
		// rangeRef is null when reopening; loadPivotRange then binds the data source to the
		// existing table.
		this.dataSource = new PivotDataSourceImpl(this.sheet, rangeRef);
	}

	public void getLock()
	{
		sheet.getLock();
	}

	public void releaseLock()
	{
		sheet.releaseLock();
	}

	protected final Sheet getSheet()
	{
		return this.sheet;
	}

	/** The pivot group of the book (names are unique in it). */
	protected PivotBook getPivotGroup()
	{
		return this.getBook().getPivotGroupImpl();
	}

	protected final Workbook getBook()
	{
		return this.sheet.getBook();
	}

	public PivotDataSource getDataSourceInfo()
	{
		return this.dataSource;
	}

	public int getLocationRow()
	{
		return this.location.getRow();
	}

	public int getLocationColumn()
	{
		return this.location.getCol();
	}

	public Sheet getLocationSheet()
	{
		return this.locationSheet;
	}

	private String formatLocation(LocaleInfo locale)
	{
		String ret;
		if (this.locationSheet == null)
		{
			// With no target sheet yet, as for a new-sheet table before commit, the location text
			// is empty.
			ret = "";
		}
		else
		{
			Formula f = this.getLocationFormula();
			ret = this.getBook().getCalcEngine().unparse(f, this.getBook(), null, 0, 0, locale).toString();
		}

		return ret;
	}

	public String getLocation()
	{
		this.getLock();
		String ret;

		try
		{
			ret = this.formatLocation(this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
		}
		finally
		{
			this.releaseLock();
		}

		return ret;
	}

	public Formula getLocationFormula()
	{
		this.getLock();
		Formula ret;

		try
		{
			if (this.locationSheet == null)
			{
				ret = null;
			}
			else
			{
				// A one-cell area at the stored row and column, turned into a reference on the
				// target sheet.
				Area region = new Area(this.location.getRow(), this.location.getCol(), this.location.getRow(), this.location.getCol());
				ret = this.getBook().getCalcEngine().areaToFormula(this.locationSheet, this.getBook(), region);
			}
		}
		finally
		{
			this.releaseLock();
		}

		return ret;
	}

	public String getLocationLocal()
	{
		return this.formatLocation(this.getBook().getGroup().getBasicLocaleInfo());
	}

	public PivotDestination.ELocationType getLocationType()
	{
		return this.locationType;
	}

	public PivotOptionsBase getOptions()
	{
		return this.pivotOptions;
	}

	public void setLocation(Sheet sheet, int row, int column)
	{
		// A null sheet falls back to the source sheet; the location type is left as it is.
		if (sheet == null)
			sheet = getSheet();
		this.locationSheet = sheet;
		this.location.setRow(row);
		this.location.setCol(column);
	}

	public void setLocation(Formula f) throws PivotException
	{
		this.getLock();

		try
		{
			if (f == null)
				throw new PivotException(PivotException.eGeneric);
			Area a = new Area();
			// Only the top-left corner of the formula's range is kept as the location.
			f.getRange(a);
			setLocation(f.get3dSheet(), a.getRow1(), a.getCol1());
		}
		finally
		{
			this.releaseLock();
		}
	}

	private void parseLocation(String location, LocaleInfo locale) throws CellException
	{
		// The text is parsed as a cell entry into the reused cell field, and that entry's formula
		// then sets the location.
		cell = getSheet().parseEntry(location, 0, 0, 1076887553, cell, locale);
		setLocation(cell.getFormula());
	}

	public void setLocation(String f) throws CellException
	{
		this.getLock();

		try
		{
			parseLocation(f, this.getBook().getGroup().getBasicLocaleInfo(LocaleInfo.eInvariant));
		}
		finally
		{
			this.releaseLock();
		}
	}

	public void setLocationLocal(String text) throws CellException
	{
		parseLocation(text, this.getBook().getGroup().getBasicLocaleInfo());
	}

	public void setLocationType(PivotDestination.ELocationType newType)
	{
		this.locationType = newType;
	}

	public void setOptions(PivotOptionsBase options)
	{
		// The options must be a PivotOptions, or the cast throws ClassCastException.
		this.pivotOptions = (PivotOptions)options;
	}

	/**
	 * The public start: a table over source (a range of sheet; one cell grows to its region) at
	 * row, column of locationSheet, or on a new sheet when locationSheet is null.
	 */
	public static PivotRange create(Sheet sheet, RangeRef2 source, Sheet locationSheet, int row, int column) throws CellException
	{
		return new PivotWorkbook(sheet, new CellPosition(row, column), locationSheet, source).commitPivotRange(null);
	}

	/** Commits an existing table again, with its source and options, at row, column of locationSheet. */
	public static PivotRange reopen(PivotRange range, Sheet locationSheet, int row, int column) throws CellException
	{
		PivotWorkbook w = new PivotWorkbook(range.getSheet(), new CellPosition(row, column), locationSheet, null);
		w.loadPivotRange(range);
		w.setLocation(locationSheet, row, column);
		return w.commitPivotRange(range);
	}

	protected PivotRange commitPivotRange(PivotRange oldPivotRange) throws DuplicateNameException, PivotException, PivotRangeException, CellException
	{
		this.dataSource.checkExternalData();
		Workbook book = this.getBook();
		if (this.locationType == PivotDestination.ELocationType.eNewSheet)
		{
			// The new sheet goes in first, and the table starts at row 2, column 0 whatever
			// location was set.
			book.insertSheets(0, 1);
			this.locationSheet = book.getSheet(0);
			this.location.setRow(2);
			this.location.setCol(0);
		}
		else
		{
			// If a same-named table is already on the target sheet, a new table takes the sheet's
			// default name instead, and a reopened one fails unless the clash is with itself.
			PivotRange pr = this.locationSheet.getPivotRangeImpl(new TextBuffer(this.pivotOptions.getName()));
			if (pr != null)
			{
				if (oldPivotRange == null)
					this.pivotOptions.setName(this.locationSheet.getPivotRangeDefaultName(null).toString());
				else if (pr != oldPivotRange)
					throw new DuplicateNameException(DuplicateNameException.eDuplicatePivotRangeName);
			}
		}

		PivotRange newPivotRange, moved = null;
		int[] place = null;
		// Rebuilt when new or moved to another sheet; the old range's contents are copied, and it
		// dies once the copy is laid out.
		if (oldPivotRange == null || this.locationSheet != oldPivotRange.getSheet())
		{
			newPivotRange = new PivotRange(this.locationSheet.getBook(), this.locationSheet);
			if (oldPivotRange != null)
			{
				CopyContext copyContext = new CopyContext(this.locationSheet, oldPivotRange.getSheet());
				newPivotRange.copy(oldPivotRange, copyContext);
				moved = oldPivotRange;
			}

			newPivotRange.init();
			// From here oldPivotRange names the new copy, so a failed prepare kills the copy, not
			// the original.
			oldPivotRange = newPivotRange;
		}
		else
		{
			// The range stays on its sheet: the cells it covered are laid out again from the new
			// location, and its place is kept for a refused one.
			place = oldPivotRange.getPlace();
			oldPivotRange.clearCells();
		}

		// The bounds shrink to the single target cell before prepare lays the table out from it.
		oldPivotRange.setBounds(this.location.getRow(), this.location.getCol(), this.location.getRow(), this.location.getCol());
		try
		{
			newPivotRange = this.dataSource.prepare(oldPivotRange);
			this.pivotOptions.saveTo(newPivotRange);
			newPivotRange.update();
		}
		catch (CellException e)
		{
			// the sheet made for a refused table goes again; a refused move leaves the table as it was
			if (this.locationType == PivotDestination.ELocationType.eNewSheet)
				book.deleteSheets(0, 1);
			if (place != null)
				oldPivotRange.setPlace(place);
			else if (moved != null)
				oldPivotRange.die(false);
			throw e;
		}
		// Only a table laid out goes on the sheet, so a refused one leaves nothing behind.
		this.locationSheet.addPivotRange(newPivotRange);
		if (moved != null)
			moved.die(true);
		return newPivotRange;
	}

	protected void loadPivotRange(PivotRange range)
	{
		// A null range leaves every setting as constructed.
		if (range != null)
		{
			Area addr = range.getBounds();
			this.location.setRow(addr.getRow1());
			this.location.setCol(addr.getCol1());
			this.locationSheet = range.getSheet();
			// A loaded table sits on an existing sheet, so commit works on locationSheet rather
			// than inserting a sheet.
			this.locationType = ELocationType.eExistingSheet;
			this.dataSource.bindTo(range);
			this.pivotOptions.loadFrom(range);
		}
	}
}
