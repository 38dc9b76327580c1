/*
 * Abstract base for a pivot table field, holding its name, its owning range, the area it sits in,
 * an optional filter drop-down shape, a value format and a bit mask of hit item indexes. Position
 * and moves are worked out through the field's area, and each move ends by telling the range that
 * its layout changed. The inner API class is the public face: most of its methods take the pivot
 * lock, reject a deleted field or an invalid range, and wrap each change in an undo block before
 * calling the protected method. Field kinds that support settings, summaries, calculated items,
 * grouping or page items override the defaults here, which throw. NullItem is a do-nothing
 * placeholder item, and Array is a name-searchable list of fields.
 */
package pivot;

import text.collation.CollationSpec;
import text.collation.CopyUtil;
import text.collation.LocaleInfo;
import text.collation.NotSupportedException;
import text.collation.ObjectDeletedException;
import text.collation.Registrant;
import text.collation.InvalidIndexException;
import text.collation.SharedArray;
import text.collation.SharedObject;
import text.collation.TextBuffer;
import text.collation.ValueFormat;

import R.ComboBoxSupport;
import R.CopyContext;
import R.AreaRegion;
import R.CellAnchor;
import R.Sheet;
import R.Workbook;

import com.mirafen.CellException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are built against one PivotRange that never changes; the area, name, flags and filter
 * shape start empty and are set later by the range or by sharedCopy.
 */
public abstract class HitTarget extends SharedObject implements AbstractField, PivotReference
{
	HitTarget( PivotRange r )
	{
		m_range = r;
		m_area = null;
		m_bDeleteNoCheck = false;
		m_name = null;
		m_filterShape = null;
		m_lookupName = new TextBuffer();
	}

	/**
	 * Takes the given buffer as the name without copying it, unlike setName and sharedCopy, which
	 * make their own buffer.
	 */
	HitTarget( PivotRange r, TextBuffer name )
	{
		this( r );
		m_name = name;
	}

	/**
	 * The copy context must be the sheet-level CopyContext, or the cast fails. The name is copied
	 * into a fresh buffer so source and copy never share one. The area is not taken from the
	 * source: the copy uses the area of the same type in its own pivot, found through getPivot.
	 * The filter shape is copied only during undo or a whole-book copy; in any other copy this
	 * field keeps whatever shape it already had.
	 */
	@Override public void sharedCopy( Registrant src, text.collation.CopyContext sc )
	{
		HitTarget df = (HitTarget) src;
		CopyContext ed = (CopyContext) sc;

		m_name = df.m_name != null ? new TextBuffer( df.m_name ) : null;
		m_bDeleteNoCheck = df.m_bDeleteNoCheck;
		super.sharedCopy( src, sc );

		PivotArea a = df.getArea2();
		m_area = a != null ? getPivot().getArea( a.getType() ) : null;
		if( sc.isUndo() || ed.isCopyEntireBook() )
			m_filterShape = (ComboBoxSupport) CopyUtil.getDstCopy( df.m_filterShape, sc );
	}

	public boolean isDeleted()
	{
		return m_bDeleted;
	}

	/**
	 * Besides setting the flag, tells the owning range that one of its fields was deleted; nothing
	 * here clears the flag again.
	 */
	public void setDeleted()
	{
		m_bDeleted = true;
		m_range.fieldDeleted();
	}

   protected abstract void refresh();

	protected final PivotRange getPivot()
	{
		return m_range;
	}

	/** The range of the field (as getPivot, for the settings objects). */
	public PivotRange getPivotRange()
	{
		return m_range;
	}

	/** The number format of the field's values, null for the book's default. */
	public ValueFormat getValueFormat()
	{
		return m_valueFormat != null ? m_valueFormat : getBook2().getDefaultValueFormat();
	}

	public void setValueFormat( ValueFormat vf )
	{
		m_valueFormat = vf;
	}

	protected final Workbook getBook2()
	{
		return m_range.getBook();
	}

	public final CollationSpec getGroup()
	{
		return getPivot().getCollationSpec();
	}

