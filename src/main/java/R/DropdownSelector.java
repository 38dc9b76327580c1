package R;

import app.graphics.BoundsTarget;
import app.graphics.CellFont;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;
import java.awt.Point;
import app.swing.ComboPopupController;
import app.swing.SwingViewAdapter;
import text.collation.BaseObject;
import text.collation.CollationSpec;
import text.FontUtil;
import ui.DragTool;
import ui.ViewAdapter;
import ui.ViewBase;

/**
 * Represents a dropdown list selection.
 * 
 */
public class DropdownSelector extends BaseObject
{		
	/**
	 * Controller that falls back to the selection mouser.
	 * 
	 */
	public static class Controller extends ui.Controller 
	{
		protected SelectMouser selectMouser;

		@Override
		protected boolean findMouser(DragTool[] mouser)
		{
			boolean has = super.findMouser(mouser);
			
			// Used only when the base controller found no mouser and the pointer is inside the
			// list bounds.
			if(!has && selectMouser.hit())
			{
				mouser[0] = selectMouser;
				has = true;
			}
			
			return has;
		}
		
		/**
		 * Construct.
		 * 
		 * @param v
		 */
		public Controller(ViewBase v)
		{
			super(v);
			selectMouser = new SelectMouser(this);
		}
	}
	
	/** 
	 * Tracks and selects list items with the mouse.
	 */
	public static class SelectMouser extends DragTool
	{
		BoundsTarget bounds;
		
		/**
		 * Construct.
		 * 
		 * @param ds
		 * 
		 */
		SelectMouser(Controller ds)
		{
			super(ds, (short) 12, false);
			bounds = new BoundsTarget();
		}
		
		@Override
		public boolean up()
		{
			((View)getView()).handleSelection(getX(), getY());
			return true;
		}
		
		@Override
		public boolean move()
		{
			((View)getView()).hiliteSelection(getX(), getY());
			return true;
		}

		@Override
		public boolean wantMovesWithMouseUp()
		{
			return true;
		}

		@Override
		public boolean hit()
		{
			if (targetView.getAdapter() == null)
				return false; // the list was closed
			targetView.getAdapter().getBounds(bounds);
			// The bounds' origin is added to the pointer, which counts from the view's corner.
			return bounds.contains(getX() + bounds.x, getY() + bounds.y);
		}
	}
	

	/**
	 * Construct. Already bound.
	 * 
	 * @param cv
	 * @param cc
	 */
	public DropdownSelector( View cv,  Controller cc)
	{
		bind( cv, cc );
	}
	
	protected void bind( View cv, Controller cc )
	{
		view = cv;
		controller = cc;
	}
	
	protected transient View view;
	protected transient Controller controller;
		
	public void setSelection(int selection, int iDirection, int nTargetEnabled)
	{
		if ( view != null )
		{
	    	// Rows are 1-based, so clamping to 0..numItems lets 0 stand for no selection.
	    	int numItems = view.getListModel().getNumItems();
	    	
			// Make sure that the selection is within range.
			if ( selection > numItems )
				selection = numItems;
			if ( selection < 0 )
				selection = 0;

			// With no enabled target the list is hidden and the new selection is not stored.
			if ( nTargetEnabled < 1 )
				view.setVisible( false );
			else
			{
				view.selection = selection;
				view.invalidate();
			}
						
			ViewAdapter adapter = view.getAdapter();
			if (adapter instanceof ComboPopupController ){
				// Going down past row 8, the list scrolls so that index selection - 7 is visible;
				// at selection 12 that is index 5. Going up, it scrolls only while at least 8
				// items remain below.
				if ( (selection > 8 ) && (iDirection > 0) )
					((ComboPopupController)adapter).ensureIndexIsVisible( selection - 7 );
				else if ( (selection > 1 ) && (numItems - selection >= 8) && (iDirection < 0) )
					((ComboPopupController)adapter).ensureIndexIsVisible( selection + 0 );
			}
		}
	}
	
	/**
	 * Surface that draws the items of the dropdown list.
	 * 
	 */
	public static class View extends ViewBase
	{
		/** The combo box view this list belongs to. */
		protected ComboBoxSupport.View listView;
		
		/** Bounds of the item being drawn. */
		BoundsTarget bounds = new BoundsTarget();
		
		/** Highlighted row, 1-based. */
		int selection = 0;
		
		/** Height of one item. */
		int itemHeight = 0;

		/** Italic font of the highlighted item. */
		CellFont selectedFont;
				 
		/** drop down background color */
		int dropdownBKColor;
		/**
		 * Sets up the font, item height, selection and background color.
		 * 
		 */
		public void init()
		{
			CollationSpec group = getGroup();
	    	DrawContext dc = getDrawContext();
	    	String uiFont = FontUtil.getUIFont(group.getUILocale());
	    	
			selectedFont.setFont(160, false, false, false, false, false, false, 5, uiFont, 0);
	    	dc.setFont( selectedFont, listView.getPainter().zoom, listView.getPainter().dpi );
	    	// The item height is one less than the text height. A text height of 1 gives 0, which
	    	// makes getRow divide by zero.
	    	itemHeight = dc.getTextHeight() - 1;
	    	releaseDrawContext(dc);
	    	
	    	selection = getListModel().getSelection();
	    	try{
	    		dropdownBKColor=listView.m_comboBox.getSheet().getBook().dropdownBKColor;
	    		// -1 is replaced by 1. Any failure is swallowed, leaving the color at its previous
	    		// value, 0 on first init.
	    		if(dropdownBKColor==-1) dropdownBKColor=1;//default color
	    	}catch (Throwable e) { }
		}
		
