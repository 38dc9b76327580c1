/*
 * Holds the view state of one window onto a workbook: window rectangle, edit bar layout, sheet tab
 * settings, and which sheets are selected and active. Per-sheet selection lives in SheetViewInfo
 * objects that the book returns for this window, so selection changes go through getSheetViewInfo
 * and end in refreshActiveSheet or notifyChanged. refreshActiveSheet is the central repair step:
 * it gives each sheet a view info for this window, deselects hidden sheets, picks an active sheet,
 * selects it and syncs the other selected views from it. Change notices reach the owner only while
 * the book is inited and notification is enabled, and the owner is held weakly. The inner API
 * class wraps a set of calls in the book's lock.
 */
package R;

import app.graphics.WindowRect;

import text.collation.CopyContext;
import text.collation.Copyable;
import text.collation.IndexRangeException;
import text.collation.Layout;
import text.collation.Registrant;

import java.lang.ref.WeakReference;

public final class BookWindow extends ViewBase {
	/**
	 * Set by setCopyNumber, carried over by the undo copy constructor and returned by
	 * getCopyNumber.
	 */
	private int m_nCopyNr;
	/**
	 * Drawn once from the book's serial counter at construction and passed to undo copies, so a
	 * window and its undo snapshots report the same getSerialNumber.
	 */
	private final int m_nSerNrBase;
	private boolean m_bScrollToLastRC;
	private final WindowRect m_windowRect = new WindowRect();
	private boolean m_bHidden;
	private boolean m_bIconic;
	private boolean m_bShowTypeMarkers;
	private boolean m_bShowEditBar;
	private boolean m_bShowEditBarCellRef;
	private boolean m_bAllowDesigner;
	private boolean m_bAllowShortcutMenus;
	private boolean m_bShowBorders;
	/**
	 * Index of the active tab; setters that load file state record only this index and null
	 * m_ActiveSheet, and refreshActiveSheet then resolves a sheet starting from it.
	 */
	private int m_nActiveTabNr;
	private int m_nFirstShownTab;
	private double m_dTabRel;
	private short m_sShowTabMode;
	private boolean m_bEditBarWrap;
	private int m_nNumEdtRows;
	private int m_nRefsWidth;
	private double m_dModifiedRatio;
	private int m_nSplitRow;

	/**
	 * Held weakly so this window does not keep its owner alive; isUsed reports whether the owner
	 * is still reachable and releaseOwnerWindow clears it.
	 */
	private final WeakReference m_Owner;
	private final transient Workbook m_Book;
	
	/** 
	 * The active sheet.
	 */
	private Sheet m_ActiveSheet;
	
	/**
	 * Instantiates a new window for the book.
	 * 
	 * @param book - the book.
	 */
	BookWindow(Workbook book){
		this(book, null);
	}

	/**
	 * No view infos are created here; setCopyNumber or refreshActiveSheet add them later. A null
	 * owner is wrapped as well, so getOwnerWindow simply returns null.
	 */
	BookWindow(Workbook book, WindowOwner owner){
		m_Book = book;
		m_Owner = new WeakReference(owner);
		m_nSerNrBase = m_Book.newSerialNumber();
	}
	