   /**
    * Both range getters return null here; field kinds with cells on the sheet give their own
    * answer.
    */
   protected AreaRegion getSheetRange()
   {
      return null;
   }

	protected AreaRegion getRange( boolean bUseSummaryView )
   {
      return null;
   }

	protected FieldFilter getNullItem()
	{
		return m_nullItem;
	}

	abstract void prepare();

	abstract void finish();

	abstract boolean isValid();

	// Hit flags, one bit per item index
	public final void setHit( int mask )
	{
		m_hitMask = mask;
	}

	public final void setHit( short s )
	{
		m_hitMask |= ( 1 << s );
	}

	public final void setHit()
	{
		m_hitMask = 0xffff;
	}

	public final void clearHit()
	{
		m_hitMask = 0;
	}

	public final int getHit()
	{
		return m_hitMask;
	}

	public final boolean isHit()
	{
		return m_hitMask != 0;
	}

	public final boolean isHit( short s )
	{
		return ( m_hitMask & ( 1 << s ) ) != 0;
	}

	public boolean setHitItems( int flags )
	{
		return false;
	}

	/**
	 * Every field is movable by default; canMove and setPosition do not consult this.
	 */
	protected boolean isMovable()
	{
		return true;
	}

	protected boolean isDeleteNoCheck()
	{
		return m_bDeleteNoCheck;
	}

	protected void setDeleteNoCheck( boolean b )
	{
		m_bDeleteNoCheck = b;
	}

	protected PivotArea getArea2()
	{
		return m_area;
	}

	protected void setArea( PivotArea a )
	{
		m_area = a;
	}

	/**
	 * A summary field flagged delete-no-check is looked up in the range's summary field list,
	 * which needs it to be a PivotItem; any other field reports its index in its area, or 0 when
	 * it has no area.
	 */
	public int getPosition()
	{
		if( isSummary() && isDeleteNoCheck() )
			return getPivot().getSummaryFields().indexOf( (PivotItem) this );
		return m_area != null ? m_area.indexOf( this ) : 0;
	}

	/**
	 * Needs an area and a known move type, else false. Moving toward the start needs index above 0
	 * and toward the end index below size minus 1; with three fields, the field at index 2 cannot
	 * move to the end or to the next slot.
	 */
	protected boolean canMove( MoveCommand.EMoveType eType )
	{
		PivotArea a = getArea2();
		if( a == null )
			return false;

		int iSize = a.getSize();
		int index = getPosition();

		if( eType == MoveCommand.EMoveType.eToBeginning || eType == MoveCommand.EMoveType.eToPrevious )
			return index > 0;

		if( eType == MoveCommand.EMoveType.eToEnd || eType == MoveCommand.EMoveType.eToNext )
			return index < iSize - 1;

		return false;
	}

	/**
	 * The anchor is marked not to move with the cells. The shape is flagged as a filter control,
	 * given its model and handler types, added to the sheet's drawing layer and then stored
	 * through setFilterShape, so the field owns it from then on.
	 */
	protected void addFilterShape(
			Sheet pS, int iTopLeftCol, int iTopLeftRow,
			int iBottomRightCol, int iBottomRightRow, boolean bCopy ) throws CellException
	{
		CellAnchor e = new CellAnchor();
		e.set( iTopLeftCol, iTopLeftRow, iBottomRightCol, iBottomRightRow );
		e.m_bDontMove = true;

		ComboBoxSupport shape = new ComboBoxSupport( pS, e, bCopy );
		shape.setUsedByFilter( true );
		ComboBoxSupport.Model model = (ComboBoxSupport.Model) shape.getModel();
		model.setType( 2 );
		model.getHandler().setType( (short) 1 );

		pS.getDrawingImpl().addShape( shape );
		setFilterShape( shape );
	}

	/**
	 * The shape is deleted only if it is still live, but the reference is cleared in both cases,
	 * so calling this twice is harmless.
	 */
	protected void removeFilterShape() throws CellException
	{
		ComboBoxSupport shape = m_filterShape;
		if( shape != null && !shape.isDeleted() )
			shape.deleteNoCheck();
		m_filterShape = null;
	}