		public void cancel()
		{
			listView.onCancel();
			// The combo view is told first, then this list is destroyed.
			destroy();
		}
		
        DrawContext getDrawContext(){
        	return listView.m_fcv.getAdapter().getDC();
        }
        
        void releaseDrawContext( DrawContext dc ){
        	listView.m_fcv.getAdapter().release(dc);
        }
        
        ComboBoxSupport.Model getListModel()
		{
			return (ComboBoxSupport.Model)getModel();
		}
		
		public int getHeight()
		{
			// This is the height of all items; getVisibleHeight covers only the rows shown.
			return getListModel().getNumItems() * getItemHeight();
		}

		public int getItemHeight()
		{
			return itemHeight;
		}

		/**
		 * Number of rows to show: the maximum lines, or the item count
		 * when there are fewer items, but at least one then.
		 * 
		 */
		public int getNumRows()
		{
			// With 8 max lines, 3 items give 3 rows and 20 items give 8. No items still give 1
			// row, so the list never has zero height.
			int maxLines = getListModel().getMaxLines();
			int numItems = getListModel().getNumItems();
			if (numItems< maxLines ){
				
				maxLines=numItems;
				if(maxLines==0){
					maxLines=1;
				}
			}
			return maxLines;
		}
		
		@Override
		public ColorPalette getPalette()
		{
			return listView.getPalette();
		}
		
		/** Row at y, limited to the item range. */
		public int getRow(int y)
		{
			// With item height 15, y = 31 gives row 3 and negative y gives row 1. With no items
			// the upper clamp yields row 0.
			int row = y / getItemHeight() + 1;
			if ( row < 1 )
				row = 1;
			else if ( row > getListModel().getNumItems() )
				row = getListModel().getNumItems();
			return row;
		}
		
		public Point getSelectionPosition()
		{
			// This is the top of the selected row: selection 1 gives y 0, selection 3 gives y = 2
			// * itemHeight.
			return new Point( 0, (selection - 1) * getItemHeight() );
		}
		
		public int getVisibleHeight()
		{
			return getNumRows() * getItemHeight();
		}
		
		/**
		 * Selects the row at y and hides the list.
		 * 
		 * @param x
		 * @param y
		 * 
		 */
		public void handleSelection( int x, int y )
		{
			// The model is updated before the list hides and focus returns, so the listener called
			// last sees the new selection.
			getListModel().setSelection( getRow( y ), true );
			
			setVisible( false );
			listView.m_fcv.m_ssView.popupActive=false;
			
			((SwingViewAdapter)listView.m_fcv.getClientAdapter()).getContainer().requestFocus();			
			if ( listView.m_listener != null )
				listView.m_listener.onSelection();
		}	
		
		/** The list is the whole popup: hiding it hides the popup window too. */
		@Override
		public void setVisible(boolean bVisible)
		{
			super.setVisible(bVisible);
			if (getAdapter() instanceof ComboPopupController)
				((ComboPopupController)getAdapter()).setVisible(bVisible);
		}

		/**
		 * Highlights the row at my.
		 * 
		 * @param mx
		 * @param my
		 * 
		 */
		public void hiliteSelection( int mx, int my )
		{
			int newSelection = getRow( my );
			if ( newSelection != selection )
			{
				// Invalidated before the change, so the old highlight gets repainted as well.
				invalidate();
				selection = newSelection;
			}
		}
		
		@Override
		public void paint( DrawContext dc, int x, int y, int w, int h )
		{
			dc.setPen( 1 );
			dc.setFill( dropdownBKColor );
			
			int numItems = getListModel().getNumItems();
			for ( int i = 1; i <= numItems; i++ )
				drawItem( dc, i, x, w, listView.itemFont );
			
			// The highlight is drawn after all items so it covers the plain one; it is one pixel
			// narrower.
			if ( (selection > 0) && (numItems > 0) )
			{
				dc.setPen( 74 );
				dc.setFill( 73 );
				drawItem( dc, selection, x, w - 1, selectedFont );
			}
			super.paint(dc, x, y, w, h);
		}

		/** Draws item i with the given font. */
		void drawItem( DrawContext dc, int i, int x, int w, CellFont f )
		{
			bounds.setBounds( x, (i - 1) * getItemHeight(), w, getItemHeight() );
			dc.fillRect( x, (i - 1) * getItemHeight(), w, getItemHeight() );
			// The text is inset 7 from the left edge of the item.
			bounds.x += 7;
			dc.setFont( f, listView.getPainter().zoom, listView.getPainter().dpi );
			dc.drawText( getListModel().getItemText( i, true ), bounds, 0L );
		}

		public View( ComboBoxSupport.View listView, ViewAdapter ah )
		{
			super( listView.getModel(), ah );
			
			// init() sets up and measures this temporary font, so it must exist first. Afterwards
			// it is replaced by an italic copy of the item font, and init's font serves only for
			// the item height.
			selectedFont = new CellFont(ah);
			
			this.listView = listView;
			// The popup's adapter has no view yet to give a group, so the list takes its combo's.
			m_group = listView.getGroup();
			init();
			CellFont font = this.listView.itemFont;
			selectedFont = new CellFont(font);
			selectedFont.setItalic(true);
		}
	}
}