	/**
	 * Only undo snapshots are built this way: the copy shares the book, copy number and serial
	 * number of src, while any other context, null included, throws UnsupportedOperationException.
	 */
	protected BookWindow(BookWindow src, CopyContext options){
		super(src, options);
		if(options != null && options.isUndoSave() ) {
			// Undo copy
			m_Owner = null;
			m_Book = src.m_Book;
			m_nCopyNr = src.m_nCopyNr;
			m_nSerNrBase = src.m_nSerNrBase;
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Leaves all state untouched; init calls it first and then assigns every default itself.
	 */
	@Override
	public void clear() {
		// do nothing
	}

	@Override
	protected Copyable createCopy(CopyContext options) {
		// Goes through the undo-only copy constructor, so it throws unless options is an undo-save
		// context.
		return new BookWindow(this, options);
	}
	
	@Override
	protected void copyFrom(Registrant src, CopyContext options){
		// Copies every view setting field by field, then the base state; owner, book, copy number
		// and serial number stay as they are. With a context, the active sheet is mapped to its
		// copy in that context, so a window copied along with its book points at the copied sheet;
		// with a null context the same sheet object is shared.
		final BookWindow _src = (BookWindow)src;
		
		m_windowRect.copy(_src.m_windowRect, options);
		m_bHidden = _src.m_bHidden;
		m_bIconic = _src.m_bIconic;
		m_bScrollToLastRC = _src.m_bScrollToLastRC;
		m_bShowTypeMarkers = _src.m_bShowTypeMarkers;
		m_bShowEditBar = _src.m_bShowEditBar;
		m_bShowEditBarCellRef = _src.m_bShowEditBarCellRef;
		m_bAllowDesigner = _src.m_bAllowDesigner;
		m_bAllowShortcutMenus = _src.m_bAllowShortcutMenus;
		m_bShowBorders = _src.m_bShowBorders;
		m_nActiveTabNr = _src.m_nActiveTabNr;
		m_nFirstShownTab = _src.m_nFirstShownTab;
		m_dTabRel = _src.m_dTabRel;
		m_sShowTabMode = _src.m_sShowTabMode;
		m_bEditBarWrap = _src.m_bEditBarWrap;;
		m_nNumEdtRows = _src.m_nNumEdtRows;
		m_nRefsWidth = _src.m_nRefsWidth;
		m_dModifiedRatio = _src.m_dModifiedRatio;
		m_nSplitRow = _src.m_nSplitRow;
		
		super.copyFrom(src, options);
		// use the copied sheet if there is one
		m_ActiveSheet = options != null && _src.m_ActiveSheet != null ? 
				(Sheet)_src.m_ActiveSheet.getDstCopy(options) : _src.m_ActiveSheet;
	}
	
	public void copy(BookWindow src){
		copy(src, null);
	}
	
	WindowOwner getOwnerWindow(){
		return (WindowOwner)m_Owner.get();
	}
	
	void releaseOwnerWindow(){
		m_Owner.clear();
	}
	
	/**
	 * Copies only the first shown tab, the active index and the active sheet, mapping the sheet
	 * into copyContext when one is given; selection and all other settings keep their current
	 * values.
	 */
	public void copyViewState( BookWindow src, final CopyContext copyContext){
		m_nActiveTabNr = src.m_nActiveTabNr;
		m_ActiveSheet = copyContext != null ? (Sheet)src.m_ActiveSheet.getDstCopy( copyContext ) : src.m_ActiveSheet;
		m_nFirstShownTab = src.m_nFirstShownTab;
	}
	
	public int getFirstShownSheetTab(){
		return m_nFirstShownTab;
	}
	
	public int getSelectedSheetCount(){
		int result = 0;
		// Counts selected view infos from the last sheet down to index 0; countSelectedSheets
		// gives the same count.
		for( int nSheet = m_Book.getSheetCount(); --nSheet >= 0; ){
			if(getSheetViewInfo(nSheet).isSelected())
				result++;
		}
		return result;
	}
	
	/**
	 * Calls clearSelection on the view info of each currently selected sheet; setSheetSelected
	 * uses it when bForceClear is set and more than one sheet is selected.
	 */
	private void clearSheetSelection(){
		for( int nSheet = m_Book.getSheetCount(); --nSheet >= 0; ){
			if(getSheetViewInfo(nSheet).isSelected()){
				getSheetViewInfo(nSheet).clearSelection();
			}
		}
	}
	
	@Override
	int getSerialNumber(){
		return m_nSerNrBase;
	}

	public double getSheetTabRatio(){
		return	m_dTabRel;
	}
	
	public short getShowTabs(){
		return m_sShowTabMode;
	}
	
	/**
	 * Creates a view info for this window on every sheet, then resolves the active sheet and
	 * notifies only once the book is inited; before that the active sheet stays as it was.
	 */
	void setCopyNumber(int nCopyNr){
		m_nCopyNr = nCopyNr;
		
		for(int nSheet = 0; nSheet < m_Book.getSheetCount(); ++nSheet){
			m_Book.getSheetImpl(nSheet).createViewInfo(this);
		}
		if(m_Book.isInited())
			refreshActiveSheet();
	}
	
	@Override
	void resetSelection(){
		// Same reset as the end of init: first tab shown and active, and, when the book has a
		// sheet 0, a refresh followed by selecting it.
		m_nFirstShownTab = 0;
		m_nActiveTabNr = 0;
		m_ActiveSheet = m_Book.getSheet(0);
		if(m_ActiveSheet != null){
			refreshActiveSheet();
			setSheetSelected(0, true);
		}
	}
	
	/**
	 * Restores every view setting to its defaults and makes the first sheet active and selected;
	 * unlike the overload taking coordinates, it resolves the active sheet at once.
	 */
	public void init(){
		clear();

		m_sShowTabMode = 1;
		//-- View
		m_bEditBarWrap = true;
		m_bShowEditBar = true;
		m_bShowBorders = true;

		m_bShowEditBarCellRef = true;
		m_bScrollToLastRC = true;
		m_bAllowShortcutMenus = true;
		m_bAllowDesigner = true;
		m_bShowTypeMarkers = false;
		m_bIconic = false;
		m_bHidden = false;

		m_dTabRel = 0.6;
		m_nNumEdtRows = 4;
		m_nRefsWidth = 96;
		m_dModifiedRatio = 0.5;
		m_nSplitRow = 1;
		
		m_windowRect.set(240, 90, 11340, 6795);

		m_nFirstShownTab = 0;
		m_nActiveTabNr = 0;
		m_ActiveSheet = m_Book.getSheet(0);
		if(m_ActiveSheet != null){
			refreshActiveSheet();
			setSheetSelected(0, true);
		}
	}
	
	/**
	 * Reverse of setCopyNumber: removes this window's view info from each sheet.
	 */
	void detachFromSheets(){
		for( int nSheet = 0; nSheet < m_Book.getSheetCount(); nSheet++){
			m_Book.getSheetImpl(nSheet).removeViewInfo(this);
		}
	}
	
	public boolean isAllowDesigner(){
		return m_bAllowDesigner;
	}

	public boolean isAllowShortcutMenus(){
		return m_bAllowShortcutMenus;
	}

	public boolean isBorder(){
		return m_bShowBorders;
	}

	public boolean isScrollToLastRC(){
		return m_bScrollToLastRC;
	}

	/**
	 * Indices at or past the sheet count return false without reaching getSheetViewInfo; negative
	 * indices are not checked here.
	 */
	public boolean isSheetSelected(int nSheet){
		return nSheet < m_Book.getSheetCount() && getSheetViewInfo( nSheet ).isSelected();
	}

	public boolean isShowEditBar(){
		return m_bShowEditBar;
	}

	public boolean isShowEditBarCellRef(){
		return m_bShowEditBarCellRef;
	}

	public boolean isShowTypeMarkers(){
		return m_bShowTypeMarkers;
	}

	public void setAllowShortcutMenus(boolean bAllowShortcutMenus){
		m_bAllowShortcutMenus = bAllowShortcutMenus;
		notifyChanged();
	}

	public void setBorder(boolean bShowBorders){
		m_bShowBorders = bShowBorders;
		notifyChanged();
	}

	/**
	 * Stores the index and sheet as given; if that sheet is not already selected it becomes the
	 * only selected one, so activating a sheet inside a selected group keeps the group.
	 */
	public void setActiveSheet(int nSheetIndex){
		m_nActiveTabNr = nSheetIndex;
		m_ActiveSheet = m_Book.getSheet(nSheetIndex);
		
		if( !isSheetSelected( nSheetIndex) )
			setOneSheetSelected( nSheetIndex);
		
		notifyChanged();
	}

	/**
	 * Notifies only on an actual change, and with its own change code instead of the general one.
	 */
	public void setFirstShownSheetTab(int nFirstTab ){
		if( nFirstTab != m_nFirstShownTab ){
			m_nFirstShownTab = nFirstTab;
			notifyChanged(262144);
		}
	}

	/**
	 * Selects nSheet and deselects the rest one view info at a time, with bClearOthers and
	 * bForceClear false; a notice goes out for each sheet whose state changes.
	 */
	public void setOneSheetSelected(int nSheet){
		for( int n = m_Book.getSheetCount(); --n >= 0; )
			setSheetSelected( n, n == nSheet, false, false);
	}

	public void setScrollToLastRC(boolean bScrollToLastRC){
		m_bScrollToLastRC = bScrollToLastRC;
		notifyChanged();
	}

	public void setSheetSelected(int nSheetIndex, boolean bSelected){
		setSheetSelected(nSheetIndex, bSelected, true);
	}

	public void setSheetSelected(int nSheetIndex, boolean bSelected, boolean bClearOthers){
		setSheetSelected(nSheetIndex, bSelected, bClearOthers, true);
	}

	/**
	 * Does nothing when the sheet already has the requested state; otherwise updates its view
	 * info, passing bClearOthers through, and with bForceClear calls clearSheetSelection if more
	 * than one sheet is then selected.
	 */
	public void setSheetSelected(int nSheetIndex, boolean bSelected, boolean bClearOthers,
			boolean bForceClear){

		if( bSelected != isSheetSelected( nSheetIndex ) ){
			getSheetViewInfo( nSheetIndex ).setSelected(bSelected, bClearOthers);
			if( bForceClear && getSelectedSheetCount() > 1 )
				clearSheetSelection();

			notifyChanged();
		}
	}

	/**
	 * Exact double comparison; notifies only when the ratio changes.
	 */
	public void setSheetTabRatio(double dTabRel){
		if(dTabRel != m_dTabRel){
			m_dTabRel = dTabRel;
			notifyChanged();
		}
	}

	public void setShowEditBar(boolean bShowEditBar){
		if(m_bShowEditBar != bShowEditBar){
			m_bShowEditBar = bShowEditBar;
			notifyChanged();
		}
	}

	public void setShowEditBarCellRef(boolean bShowEditBarCellRef){
		m_bShowEditBarCellRef = bShowEditBarCellRef;
		notifyChanged();
	}

	public void setShowTabs(short sShowTabMode){
		m_sShowTabMode = sShowTabMode;
		notifyChanged();
	}

	public void setShowTypeMarkers(boolean bShowTypeMarkers){
		m_bShowTypeMarkers = bShowTypeMarkers;
		notifyChanged();
	}
	
	/**
	 * Updates the sheet view infos, determines the active sheet again
	 * and notifies the owner.
	 */
	void refreshActiveSheet()	{
		// Make sure every sheet has a view info for this window
		// and that hidden sheets are not selected
		for( int nSheet = m_Book.getSheetCount(); --nSheet >= 0; ){
			Sheet sheet = m_Book.getSheetImpl( nSheet);
			SheetViewInfo viewInfo = sheet.getViewInfo(this);
			// A view info owned by another window is replaced, just as a missing one is created.
			if( viewInfo == null || viewInfo.getWindow() != this)
				viewInfo = sheet.createViewInfo(this);

			if( sheet.getHiddenState() != 0 )			// deselect hidden sheet
				viewInfo.setSelected(false, false);
		}
		
		if( m_ActiveSheet!= null ){
			// Find the index of the active sheet
			int nSheetIndex = -1;
			// Only visible sheets match, so an active sheet that was hidden or removed leaves
			// nSheetIndex at -1 and is dropped, letting the fallback below choose.
			for( int nSheet = m_Book.getSheetCount(); nSheetIndex < 0 && --nSheet >= 0; ){
				Sheet sheet = m_Book.getSheetImpl(nSheet);
				if(sheet == m_ActiveSheet && sheet.getHiddenState() == 0)
					// found it
					nSheetIndex = nSheet;
			}
			if( nSheetIndex < 0 )
				m_ActiveSheet = null;
			else
				m_nActiveTabNr = nSheetIndex;
		}
		
		if( m_ActiveSheet == null ){
			// Active sheet must be among selected sheets if possible
			int nSheetIndex = -1;
			// Fallback order: first selected sheet at or after the old index, then the nearest
			// selected before it, then the first visible at or after it, then the nearest visible
			// before it. Example: old index 3 with sheets 0 and 5 selected picks 5.
			for( int nSheet = m_nActiveTabNr; nSheetIndex < 0 && nSheet < m_Book.getSheetCount(); nSheet++)
				if( getSheetViewInfo( nSheet).isSelected() )
					nSheetIndex = nSheet;

			// Starting at min(old index, count) keeps the backward scans inside the book after
			// sheets were removed: old index 7 with 4 sheets starts checking at 3.
			for( int nSheet = Math.min( m_nActiveTabNr, m_Book.getSheetCount()); nSheetIndex < 0 && --nSheet >= 0; )
				if( getSheetViewInfo( nSheet).isSelected() )
					nSheetIndex = nSheet;

			// If no selected sheet could be found, find the visible sheet that appears
			// at or after the old active sheet
			for( int nSheet = m_nActiveTabNr; 
					nSheetIndex < 0 && nSheet < m_Book.getSheetCount(); nSheet++)
					
				if( m_Book.getSheetImpl( nSheet ).getHiddenState() == 0 )
					nSheetIndex = nSheet;

			// If no candidate could be found yet, search backwards for a visible sheet
			for( int nSheet = Math.min( m_nActiveTabNr, m_Book.getSheetCount()); 
					nSheetIndex < 0 && --nSheet >= 0; )
					
				if( m_Book.getSheetImpl( nSheet ).getHiddenState() == 0 )
					nSheetIndex = nSheet;

			// With no candidate at all, index 0 is used, hidden or not.
			m_nActiveTabNr = Math.max( nSheetIndex, 0);
			m_ActiveSheet = m_Book.getSheetImpl( m_nActiveTabNr );
		}

		// Insure that active sheet is among selected sheets
		if( !isSheetSelected( m_nActiveTabNr))
			setOneSheetSelected( m_nActiveTabNr);

		// Runs after the active sheet is settled and selected, because the active sheet's view
		// info is the source copied to the other selected ones.
		syncSheetViews();

		notifyChanged();
	}
	
	/**
	 * Sends the general change code to the owner; skipped before the book is inited, while
	 * notifications are disabled, or once the owner is gone.
	 */
	void notifyChanged(){
		if(!m_Book.isInited())
			return;
		// --- notify view listeners ---
		if(m_Book.isNotifyDisabled())
			return;
		WindowOwner owner = getOwnerWindow();
		if(owner != null)
			owner.modified(262146, 0);
	}

	/**
	 * Same guards as notifyChanged(), but the caller chooses the code.
	 */
	void notifyChanged(int nWhat) {
		if(!m_Book.isInited())
			return;
		// --- notify view listeners ---
		if(m_Book.isNotifyDisabled())
			return;
		WindowOwner owner = getOwnerWindow();
		if(owner != null)
			owner.modified(nWhat, 0);
	}

	public int getActiveSheetIndex(){
		return m_nActiveTabNr;
	}
	
	public Sheet getActiveSheet(){
		return m_ActiveSheet;
	}
	
	/**
	 * Needs a resolved active sheet; setters that null it require a refreshActiveSheet before this
	 * is called.
	 */
	public SheetViewInfo getActiveSheetViewInfo(){
		return m_ActiveSheet.getViewInfo(this);
	}

	public Workbook getBook(){
		return m_Book;
	}
	
	SheetViewInfo getSheetViewInfo( int nSheetIndex )
	{
	  return m_Book.getSheetViewInfo(this, nSheetIndex);
	}

	public boolean[] getSheetsSelected()
	{
	  boolean[] abReturn = new boolean[ m_Book.getSheetCount()];
	  for( int nSheetIndex = m_Book.getSheetCount(); --nSheetIndex >= 0; )
		abReturn[ nSheetIndex ] = getSheetViewInfo( nSheetIndex).isSelected();

	  return abReturn;
	}

	/**
	 * Applies flags for indices both sides cover and deselects sheets beyond the array; extra
	 * flags past the sheet count are ignored. Example: 5 sheets and 3 flags set sheets 0 to 2 from
	 * the array and deselect 3 and 4. refreshActiveSheet then repairs the active sheet and
	 * notifies.
	 */
	public void setSheetsSelected(boolean[] abSelected)
	{
	  for( int nSheetIndex = 
	  	Math.min( abSelected.length, m_Book.getSheetCount()); --nSheetIndex >= 0; )
		getSheetViewInfo( nSheetIndex).setSelected(abSelected[ nSheetIndex ], false);

	  for( int nSheetIndex = abSelected.length; nSheetIndex < m_Book.getSheetCount(); nSheetIndex++ )
		getSheetViewInfo( nSheetIndex).setSelected(false, false);
	  
	  refreshActiveSheet();
	}

	/**
	 * Stores the edit bar split values with no checks or notice, unlike setEditBarSizes.
	 */
	void setSplitState(int numEdtRows, int refsWidth, double modRatio, int splitRow, Layout layout){
		m_nNumEdtRows = numEdtRows;
		m_nRefsWidth = refsWidth;
		m_dModifiedRatio = modRatio;
		m_nSplitRow = splitRow;
	}
	
	/**
	 * Bulk setter with no notice; bAllowShowBorders lands in m_bShowBorders.
	 */
	void setFlags(boolean bScrollToLastRC, short sShowTabMode, boolean bShowEditBarCellRef,
			boolean bAllowDesigner, boolean bAllowShowBorders, boolean editBarWrap, boolean 
			bShowTypeMarkers, boolean bShowEditBar, Layout layout){
		m_bScrollToLastRC = bScrollToLastRC;
		m_sShowTabMode = sShowTabMode;
		m_bShowEditBarCellRef = bShowEditBarCellRef;
		m_bAllowDesigner = bAllowDesigner;
		m_bShowBorders = bAllowShowBorders;
		m_bEditBarWrap = editBarWrap;
		m_bShowTypeMarkers = bShowTypeMarkers;
		m_bShowEditBar = bShowEditBar;
	}
	
	/**
	 * Records only the index and drops the sheet, leaving refreshActiveSheet to resolve it.
	 */
	void setActiveIndex( int nIndex, Layout layout){
		m_nActiveTabNr = nIndex;
		m_ActiveSheet = null;
	}
	
	/**
	 * Set fine details of the window state.
	 * The repair cursor value is not used.
	 */
	void setWindowState( int nX, int nY, int nWidth, 
		int nHeight, int nActiveTabNr, int nFirstTabVisible, 
		int nRepairCursor, double dTabRel, boolean bHidden, boolean bIconic,
		short sShowTabMode, Layout layout)
		throws Exception{
		// Same assignments as the public coordinate init; nothing is notified and the active sheet
		// is left for refreshActiveSheet.
		m_windowRect.set(nX, nY, nWidth, nHeight);
		m_nActiveTabNr = nActiveTabNr;
		m_ActiveSheet = null;
		m_nFirstShownTab = nFirstTabVisible;
		m_dTabRel = dTabRel;
		m_bHidden = bHidden;
		m_bIconic = bIconic;
		m_sShowTabMode = sShowTabMode;
	}
	
	/**
	 * Loads saved window state without notifying; unlike init() it leaves the other view settings
	 * alone and nulls the active sheet so it is later resolved from activeTabNr.
	 */
	public void init(int x, int y, int width,
		int height, int activeTabNr,
		int firstTabVisible, double tabRel, boolean hidden, boolean iconic,
		short showTabMode)
		{
		
		m_windowRect.set(x, y, width, height);
		m_nActiveTabNr = activeTabNr;
		m_ActiveSheet = null;
		m_nFirstShownTab = firstTabVisible;
		m_dTabRel = tabRel;
		m_bHidden = hidden;
		m_bIconic = iconic;
		m_sShowTabMode = showTabMode;
	}
	
	public WindowRect getWindowRect(){
		return new WindowRect(m_windowRect);
	}
	
	public boolean isHidden(){
		return m_bHidden;
	}
	
	public boolean isIconic(){
		return m_bIconic;
	}
	
	int countSelectedSheets(){
		int result = 0;
		for(int nTab = m_Book.getSheetCount(); --nTab >= 0; ){
			if(getSheetViewInfo(nTab).isSelected())
				result++;
		}
		return result;
	}
	
	/**
	 * Whether the owner window is still referenced.
	 */
	public boolean isUsed(){
		return getOwnerWindow() != null;
	}
	
	int getCopyNumber(){
		return m_nCopyNr;
	}

	/**
	 * Set the window rectangle.
	 */
	void setWindowRect(int nX, int nY, int nWidth, int nHeight){
		m_windowRect.set(nX, nY, nWidth, nHeight);
	}

	// give the other selected sheet view infos the settings of the active one
	void syncSheetViews( )
	{
	  // Needs an active sheet with a view info for this window; each other selected sheet's view
	  // info takes its settings through syncFrom, so grouped sheets share the active view.
	  SheetViewInfo viewInfoActive = m_ActiveSheet.getViewInfo(this);
	  for( int nSheet = m_Book.getSheetCount(); --nSheet >= 0; ){
		SheetViewInfo viewInfo = getSheetViewInfo(nSheet);
		if(viewInfo != viewInfoActive && viewInfo.isSelected()){
		   viewInfo.syncFrom(viewInfoActive);
		}
	  }
	} 

  /**
   * Reports m_bEditBarWrap, the flag that setEditBarMinimized and setEditBarSizes write.
   */
  public boolean isEditBarMinimized(){
  	return m_bEditBarWrap;
  }

	/**
	 * Returns true only when the flag changed and a notice was sent.
	 */
	public boolean setEditBarMinimized(boolean bEditBarWrap){
		if(m_bEditBarWrap != bEditBarWrap){
			m_bEditBarWrap = bEditBarWrap;
			notifyChanged();
			return true;
		}
		return false;
	}

	public int getEditBarRows(){
		return	m_nNumEdtRows;
	}

	public int getEditBarPositionWidth(){
		return m_nRefsWidth;
	}

	/**
	 * Negative widths throw AssertionError; the result tells whether the width changed and a
	 * notice was sent.
	 */
	public boolean setEditBarPositionWidth(int nRefsWidth){
		if ( nRefsWidth < 0)
			throw new AssertionError();
		
		if(m_nRefsWidth != nRefsWidth){
			m_nRefsWidth = nRefsWidth;
			notifyChanged();
			return true;
		}
		return false;
	}
	
	public int getEditBarSplitRow(){
		return m_nSplitRow;
	}

	/**
	 * Requires 0 < splitRow < numEdtRows, else AssertionError: 4 rows with split 1 passes, 3 rows
	 * with split 3 fails. Writes all three values and notifies once if any differs, and returns
	 * false when all match.
	 */
	public boolean setEditBarSizes(int numEdtRows, int splitRow, boolean editBarMinimized){
		if (numEdtRows <= splitRow )
			throw new AssertionError();
		if (splitRow <= 0 )
			throw new AssertionError();
		
		if(m_nNumEdtRows == numEdtRows && m_nSplitRow == splitRow && m_bEditBarWrap == editBarMinimized){
			return false;
		}else{
			m_nNumEdtRows = numEdtRows;
			m_nSplitRow = splitRow;
			m_bEditBarWrap = editBarMinimized;
			notifyChanged();
			return true;
		}
	}
	/**
	 * Selects each visible sheet's view info, skipping hidden ones, without refreshing or
	 * notifying.
	 */
	void selectAllSheetsInternal(){
		for(int nTab = 0; nTab < m_Book.getSheetCount(); ++nTab){
			if(m_Book.getSheet(nTab).getHiddenState() == 0){
				getSheetViewInfo(nTab).setSelected(true, true);
			}
		}	
	}
	
	/**
	 * Deselects every sheet but the one at the active index; runs without the lock, which
	 * API.ungroupSheets adds.
	 */
	public void ungroupSheets(){
		for(int tab = 0; tab < m_Book.getSheetCount(); ++tab){
			if(tab == getActiveSheetIndex())
				continue;
			getSheetViewInfo(tab).setSelected(false, true);
		}		
	}
	
	/**
	 * One wrapper per window, so getAPI returns the same object each time and fromAPI can map it
	 * back.
	 */
	private final API m_api = new API();
	public WindowApi getAPI(){
		return m_api;
	}
	
	/**
	 * The cast accepts only objects returned by getAPI; another WindowApi implementation throws
	 * ClassCastException.
	 */
	public static BookWindow fromAPI(WindowApi bkView){
		return bkView != null ? ((API)bkView).getBookWindow() : null;
	}
	
	
	/**
	 * Each public method takes the book lock and releases it in finally, so the lock is freed even
	 * when the call throws.
	 */
	private class API implements WindowApi{
		BookWindow getBookWindow(){
			return BookWindow.this;
		}
		
		public void getLock(){
			m_Book.getLock();
		}
		
		public void releaseLock(){
			m_Book.releaseLock();
		}
		
		public int getSelectedSheetCount(){
			getLock();
			try {
				return BookWindow.this.getSelectedSheetCount();
			} finally {
				releaseLock();
			}
		}
		
		public Sheet getActiveSheet(){
			getLock();
			try {
				return BookWindow.this.getActiveSheet();
			} finally {
				releaseLock();
			}
		}
		
		public SheetView getActiveSheetView(){
			getLock();
			try {
				return BookWindow.this.getActiveSheetViewInfo().getAPI();
			} finally {
				releaseLock();
			}
		}
		
		/**
		 * @return The book.
		 */
		public Workbook getBook(){
			getLock();
			try {
				return m_Book;
			} finally {
				releaseLock();
			}
		}

		/**
		 * A sheet from another book is rejected with ReferenceException before its index is used.
		 */
		public SheetView getSheetView(Sheet sheet) throws ReferenceException{
			getLock();
			try {
				if(sheet.getBook() != m_Book)
					throw new ReferenceException(ReferenceException.eGeneric);
				return BookWindow.this.getSheetViewInfo(sheet.getSheetNumber()).getAPI();
			} finally {
				releaseLock();
			}
		}

		/**
		 * Range-checks against the sheet count while holding the lock and throws
		 * IndexRangeException outside it.
		 */
		public SheetView getSheetView(int sheet) throws IndexRangeException{
			getLock();
			try {
				if(sheet < 0 || sheet >= m_Book.getSheetCount())
					throw new IndexRangeException();
				return BookWindow.this.getSheetViewInfo(sheet).getAPI();
			} finally {
				releaseLock();
			}
		}
		
		public void selectAllSheets(){
			getLock();
			try {
				BookWindow.this.selectAllSheetsInternal();
			} finally {
				releaseLock();
			}
		}
		
		public void ungroupSheets(){
			getLock();
			try {
				BookWindow.this.ungroupSheets();
			} finally {
				releaseLock();
			}
		}
	}

	// ---- what a file reader sets

	/** Whether the sheets of this window show their scroll bars (1) or not (0); their view infos start with it. */
	short m_showHScrollbar = 1, m_showVScrollbar = 1;
	// the options and tab settings of the file's own window records
	private int m_nFileOptions;
	/**
	 * The three shorts of setTabSettings in call order; its ratio goes to m_dTabRel instead.
	 */
	private int[] m_tabSettings;

	/** The book's window record: position, corners, active and first shown tab, tab ratio, scroll bars, tabs. */
	public void setWindow(short x, short y, int right, int bottom, int activeTab, int firstTab, int selectedTabs,
			double tabRatio, boolean hScroll, boolean vScroll, short showTabs, BiffWorkbookReader reader){
		// The record carries right and bottom edges, so width and height are differences: x 100
		// and right 600 give width 500.
		m_windowRect.set(x, y, right - x, bottom - y);
		m_nActiveTabNr = activeTab;
		m_ActiveSheet = null;
		m_nFirstShownTab = firstTab;
		m_dTabRel = tabRatio;
		m_showHScrollbar = (short)(hScroll ? 1 : 0);
		m_showVScrollbar = (short)(vScroll ? 1 : 0);
		m_sShowTabMode = showTabs;
	}

	/** The file's own window options; the tab mode is kept as the show-tabs mode. */
	public void setOptions(boolean b0, short tabMode, boolean b4, boolean b5, boolean b6, boolean b7, boolean b8,
			boolean b9, BiffWorkbookReader reader){
		m_sShowTabMode = tabMode;
		// Bit i of m_nFileOptions is set when entry i here is true, so b0 is bit 0 and b4 bit 1;
		// only b0 and b5 true gives 1 | 4 = 5.
		boolean[] f = { b0, b4, b5, b6, b7, b8, b9 };
		m_nFileOptions = 0;
		for( int i = 0; i < f.length; i++ )
			if( f[i] )
				m_nFileOptions |= 1 << i;
	}

	public void setTabSettings(short s1, short s2, double ratio, short s3, BiffWorkbookReader reader){
		m_tabSettings = new int[]{ s1, s2, s3 };
		m_dTabRel = ratio;
	}

	/**
	 * Unlike the public overload, it neither touches selection nor notifies.
	 */
	public void setActiveSheet(int nSheetIndex, BiffWorkbookReader reader){
		m_nActiveTabNr = nSheetIndex;
		m_ActiveSheet = m_Book.getSheetImpl(nSheetIndex);
	}
}