	/**
	 * Passing null deletes the current shape, not just the reference; a non-null shape replaces
	 * the stored one without deleting the old one.
	 */
	protected void setFilterShape( ComboBoxSupport shape ) throws CellException
	{
		if( shape == null )
			removeFilterShape();
		else
		{
			m_filterShape = shape;
		}
	}

	protected ComboBoxSupport getFilterShape()
	{
		return m_filterShape;
	}

	protected boolean isSummary()
	{
		return false;
	}

	protected boolean isDataField2()
	{
		return false;
	}

	protected boolean isCalculated()
	{
		return false;
	}

	protected boolean isNumeric2()
	{
		return true;
	}

	public TextBuffer getName()
	{
		return m_name;
	}

	/**
	 * On first use the name is copied into a new buffer; afterwards the existing buffer is
	 * reinitialised in place, so a buffer obtained from getName earlier stays attached to this
	 * field's name.
	 */
	public void setName( TextBuffer name )
	{
		if( m_name == null )
			m_name = new TextBuffer( name );
		else
			m_name.init( name );
	}

	/**
	 * Only another field with the name counts as a clash, so renaming a field to its own current
	 * name passes.
	 */
	public void checkName( TextBuffer name ) throws DuplicateNameException
	{
		HitTarget df = getPivot().findField( name );
		if( df != null && df != this )
			throw new DuplicateNameException( DuplicateNameException.eDuplicateFieldName );
	}

	protected void beforeRemove() throws CellException
	{
	}

	protected void afterRemove()
	{
	}

	protected abstract void initialize( PivotRange p );

	protected boolean isFiltered()
	{
		return false;
	}

	protected abstract boolean allowsRowArea();
	protected abstract boolean allowsColumnArea();
	protected abstract boolean allowsDataArea();
	protected abstract boolean allowsPageArea();

	/**
	 * A null area is judged by the page rules, and an area of any type other than page, row,
	 * column or data is always allowed.
	 */
	protected boolean isAllowedIn( PivotArea which )
	{
		if( which == null )
			return allowsPageArea();

		switch( which.getType() )
		{
		default:
			return true;

		case PivotArea.ePage:
			return allowsPageArea();

		case PivotArea.eRow:
			return allowsRowArea();

		case PivotArea.eColumn:
			return allowsColumnArea();

		case PivotArea.eData:
			return allowsDataArea();
		}
	}

	/**
	 * When the target lies after the current slot it is raised by one to allow for the field's own
	 * slot. Moving from 1 to 3 in a four-field area gives 4, which is out of range and so becomes
	 * -1, the same value moveToLast passes. Moving from 2 to 0 stays 0. A summary field can be
	 * reordered only inside the summary area, and only when flagged delete-no-check.
	 */
	public void setPosition( int index ) throws CellException
	{
		int i = getPosition();
		if( i == index )
			return;

		if( i < index )
			index += 1;

		PivotArea a = null;
		if( isSummary() )
			if( isDeleteNoCheck() )
				a = getPivot().getSummaryArea();
			else
				throw new PivotMoveException( PivotMoveException.eCannotReorder );
		else
			a = getArea2();
		if( a == null )
			throw new PivotMoveException( PivotMoveException.eCannotReorder );

		int iSize = a.getSize();

		if( index < 0 || index >= iSize )
			index = -1;

		a.moveField( a, this, index );
		getPivot().layoutChanged();
	}

	protected void moveToFirst() throws CellException
	{
		setPosition( 0 );
	}

	protected void moveToLast() throws CellException
	{
		setPosition( -1 );
	}

	protected void moveNext() throws CellException
	{
		int iPosition = getPosition();
		setPosition( iPosition + 1 );
	}

	protected void movePrevious() throws CellException
	{
		int iPosition = getPosition();
		setPosition( iPosition - 1 );
	}

	/**
	 * From here the settings, summary, calculated-item, grouping, formula and item methods throw
	 * NotSupportedException by default; only hasCalculatedItem2 answers false instead.
	 */
	protected DataFieldSettings getDataFieldSettings2()
	{
		throw new NotSupportedException();
	}

