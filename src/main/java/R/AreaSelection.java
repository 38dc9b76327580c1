package R;

import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.CopyableObject;
import text.RefFormat;
import text.collation.Registrant;
import text.collation.TextBuffer;
import text.UpdateContext;

import com.mirafen.CellRef;

/**
 * Selection made of areas and sheets, with header selection flags.
 * 
 */
public abstract class AreaSelection extends CopyableObject implements AreaSet
{ 
	/**
	 * Change kinds passed to onChanged. CHANGE_CLEAR goes with index -1; the others carry the
	 * index of the area concerned.
	 */
	final int CHANGE_CLEAR = 0;
	final int CHANGE_SET = 1;
	final int CHANGE_ADD = 2;
	final int CHANGE_REMOVE = 3;

	/** The selected areas. */
	private final Area.Array areas = new Area.Array();
	
	/** true, if "sheet column" header is selected. */
	private boolean colHeaderSelected = false;
	
	private boolean rowHeaderSelected = false;
	
	private boolean topLeftHeaderSelected = false;
	
	/** the owning group */
	private final CollationSpec group;
	
	private final Sheet.Array sheets = new Sheet.Array();

	/**
	 * Construct.
	 * 
	 */
	protected AreaSelection( CollationSpec group )
	{
		this.group = group;
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param selection
	 * 
	 */
	protected AreaSelection( AreaSelection selection, CopyContext context )
	{
		super( selection, context );
		// Only the group is mapped here; the areas, header flags and sheets come from copyFrom.
		group = (CollationSpec)selection.group.getDstCopy( context );
	}
	
	public CollationSpec getGroup()
	{
		return group;
	}
	
	/**
	 * Obtains the lock of the group.
	 * 
	 */
	public void getLock()
	{
		group.getLock();
	}
	
	/**
	 * Releases the lock of the group.
	 * 
	 */
	public void releaseLock()
	{
		group.releaseLock();
	}
	
	/**
	 * @param registrant
	 * @param context
	 * 
	 */
	@Override
	protected void copyFrom( Registrant registrant, CopyContext context )
	{
		AreaSelection selection = (AreaSelection)registrant;

		areas.copy( selection.areas, context );
		colHeaderSelected = selection.colHeaderSelected;
		rowHeaderSelected = selection.rowHeaderSelected;
		topLeftHeaderSelected = selection.topLeftHeaderSelected;
		super.copyFrom( registrant, context );
		// Sheets are copied with shallowCopy, while areas go through copy with the context.
		sheets.shallowCopy( selection.sheets, context );
	}
	
	/** Called after the areas change; does nothing here. */
	void onChanged(int type, int index)
	{
	}
	
	protected abstract void checkNeedsHooked();
	
	/**
	 * Invalidates the selection.
	 * 
	 */
	protected abstract void invalidate();
	
	/** Appends a new area and clears the header selection. */
	public Area newArea()
	{
		// Areas and header selection exclude each other. Adding an area drops all header flags,
		// and selecting a header clears the areas.
		topLeftHeaderSelected = false;
		rowHeaderSelected = false;
		colHeaderSelected = false;
		Area area_ = new Area();
		areas.add( area_ );
		return area_;
	}

	/**
	 * Moves the sheet to the front if it is already in the list.
	 * 
	 * @param sheet
	 * @return true if the sheet was found
	 */
	private boolean moveSheetToFront(Sheet sheet)
	{
		// Searches from the end; the sheet list holds each sheet at most once.
		for(int i = sheets.getSize(); i-- > 0; )
			if(sheets.get(i) == sheet)
			{
				sheets.move(0, 1, i);
				// setObject makes index 0 hold sheet after the move, so the sheet ends up at the
				// front.
				sheets.setObject(0, sheet);
				return true;
			}
		
		return false;
	}
	
	/**
	 * Add
	 * @param row
	 * @param col
	 */
	public void add( int row, int col )
	{
		checkNeedsHooked();
		newArea().set( row, col );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}

	/**
	 * Add area.
	 * 
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 * 
	 */
	public void add( int top, int left, int bottom, int right )
	{
		checkNeedsHooked();
		newArea().set( top, left, bottom, right );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}
	
	public void add( Area.Array arr )
	{
		checkNeedsHooked();
		int nAreas = areas.getSize();
		int size = arr.getSize();
		for ( int i = 0; i < size; i++ )
			newArea().copy( arr.get( i ) );
		
		// Reported once, with the index of the first appended area. With 3 areas and 2 added, it
		// sends (CHANGE_ADD, 3), and the new areas are at 3 and 4. An empty arr still reports
		// index 3, where no area exists.
		onChanged( CHANGE_ADD, nAreas );
		invalidate();
	}

    /**
     * Add sheet.
     * @param sheet
     */
    public void add( Sheet sheet )
    {
		checkNeedsHooked();
		_add(sheet);
		invalidate();
    }
    
	/**
	 * Neither hooks, invalidates nor notifies, so batch builders such as copy and getArea can add
	 * several sheets and invalidate once. A new sheet goes to the front, so the list runs from
	 * most recently added.
	 */
	public void _add(Sheet sheet)
	{
		if(moveSheetToFront(sheet))
			return;
		
		sheets.insert(sheet, 0);
	}
	
	/**
	 * 
	 * @param rc
	 */
	public void add( CellPosition rc )
	{
		checkNeedsHooked();
		newArea().set( rc );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}
	
	public void add( CellPosition beginRc, CellPosition endRc )
	{
		checkNeedsHooked();
		newArea().set( beginRc, endRc );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}
	
	/**
	 * 
	 * @param range_
	 * 
	 */
	public void add( RangeRef2 range_ )
	{
		checkNeedsHooked();
		newArea().copy( range_ );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}
	
	/**
	 * Converts all areas to text.
	 *  
	 * @param limit
	 * @return the set formatted as areas.
	 * 
	 */
	public TextBuffer areasToText(RefFormat limit)
	{
		return areasToText(limit, false, false, null);
	}
	
	/**
	 * Converts all areas to text.
	 *  
	 * @param limit
	 * @return the set formatted as areas.
	 */
	public TextBuffer areasToText(RefFormat limit, 
										boolean addExcelSheetPrefix, 
										boolean addOlapSheetPrefix, 
										String namedRanges)
	{
		checkNeedsHooked();
		TextBuffer data = new TextBuffer();
		AreaRegion.areasToText( areas, data, addExcelSheetPrefix, addOlapSheetPrefix, null, limit, namedRanges);
		return data;
	}

    /**
     * Converts all areas to text.
     *  
     * @param limit
     * @return the set formatted as areas.
     */
    public TextBuffer areasToText(RefFormat limit, 
											String namedRanges)
    {
    	return areasToText(limit, false, false, namedRanges);
    }
	
	/**
	 * Clear.
	 * 
	 */
	@Override
	public void clear()
	{
		checkNeedsHooked();
		// _clear also drops sheets and header flags; clearAreas keeps both.
		_clear();
		onChanged(CHANGE_CLEAR, -1);
		invalidate();
	}
	
	public void _clear()
	{
		sheets.clear();
		areas.clear();
		topLeftHeaderSelected = false;
		rowHeaderSelected = false;
		colHeaderSelected = false;
	}
	
	/**
	 * Clear areas.
	 * 
	 */
	public void clearAreas()
	{
		checkNeedsHooked();
		areas.clear();
		onChanged(CHANGE_CLEAR, -1);
		invalidate();
	}

	/**
	 * dt is not used, and unlike the public add methods this one skips checkNeedsHooked.
	 */
	protected void addArea( int top, int left, 
		int bottom, int right, UpdateContext dt )
	{
		Area area = newArea();
		area.set( top, left, bottom, right );
		onChanged( CHANGE_ADD, areas.getSize() - 1 );
		invalidate();
	}
	
	/**
	 * @param cfg
	 */
	protected void resetAreas( UpdateContext cfg )
	{
		// cfg is not used, and checkNeedsHooked is skipped.
		areas.clear();
		onChanged( CHANGE_CLEAR, -1 );
		invalidate();
	}
	
	/**
	 * Clear headers.
	 * 
	 * @return true if any header was selected.
	 *  
	 */
	public boolean clearHeaders()
	{
		checkNeedsHooked();
		// Captured before the flags are reset; invalidate runs even if nothing was selected.
		boolean ret = colHeaderSelected | rowHeaderSelected | topLeftHeaderSelected;
		topLeftHeaderSelected = false;
		rowHeaderSelected = false;
		colHeaderSelected = false;
		invalidate();
		return ret;
	}
	
	/**
	 * Clear sheets.
	 * 
	 */
	public void clearSheets()
	{
		checkNeedsHooked();
		sheets.clear();
		invalidate();
	}

	/**
	 * Copies the sheet and the areas of a region.
	 * 
	 * @param arr
	 * 
	 */
	public void copy( AreaRegion arr )
	{
		checkNeedsHooked();
		_clear();
		if(arr.m_sheet != null)
			_add(arr.m_sheet);
		
		for ( int i = 0, e = arr.getAreaCount(); i < e; i++ )	
			newArea().copy( arr.getAreaConst( i ) );
		
		// Reported as CHANGE_CLEAR even though areas were added, so listeners treat it as a full
		// replacement.
		onChanged(CHANGE_CLEAR, -1);
		invalidate();
	}

	/** Whether one of the areas holds the cell. */
	public boolean contains(int row, int col)
	{
		for (int i = 0; i < getAreaCount(); i++)
			if (getAreaConst(i).contains(row, col))
				return true;
		return false;
	}

	public RangeRef2 getAreaConst(int anRangeId)
	{
		checkNeedsHooked();
		return areas.get( anRangeId );
	}
	
	public void getArea(int index, Area area)
	{
		checkNeedsHooked();
		Area tmp = areas.get(index);
		area.copy(tmp);
	}
	
	/**
	 * Fills a selection with the sheets and one area; creates it if null.
	 * 
	 */
	public RangeImpl getArea(RangeImpl bg, int index)
	{
		checkNeedsHooked();
		if(bg == null)
			bg = new RangeImpl(getGroup());
		
		bg._clear();
		
		// Walks backwards because _add inserts at the front. For sheets [A,B,C] it adds C, then B,
		// then A, so bg gets [A,B,C] in the same order.
		for ( int i = sheets.getSize(); i-- > 0; ) 
			bg._add(sheets.get(i));
		
		bg.newArea().copy(areas.get(index));
		bg.invalidate();
		return bg;
	}

	public int getAreaCount()
	{
		checkNeedsHooked();
		return areas.getSize();
	}
	
	public Area.Array getAreas()
	{
		checkNeedsHooked();
		// This is the live array. Changes made through it bypass onChanged and invalidate.
		return areas;
	}
	
	public Sheet[] getSheets()
	{
		// A new array, so the caller may change it without touching the selection.
		Sheet[] sheets = new Sheet[getSheetCount()];
		System.arraycopy( this.sheets.getObjects(), 0, sheets, 0, sheets.length );
		return sheets;
	}
	
	public Sheet getSheet(int i)
	{
		checkNeedsHooked();
		return sheets.get(i);
	}
	
	public int getSheetCount()
	{
		checkNeedsHooked();
		return sheets.getSize();
	}
	
	/**
	 * Check for headers selection.
	 * 
	 */
	public boolean isAnyHeaderSelected()
	{
		return colHeaderSelected | rowHeaderSelected | topLeftHeaderSelected;
	}
	
	/**
	 * Is "sheet column" header selected.
	 * 
	 * @return true, if "sheet column" header is selected.
	 */
	public boolean isColHeaderSelected()
	{
		return colHeaderSelected;
	}
	
	public boolean isRowHeaderSelected()
	{
		return rowHeaderSelected;
	}

	public boolean isTopLeftHeaderSelected()
	{
		return topLeftHeaderSelected;
	}
	
	/**
	 * Deletes an area.
	 * 
	 * @param index
	 * 
	 */
	public void removeArea( int index )
	{
		checkNeedsHooked();
		areas.delete( index, 1 );
		onChanged(CHANGE_REMOVE, index);
	}
	
	/**
	 * 
	 * @param index
	 * 
	 */
	public void removeSheet( int index )
	{
		checkNeedsHooked();
		sheets.delete( index, 1 );
	}
	
	public void set( RangeRef2 range )
	{
		checkNeedsHooked();
		areas.clear();
		newArea().copy( range );
		onChanged( CHANGE_CLEAR, -1 );
		invalidate();
	}
	
	public void setArea(int index, CellRef rc)
	{
		checkNeedsHooked();
		
		// Index equal to the area count appends; any other index must name an existing area.
		if(index == getAreaCount())
		{
			newArea().set(rc.getRow(), rc.getCol(), rc.getRow(), rc.getCol());
			onChanged(CHANGE_ADD, index);
		}
		else
		{
			areas.get(index).set(rc.getRow(), rc.getCol(), rc.getRow(), rc.getCol());
			onChanged(CHANGE_SET, index);
		}
		
		invalidate();
	}
	
	/**
     * Sets the area at index, or appends it when index is the area count.
	 * 
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 * 
	 */
	public void setArea( int index, int top, int left, 
		int bottom, int right )
	{
		checkNeedsHooked();
		if(index == getAreaCount())
		{
			newArea().set(top, left, bottom, right);
			onChanged(CHANGE_ADD, index);
		}
		else
		{
			areas.get(index).set(top, left, bottom, right);
			onChanged(CHANGE_SET, index);
		}
		
		invalidate();
	}
	
	public void setArea( int index, RangeRef2 range_ )
	{
		checkNeedsHooked();
		if(index == getAreaCount())
		{
			newArea().copy(range_);
			onChanged(CHANGE_ADD, index);
		}
		else
		{
			areas.get(index).copy(range_);
			onChanged(CHANGE_SET, index);
		}
		
		invalidate();
	}
	
	/**
	 * Set column header selection.
	 * 
	 * @param select
	 * 
	 */
	public void setColHeaderSelected( boolean select )
	{
		checkNeedsHooked();
		// Selecting clears the areas but keeps the other header flags. Deselecting leaves the
		// areas alone.
		if ( select )
			clearAreas();
		
		colHeaderSelected = select;
		invalidate();
	}
	
	public void setHeadersSelected(boolean topLeft, boolean row, boolean col)
	{
		checkNeedsHooked();
		// When nothing changes, this does not invalidate and keeps the areas.
		if(topLeftHeaderSelected != topLeft || rowHeaderSelected != row || colHeaderSelected != col)
		{
			// Areas are cleared whenever at least one header stays selected, even if another is
			// being turned off.
			if(topLeft || row || col)
				clearAreas();
	
			topLeftHeaderSelected = topLeft;
			rowHeaderSelected = row;
			colHeaderSelected = col;
			invalidate();
		}
	}
	
	/**
	 * 
	 * @param select
	 * 
	 */
	public void setRowHeaderSelected( boolean select )
	{
		checkNeedsHooked();
		if ( select )
			clearAreas();
		
		rowHeaderSelected = select;
		invalidate();
	}

	public void setTopLeftHeaderSelected( boolean select )
	{
		checkNeedsHooked();
		if ( select )
			clearAreas();
		
		topLeftHeaderSelected = select;
		invalidate();
	}

}