	protected void setDataFieldSettings( DataFieldSettings raw ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected PivotItem getSummaryItem( int index )
	{
		throw new NotSupportedException();
	}

	protected int getSummaryCount2()
	{
		throw new NotSupportedException();
	}

	protected SummaryFieldSettings getSummaryFieldSettings2()
	{
		throw new NotSupportedException();
	}

	protected void checkSummarySettings( SummaryFieldSettings ws ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected void setSummaryFieldSettings2( SummaryFieldSettings ws ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected PivotItemData addCalculatedItemInternal(
			String name, String formula, LocaleInfo li ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected void applyFieldGroupDef2( FieldGroupDef field ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected void checkCanAddCalculatedItem2() throws PivotFormulaException
	{
		throw new NotSupportedException();
	}

	protected FieldGroupDef createFieldGroupDef2()
	{
		throw new NotSupportedException();
	}

	protected FieldGroupDef getFieldGroupDef2()
	{
		throw new NotSupportedException();
	}

	protected void deleteCalculatedItem2( String name ) throws CellException
	{
		throw new NotSupportedException();
	}

	protected int getCalculatedItemCount2() throws PivotFormulaException
	{
		throw new NotSupportedException();
	}

	protected PivotItemData getCalculatedItem2( int index )
			throws PivotFormulaException
	{
		throw new NotSupportedException();
	}

	protected String getFormula( LocaleInfo li )
	{
		throw new NotSupportedException();
	}

	protected boolean hasCalculatedItem2() throws PivotFormulaException 
	{
		return false;
	}

	protected void setFormula( String formula, LocaleInfo li )
			throws CellException
	{
		throw new NotSupportedException();
	}

	protected PivotFieldSettings getFieldSettings2()
	{
		throw new NotSupportedException();
	}

	protected void setFieldSettings2( PivotFieldSettings settings ) throws CellException
	{
		throw new NotSupportedException();
	}

	public FieldFilter getAbstractItem( int index )
	{
		throw new NotSupportedException();
	}

	protected FieldFilter getItemByName( TextBuffer name )
	{
		throw new NotSupportedException();
	}

	protected abstract int indexOf( FieldFilter item );

	protected int getItemCount2() throws PivotFormulaException
	{
		throw new NotSupportedException();
	}

	/**
	 * A summary field with no area but the delete-no-check flag is removed from the summary area;
	 * a field with no area at all is left as it is, with no layout change.
	 */
	protected void hide2() throws CellException
	{
		PivotRange r = getPivot();
		PivotArea a = getArea2();
		if( isSummary() && a == null && isDeleteNoCheck() )
			a = r.getSummaryArea();
		if( a != null )
		{
			a.removeField( this );
			r.layoutChanged();
		}
	}

	protected boolean isGrouped2()
	{
		return false;
	}

	/**
	 * These four page methods fail with the not-in-page-area code unless a field kind overrides
	 * them.
	 */
	protected FieldFilter getPageItem() throws PivotFormulaException
	{
		throw new PivotFormulaException( PivotFormulaException.eFieldNotInPageArea );
	}

	protected void setPageName( String name ) throws PivotFormulaException
	{
		throw new PivotFormulaException( PivotFormulaException.eFieldNotInPageArea );
	}

	protected void setPageItem( PivotItemData item ) throws PivotFormulaException
	{
		throw new PivotFormulaException( PivotFormulaException.eFieldNotInPageArea );
	}

	protected FieldFilter.Array getPageItems2() throws PivotFormulaException
	{
		throw new PivotFormulaException( PivotFormulaException.eFieldNotInPageArea );
	}

	/**
	 * Only row and column fields can be inner: the field must sit at its area's inner position.
	 */
	protected boolean isInner2()
	{
		PivotArea a = getArea2();
		if( a != null && ( a.getType() == PivotArea.eRow || a.getType() == PivotArea.eColumn ) )
			return getPosition() == a.getInnerPosition();
		return false;
	}

	protected TextBuffer getSourceName()
	{
		throw new NotSupportedException();
	}

	/**
	 * The wrapper is created on first request and then reused, so each field hands out one API
	 * object; it is transient and not kept by serialization.
	 */
	public PivotField getFieldAPI()
	{
		if( m_fieldAPI == null )
			m_fieldAPI = new API();
		return m_fieldAPI;
	}

	public static HitTarget fromAPI( PivotField field )
	{
		return field.getField();
	}

	//---------------------------------------------------------
	// Inner Classes
	//---------------------------------------------------------

	protected class API implements PivotField
	{
		public final HitTarget getField()
		{
			return HitTarget.this;
		}

		/**
		 * The item's API object is fetched after commit and before end, while the undo block is
		 * still open. Callers must already hold the pivot lock and have checked that the field is
		 * not deleted.
		 */
		private PivotFieldItem addCalculatedItemImpl( String where, String what, LocaleInfo li )
				throws CellException
		{
			if( getPivot().isRangeInvalid() )
				throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

			UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
			PivotItemData i = getField().addCalculatedItemInternal( where, what, li );
			b.commit();

			PivotFieldItem item = i.getItemAPI();
			b.end();
			return item;
		}

		public PivotFieldItem addCalculatedItem( String where, String what )
				throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				// The invariant locale is used here, and the book's basic locale in the Local
				// variant.
				return addCalculatedItemImpl( where, what,
						getGroup().getBasicLocaleInfo( LocaleInfo.eInvariant ) );
			}
			finally
			{
				releaseLock();
			}
		}

		public PivotFieldItem addCalculatedItemLocal( String where, String what )
				throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return addCalculatedItemImpl( where, what, getGroup().getBasicLocaleInfo() );
			}
			finally
			{
				releaseLock();
			}
		}

		public void applyFieldGroupDef( FieldGroupDef field ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().applyFieldGroupDef2( field );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean canAddToArea( PivotAreaApi area )
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				HitTarget df = getField();
				PivotArea a = PivotArea.fromAPI( area );
				return df.isAllowedIn( a );
			}
			finally
			{
				releaseLock();
			}
		}

		public void checkCanAddCalculatedItem()
				throws PivotFormulaException, PivotRangeException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				getField().checkCanAddCalculatedItem2();
			}
			finally
			{
				releaseLock();
			}
		}

		public void checkCanShowDateGroupDialog() throws PivotRangeException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
			}
			finally
			{
				releaseLock();
			}
		}

		public void checkCanShowFieldSettings() throws PivotRangeException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Unlike its neighbours, this check and the next one run without taking the pivot lock.
		 */
		public void checkCanShowItemFilterDlg() throws PivotRangeException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			if( getPivot().isRangeInvalid() )
				throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
		}

		public void checkCanShowNumericGroupDialog() throws PivotRangeException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			if( getPivot().isRangeInvalid() )
				throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
		}

		public FieldGroupDef createFieldGroupDef() throws PivotRangeException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				return getField().createFieldGroupDef2();
			}
			finally
			{
				releaseLock();
			}
		}

		public void deleteCalculatedItem( String where ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().deleteCalculatedItem2( where );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Only PivotFormulaException is turned into 0; the NotSupportedException of a field kind
		 * without calculated items passes through.
		 */
		public int getCalculatedItemCount()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			getLock();
			try
			{
				return getField().getCalculatedItemCount2();
			}
			catch( PivotFormulaException e )
			{
				return 0;
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * A PivotFormulaException gives null rather than an item.
		 */
		public PivotFieldItem getCalculatedItem( int i )
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			getLock();
			try
			{
				return getField().getCalculatedItem2( i ).getItemAPI();
			}
			catch( PivotFormulaException e )
			{
				return null;
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean hasCalculatedItem()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			getLock();
			try
			{	
				return getField().hasCalculatedItem2();
			}
			catch( PivotFormulaException e )
			{
				return false;
			}
			finally
			{
				releaseLock();
			}
		}

		public DataFieldSettings getDataFieldSettings()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().getDataFieldSettings2();
		}

		public FieldGroupDef getFieldGroupDef()
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return getField().getFieldGroupDef2();
			}
			finally
			{
				releaseLock();
			}
		}

		private String getFormulaImpl( LocaleInfo li )
		{
			return getField().getFormula( li );
		}

		public String getFormula()
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return getFormulaImpl( getGroup().getBasicLocaleInfo( LocaleInfo.eInvariant ) );
			}
			finally
			{
				releaseLock();
			}
		}

		public String getFormulaLocal()
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return getFormulaImpl( getGroup().getBasicLocaleInfo() );
			}
			finally
			{
				releaseLock();
			}
		}

		public PivotFieldSettings getFieldSettings()
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return getField().getFieldSettings2();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * The index must fall in 0 to getItemCount minus 1; with 4 items, 4 throws
		 * InvalidIndexException.
		 */
		public PivotFieldItem getItem( int i ) throws InvalidIndexException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( i < 0 || i >= getItemCount() )
					throw new InvalidIndexException();

				return getField().getAbstractItem( i ).getItemAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Returns null when no item has the name.
		 */
		public PivotFieldItem getItem( String name )
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				// Shared lookup buffer, used under the pivot lock
				m_lookupName.init( name );

				FieldFilter i = getField().getItemByName( m_lookupName );
				return i != null ? i.getItemAPI() : null;
			}
			finally
			{
				releaseLock();
			}
		}

		public int getItemCount()
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				return getField().getItemCount2();
			}
			catch( PivotFormulaException e )
			{
				return 0;
			}
			finally
			{
				releaseLock();
			}
		}

		public void getLock()
		{
			getPivot().lock();
		}

		public String getName()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().getName().toString();
		}

		public PivotArea getArea()
		{
			return getField().getArea2();
		}

		/**
		 * The flag is read from the outer field, which is the same object getField returns.
		 */
		public Orientation.EArea getOrientation()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			// A field with no area reports the hidden area, or the data area with the
			// delete-no-check flag.
			Orientation.EArea area = Orientation.EArea.eHidden;
			PivotArea a = getArea();
			if( a != null )
				area = Orientation.EArea.fromValue( a.getType() );
			else
				if( isDeleteNoCheck() )
					area = Orientation.EArea.eData;

			return area;
		}

		public int getPosition()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().getPosition();
		}

		public String getSourceName()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().getSourceName().toString();
		}

		/**
		 * The bound comes from getSummaryCount, so with 3 summaries only 0 to 2 pass.
		 */
		public PivotField getSummary( int index )
				throws PivotFormulaException, InvalidIndexException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			if( index < 0 || index >= getSummaryCount() )
				throw new InvalidIndexException();

			return getField().getSummaryItem( index ).getFieldAPI();
		}

		public int getSummaryCount()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();
			return getField().getSummaryCount2();
		}

		public SummaryFieldSettings getSummaryFieldSettings()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().getSummaryFieldSettings2();
		}

		public void hide() throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().hide2();
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isCalculated()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isCalculated();
		}

		public boolean isDataField()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isDataField2();
		}

		public boolean isDeleted()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isDeleted();
		}

		public boolean isGrouped()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isGrouped2();
		}

		public boolean isInner()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isInner2();
		}

		public boolean isNumeric()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isNumeric2();
		}

		public boolean isSummary()
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			return getField().isSummary();
		}

		public void releaseLock()
		{
			getPivot().unlock();
		}

		public void setDataFieldSettings( DataFieldSettings raw ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setDataFieldSettings( raw );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setFieldSettings( PivotFieldSettings info ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setFieldSettings2( info );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		private void setFormulaImpl( String formula, LocaleInfo li )
				throws CellException
		{
			if( getPivot().isRangeInvalid() )
				throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

			UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
			getField().setFormula( formula, li );
			b.commit();
			b.end();
		}

		public void setFormula( String formula ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				setFormulaImpl( formula, getGroup().getBasicLocaleInfo( LocaleInfo.eInvariant ) );
			}
			finally
			{
				releaseLock();
			}
		}

		public void setFormulaLocal( String formula ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				setFormulaImpl( formula, getGroup().getBasicLocaleInfo() );
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Runs without the pivot lock or an undo block. A null name is rejected, and the duplicate
		 * check runs before the new name is stored, so a clash leaves the old name untouched;
		 * afterwards the layout is marked changed and the range refreshed if needed.
		 */
		public void setName( String name ) throws CellException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			if( getPivot().isRangeInvalid() )
				throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

			if( name == null )
				throw new InvalidNameException( InvalidNameException.eInvalidFieldName );

			TextBuffer buffName = new TextBuffer( name );
			HitTarget.this.checkName( buffName );
			getField().setName( buffName );
			getPivot().layoutChanged();
			getPivot().updateIfChanged();
		}

		public void setSummaryFieldSettings( SummaryFieldSettings ws ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );
				// Validation runs before the undo block opens, so settings that fail it never
				// start an undo step.
				checkSummarySettings( ws );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setSummaryFieldSettings2( ws );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Without the lock; a field outside the page area throws PivotFormulaException from
		 * getPageItem.
		 */
		public PivotFieldItem getPage() throws PivotFormulaException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			FieldFilter i = getField().getPageItem();
			return i != null ? i.getItemAPI() : null;
		}

		public void setPage( String pageItemName ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setPageName( pageItemName );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setPage( PivotFieldItem pageItem ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setPageItem( PivotItemData.fromAPI( pageItem ) );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Only the conversion to API items is guarded: it yields null on any exception, while a
		 * failure in getPageItems2 still propagates.
		 */
		public PivotFieldItem []getPageItems() throws PivotFormulaException
		{
			if( getField().isDeleted() )
				throw new ObjectDeletedException();

			FieldFilter.Array aItems = getField().getPageItems2();
			try
			{
				return PivotItemData.toItemAPIs( aItems );
			}
			catch( Exception e )
			{
				return null;
			}
		}

		public void setPosition( int iPosition ) throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				getField().setPosition( iPosition );
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * An ungrouped field returns at once, before the range check. A grouped field must be a
		 * RangeField, or the cast fails.
		 */
		public void ungroup() throws CellException
		{
			getLock();
			try
			{
				if( getField().isDeleted() )
					throw new ObjectDeletedException();

				if( !getField().isGrouped2() ) return;

				if( getPivot().isRangeInvalid() )
					throw new PivotRangeException( PivotRangeException.eInvalidPivotRange );

				UndoBlock b = UndoBlock.begin( getPivot(), getPivot().getBook() );
				((RangeField) getField()).ungroupField();
				b.commit();
				b.end();
			}
			finally
			{
				releaseLock();
			}
		}
	}

	/**
	 * Placeholder item with no name, formula or group, position -1, never visible or showing
	 * detail; every setter is ignored except the hit flag, which it keeps.
	 */
	private class NullItem extends SharedObject implements FieldFilter
	{

		public void checkName( TextBuffer name ) { }

		public CollationSpec getGroup()
		{
			return null;
		}

		public TextBuffer getName()
		{
			return null;
		}

		public TextBuffer getSourceName()
		{
			return null;
		}

		public boolean isCalculated()
		{
			return false;
		}

		public boolean isHit()
		{
			return m_hit;
		}

		public boolean isNullItem()
		{
			return true;
		}

		public boolean isShowingDetail()
		{
			return false;
		}

		public boolean isSummary()
		{
			return false;
		}

		public boolean isVisible()
		{
			return false;
		}

		public String getFormula( LocaleInfo li )
		{
			return null;
		}

		public int getPosition()
		{
			return -1;
		}

		public void setFormula( String formula, LocaleInfo li )
		{
		}

		public void setHit()
		{
			m_hit = true;
		}

		public void setName( TextBuffer name )
		{
		}

		public void clearHit()
		{
			m_hit = false;
		}

		public void setPosition( int index )
		{
		}

		public void setShowDetail( boolean bShow )
		{
		}

		public void setVisibility( boolean bVisible)
		{
		}

		public PivotFieldItem getItemAPI()
		{
			return null;
		}

		private boolean m_hit;
	}

	/**
	 * List of fields searched by name without regard to case. Storage is the m_list below rather
	 * than the superclass.
	 */
	public static class Array extends SharedArray
	{
		protected HitTarget getField2( int i )
		{
			return (HitTarget) getObject( i );
		}

		/**
		 * Scans from the end, so among names equal ignoring case the highest index wins: with
		 * Sales at 0 and SALES at 2, looking up sales gives 2.
		 */
		protected int indexOfName( TextBuffer name )
		{
			int i = getSize();
			while( --i >= 0 )
			{
				HitTarget df = getField2( i );
				if( df.getName().toString().equalsIgnoreCase( name.toString() ) )
					return i;
			}
			return -1;
		}


		public Array()
		{
			super( HitTarget.class );
		}

		public HitTarget getItem( int i )
		{
			return getField2( i );
		}

		// the fields keep their own indexes: a settings object's list does not number them
		private final List<Object> m_list = new ArrayList<>();

		/**
		 * The cast means anything other than a HitTarget is rejected with a ClassCastException.
		 */
		@Override
		public void add( Object o )
		{
			m_list.add( (HitTarget) o );
		}

		@Override
		public Object getObject( int i )
		{
			return m_list.get( i );
		}

		@Override
		public int getSize()
		{
			return m_list.size();
		}

		@Override
		public void clear()
		{
			m_list.clear();
		}

		/** The index of the field of that name (case ignored), -1 for none. */
		public int find( TextBuffer name )
		{
			return indexOfName( name );
		}

		public HitTarget getHitTarget( int i )
		{
			return getField2( i );
		}

		public void clearContents()
		{
			clear();
		}

		/** The index of the field of that name (case ignored), -1 for none. */
		public int indexOf( TextBuffer name )
		{
			return indexOfName( name );
		}
	}

	public int getIndex()
	{
		return super.getIndex();
	}

	/**
	 * Null when the field has no name yet.
	 */
	public String getNameString()
	{
		TextBuffer s = currentName();
		return s != null ? s.toString() : null;
	}

	private TextBuffer currentName()
	{
		return m_name;
	}

	/**
	 * Code 0 leaves the area as it is; 1, 2 and 4 put the field in the row, column or page area; 8
	 * sets the delete-no-check flag without touching the area. Any other code throws
	 * AssertionError.
	 */
	public void setAxis( int axisCode )
	{
		switch( axisCode )
		{
		default:
			throw new AssertionError();

		case 0:
			break;

		case 1:
			setArea( getPivot().getRowArea() );
			break;

		case 2:
			setArea( getPivot().getColumnArea() );
			break;

		case 4:
			setArea( getPivot().getPageArea() );
			break;

		case 8:
			setDeleteNoCheck( true );
			break;
		}
	}

	//---------------------------------------------------------
	// Data member
	//---------------------------------------------------------

   private final TextBuffer m_lookupName;	
	/**
	 * Set once by setDeleted; the API methods throw ObjectDeletedException once it is set.
	 */
	private boolean m_bDeleted;
	/**
	 * One bit per item index; see setHit for how bits are set.
	 */
	private int m_hitMask;
	private final FieldFilter m_nullItem = new NullItem();

	private TextBuffer m_name;
   /**
    * Marks a field that belongs to the data or summary side without an area of its own;
    * getPosition, setPosition, hide2, getOrientation and setAxis code 8 all depend on it.
    */
   private boolean m_bDeleteNoCheck;
	private final PivotRange m_range;
	/**
	 * Null while the field is in no area.
	 */
	private PivotArea m_area;
	/**
	 * The filter drop-down on the sheet, null when none; removeFilterShape deletes it as well as
	 * clearing this.
	 */
	private ComboBoxSupport m_filterShape;
	/**
	 * Null means the book's default, applied by getValueFormat.
	 */
	private ValueFormat m_valueFormat;

	private transient API m_fieldAPI;
}
