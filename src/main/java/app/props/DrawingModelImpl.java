/*
 * Exposes a drawing's shapes in two layers. The outer model resolves the drawing view, drawing
 * group and controller from a client view once, at construction, and forwards shape creation,
 * grouping, drawing mode and clipboard checks to the active drawing, view and controller. The
 * inner API wraps each call in the drawing group's lock and converts public types such as
 * ShapeAnchor, AutoShapeType and ShapeRange into internal ones. Clipboard edits go to the textbox
 * editor while a single selected shape's text is edited, and otherwise to shape clip contents,
 * with an undoable edit around cut and paste.
 */
package app.props;

import text.collation.BaseModel;
import text.collation.Entity;
import text.collation.CopyContext;
import text.collation.Registrant;
import text.collation.ShapeException;
import text.collation.ClipboardException;
import text.collation.CollationException;

import ui.ClipboardAdapter;
import ui.ClipFlavor;
import drawing.ShapeAnchor;
import ui.ImageClipData;

import com.mirafen.CellException;

import java.io.InputStream;

/**
 * API class for the model of the drawing.
 * 
 */
public class DrawingModelImpl extends BaseModel
{

	/**
	 * Built by createAPI during construction; getAPI returns this same instance until createAPI is
	 * called again.
	 */
	private API api;

	/**
	 * Model of the drawing group.
	 */
	public DocumentContext m_dgg;

	/**
	 * View for the drawing.
	 */
	public ShapeOptions m_view;

	/**
	 * Drawing controller for handling drawing.
	 */
	public DrawingController m_dgController;

	/**
	 * The client view for this drawing.
	 */
	public ClientView m_clientView;

	public DrawingModelImpl( ClientView clientController )
	{
		m_clientView = clientController;

		// The client view's lock is held while the view, group and controller are read and the API
		// is built; the finally block releases it even if a lookup or the controller cast throws.
		m_clientView.getLock();
		try
		{
			m_view = m_clientView.getDrawingView();
			m_dgg = m_view.drawingGroup;
			m_dgController = (DrawingController)m_view.getController();

			createAPI();
		}
		finally
		{
			m_clientView.releaseLock();
		}
	}

	@Override
	public final Entity newInstance( CopyContext copyCxt )
	{
		throw new UnsupportedOperationException(); // can't be copied
	}

	@Override
	public final void copy( Registrant ent, CopyContext copyCxt )
	{
		throw new UnsupportedOperationException(); // can't be copied
	}

	public ShapeBase addShape( short type, ClientAnchor clientAnchor )
		throws ShapeException
	{

		// check allow new shapes
		m_clientView.getActiveDrawingClient().checkAllowNewShapes();

		// Reached only when the check passes, because checkAllowNewShapes reports refusal by
		// throwing.
		ShapeBase spNew = m_clientView.getActiveDrawing().addAutoShape( type,
			clientAnchor );

		return spNew;
	}

	public ShapeBase addPicture( byte[] pict, ClientAnchor clientAnchor )
		throws ShapeException, CollationException
	{

		ShapeBase sp;
		sp = m_clientView.getActiveDrawing().addPicture( pict, clientAnchor );

		return sp;
	}

	public ShapeBase addPicture( InputStream in, ClientAnchor clientAnchor )
		throws ShapeException, CollationException
	{

		ShapeBase sp;
		sp = m_clientView.getActiveDrawing().addPicture( in, clientAnchor );

		return sp;
	}

	public void cancelDrawingMode()
	{
		m_dgController.cancelDrawingMode();
	}

	public void createAPI()
	{
		api = new API();
	}

	public API getAPI()
	{
		return api;
	}

	public void drawShape( short type ) throws ShapeException
	{
		m_clientView.getActiveDrawingClient().checkAllowNewShapes();
		m_dgController.drawShape( type );
	}

	public ShapeBase groupShapes( ShapeRangeImpl shRangeImpl )
		throws ShapeException, CellException
	{
		return shRangeImpl.groupShapes( m_view );
	}

	public boolean isAllowNewShapes()
	{
		boolean bAllow = true;
		// Refusal arrives as an exception, so any Throwable, unchecked ones included, becomes
		// false instead of reaching the caller.
		try
		{
			m_clientView.getActiveDrawingClient().checkAllowNewShapes();
		}
		catch( Throwable ce )
		{
			bAllow = false;
		}

		return bAllow;
	}

	public boolean isDrawingMode()
	{
		// Any mode type of 0 or above counts as drawing mode; negative values do not.
		return m_dgController.getDrawingModeType() >= 0;
	}

	public short getDrawingModeShape()
	{
		return m_dgController.getDrawingModeShape();
	}

	public short getDrawingModeType()
	{
		return m_dgController.getDrawingModeType();
	}

	public boolean isSelectionMode()
	{
		return m_dgController.isSelectionMode();
	}

	public void setSelectionMode( boolean selectionMode )
	{
		m_dgController.setSelectionMode( selectionMode );
	}

	public static boolean canEditPaste( DrawingModelImpl drawingModel,
		ClipboardAdapter clipboard )
	{
		return isValidClipboardForEditPaste( drawingModel, clipboard );
	}

	public static boolean isValidClipboardForEditPaste(
		DrawingModelImpl drawingModel, ClipboardAdapter clipboard )
	{
		// With no model only the clipboard's flavors are checked. With a model the result also
		// depends on text editing and the current selection.
		return drawingModel == null ? isClipboardFlavorSupported( clipboard )
			: drawingModel.isValidClipboardForEditPaste();
	}

	private static boolean isClipboardFlavorSupported(
		ClipboardAdapter clipboard )
	{
		// Accepts the shape flavor or the image flavor, the two that editPaste reads.
		return clipboard.isDataFlavorSupported( ShapeClipContents.eShapeFlavor )
			|| clipboard.isDataFlavorSupported( ClipFlavor.eImageFlavor );
	}

	public boolean canEditPaste()
	{
		// Paste needs both a usable clipboard and a drawing that accepts new shapes.
		return isValidClipboardForEditPaste() && isAllowNewShapes();
	}

	public boolean isValidClipboardForEditPaste()
	{
		// While a shape's text is edited only string data counts, because the paste goes into the
		// textbox instead of creating shapes.
		if( isEditingText() )
		{
			return m_view.getAdapter().getClipboardAdapter()
				.isDataFlavorSupported( ClipFlavor.eStringFlavor );
		}

		// Otherwise shapes are pasteable only when something is selected or the shape controller
		// allows it; with neither, the result is false whatever the clipboard holds.
		if( m_view.getSelection().getSelectionCount() > 0
			|| m_view.shapeController.canEditPasteShapes() )
		{
			return isClipboardFlavorSupported( m_view.getAdapter()
				.getClipboardAdapter() );
		}
		return false;
	}

	/**
	 * Determines whether the textbox of the single selected shape is
	 * being edited.
	 */
	private boolean isEditingText()
	{
		ShapeSelection sheetSel = m_view.getSelection();
		// Zero or several selected shapes give false; text editing is checked only for exactly
		// one.
		if( sheetSel.getSelectionCount() != 1 )
		{
			return false;
		}

		return m_view.getClientController().isEditTextbox(
			sheetSel.getSelection( 0 ).m_ct );
	}

	public Object getAPIObject( Object o )
	{
		// The controller maps to this model itself; the view looks up every other object.
		if( o == m_dgController )
		{
			return this;
		}
		return m_view.getAPIObject( o );
	}

	public ShapeBase regroupShapes( ShapeRangeImpl shRangeImpl )
		throws ShapeException, CellException
	{
		return shRangeImpl.regroupShapes( m_view );
	}

	public void ungroupShapes( ShapeRangeImpl shRangeImpl )
		throws ShapeException, CellException
	{
		shRangeImpl.ungroupShapes( m_view );
	}

	private PlotGroup createUndoEdit( int id )
	{
		// Returns null when the controller wants no undoable edit; fireUndoableEdit is still
		// called with that null.
		if( m_dgController.wantsUndoableEdit() )
		{
			return PlotGroup.getInsDelShapeEdit( m_view, id );
		}
		return null;
	}

	private void fireUndoableEdit( PlotGroup undoEdit )
	{
		m_dgController.fireUndoableEdit( undoEdit );
	}

	/**
	 * API class for the drawing model implementation.
	 * 
	 */
	public class API implements DrawingModelApi
	{

		public API()
		{
		}

		public ShapeApi addShape( AutoShapeType type, ShapeAnchor anchorOptions )
			throws ShapeException
		{

			getLock();
			try
			{
				// The public anchor options become a client anchor through the active drawing's
				// client, and the outer addShape, with its new-shape check, then runs under the
				// group lock.
				ClientAnchor client = m_clientView
					.getActiveDrawing().getClient()
					.getClientAnchor( null, anchorOptions );

				ShapeBase sp = DrawingModelImpl.this.addShape( type.getValue(), client );
				return sp.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi addPicture( byte[] pict, ShapeAnchor anchorOptions )
			throws ShapeException, CollationException
		{
			getLock();
			try
			{
				// Same anchor conversion as addShape; the picture data is handed to the active
				// drawing as given.
				ClientAnchor client = m_clientView
					.getActiveDrawing().getClient()
					.getClientAnchor( null, anchorOptions );

				ShapeBase sp = DrawingModelImpl.this.addPicture( pict, client );
				return sp.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi addPicture( InputStream pict, ShapeAnchor anchorOptions )
			throws ShapeException, CollationException
		{
			getLock();
			try
			{
				ClientAnchor client = m_clientView
					.getActiveDrawing().getClient()
					.getClientAnchor( null, anchorOptions );

				ShapeBase sp = DrawingModelImpl.this.addPicture( pict, client );
				return sp.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public void cancelDrawingMode()
		{
			getLock();
			try
			{
				DrawingModelImpl.this.cancelDrawingMode();
			}
			finally
			{
				releaseLock();
			}
		}

		public void clearSelection()
		{
			getLock();
			try
			{
				m_view.getSelection().clearSelection();
			}
			finally
			{
				releaseLock();
			}
		}

		public void drawShape( AutoShapeType autoShapeType )
			throws ShapeException
		{
			getLock();
			try
			{
				DrawingModelImpl.this.drawShape( autoShapeType.getValue() );
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi findShape( int didSpid )
		{
			getLock();
			try
			{
				ShapeBase shapeBase = m_clientView.getActiveDrawing().findShape(
					didSpid );
				return shapeBase.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi findShape( String name ) throws CollationException
		{
			getLock();
			try
			{
				ShapeBase shapeBase = m_clientView.getActiveDrawing().findShape( name );

				// A missing name surfaces as a CollationException instead of a null result.
				if( shapeBase == null )
					throw new CollationException();

				return shapeBase.getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeRange findShapes( int[] spids )
		{
			getLock();
			try
			{
				return m_clientView.getActiveDrawing()
					.findShapes( spids ).getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeRange getAllShapes()
		{
			getLock();
			try
			{
				return m_clientView.getActiveDrawing()
					.getAllShapes().getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public void getLock()
		{
			// This is the drawing group's lock, not the client view lock the constructor takes;
			// every API method pairs it with releaseLock in a finally block.
			m_dgg.getLock();
		}

		public ShapeApi getShape( int index )
		{
			getLock();
			try
			{
				return m_clientView.getActiveDrawing().getShape( index );
			}
			finally
			{
				releaseLock();
			}
		}

		public int getShapeCount()
		{
			getLock();
			try
			{
				int shapeCnt = m_clientView.getActiveDrawing().getShapeCount();
				return shapeCnt;
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi groupShapes( ShapeRange shRange ) throws ShapeException,
			CellException
		{

			getLock();
			try
			{
				// The new group is made the selection through setSelection, which takes the group
				// lock again while it is already held.
				ShapeBase sp = DrawingModelImpl.this.groupShapes( ShapeRangeImpl
					.fromShapeRange( shRange ) );
				ShapeApi shapeApi = sp.getAPI();
				setSelection( shapeApi );
				return shapeApi;
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isAllowNewShapes()
		{
			getLock();
			try
			{
				return DrawingModelImpl.this.isAllowNewShapes();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isDrawingMode()
		{
			getLock();
			try
			{
				return DrawingModelImpl.this.isDrawingMode();
			}
			finally
			{
				releaseLock();
			}
		}

		public DrawingModelImpl getDrawingModelImpl()
		{
			return DrawingModelImpl.this;
		}

		public AutoShapeType getDrawingModeShape() throws CellException
		{
			getLock();
			try
			{
				// Converts the controller's numeric shape code to the public type; a CellException
				// from the conversion still releases the lock in the finally block.
				return MsoColors.getEAutoShape( DrawingModelImpl.this.getDrawingModeShape() );
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeType getDrawingModeType() throws CellException
		{
			getLock();
			try
			{
				return MsoColors.getEShape( DrawingModelImpl.this.getDrawingModeType() );
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeRange getSelectedShapes()
		{
			getLock();
			try
			{
				// Each call wraps the live selection in a new range object.
				return new ShapeRangeImpl( m_view.getSelection() ).getAPI();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isSelectionMode()
		{
			getLock();
			try
			{
				return DrawingModelImpl.this.isSelectionMode();
			}
			finally
			{
				releaseLock();
			}
		}

		public ShapeApi regroupShapes( ShapeRange shRange ) throws ShapeException,
			UnsupportedShapeException, CellException
		{
			getLock();
			try
			{
				// An empty range, or one that cannot be regrouped, is refused with
				// eNotSupportedByObject before anything changes.
				if( !shRange.canRegroup() || shRange.getShapeCount() == 0 )
				{
					throw new UnsupportedShapeException(
						UnsupportedShapeException.eNotSupportedByObject );
				}

				ShapeBase sp = DrawingModelImpl.this.regroupShapes( ShapeRangeImpl.fromShapeRange( shRange ) );
				ShapeApi shapeApi = sp.getAPI();
				setSelection( shapeApi );
				return shapeApi;
			}
			finally
			{
				releaseLock();
			}
		}

		public void releaseLock()
		{
			m_dgg.releaseLock();
		}
		public void setSelection( ShapeApi shape ) throws ShapeException
		{
			getLock();
			try
			{
				ShapeBase sp = ShapeBase.fromShape( shape );
				// The current selection type is reused, and the selection check must pass first,
				// so a refused shape is never passed to setSelection.
				short selType = m_view.getSelection().getSelectionType();
				m_clientView.checkAllowSelection( sp, selType );
				m_view.getSelection().setSelection( sp, selType );
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSelection( ShapeRange shRange ) throws ShapeException,
			CellException
		{
			getLock();
			try
			{
				short selType = m_view.getSelection().getSelectionType();
	
				// Walks from the last shape to the first, so three shapes give indexes 2, 1 and 0.
				// When one is refused, the shapes handled before it have already been passed to
				// setSelection.
				for( int n = shRange.getShapeCount(); n-- > 0; )
				{
					ShapeBase sp = ShapeBase.fromShape( shRange.getShape( n ) );
					m_clientView.checkAllowSelection( sp, selType );
					m_view.getSelection().setSelection( sp, selType );
				}
			}
			finally
			{
				releaseLock();
			}			
		}

		public void setSelectionMode( boolean selectionMode )
		{
			getLock();
			try
			{
				DrawingModelImpl.this.setSelectionMode( selectionMode );
			}
			finally
			{
				releaseLock();
			}
		}

		public void ungroupShapes( ShapeRange shRange ) throws ShapeException,
			UnsupportedShapeException, CellException
		{
			getLock();
			try
			{
				if( !shRange.canUngroup() )
				{
					throw new UnsupportedShapeException(
						UnsupportedShapeException.eNotSupportedByObject );
				}
	
				DrawingModelImpl.this.ungroupShapes( ShapeRangeImpl.fromShapeRange( shRange ) );
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isEditText( ShapeApi shape0 )
		{
			getLock();
			try
			{
				ShapeBase sp0 = ShapeBase.fromShape( shape0 );
				// A shape without a client textbox never counts as being edited; otherwise the
				// client controller decides from its textbox.
				return sp0.hasClientTextbox()
					&& m_view.getClientController().isEditTextbox(
						sp0.m_ct );
			}
			finally
			{
				releaseLock();
			}
		}

		public void endEditText( ShapeApi shape0 ) throws ShapeException
		{
			getLock();
			try
			{
				ShapeBase sp0 = ShapeBase.fromShape( shape0 );
				if( sp0.getTextboxView() != null )
				{
					sp0.getTextboxView().getEditController().endEditTextbox();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public void startEditText( ShapeApi shape0 ) throws ShapeException
		{
			getLock();
			try
			{
				ShapeBase sp0 = ShapeBase.fromShape( shape0 );
				// The check for text-edit selection runs first and throws before editing starts; a
				// shape with no textbox view is then left untouched.
				m_view.shapeController.checkAllowSelection( sp0,
					(short)5 );

				if( sp0.getTextboxView() != null )
				{
					sp0.getTextboxView().getEditController().startEditTextbox();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean canEditCut()
		{
			getLock();
			try
			{
				// Calls the API's own locking methods, so the group lock is taken again while
				// held. Cut needs both a drawing that accepts new shapes and a non-empty
				// selection.
				return isAllowNewShapes() && canEditCopy();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean canEditCopy()
		{
			getLock();
			try
			{
				// Copy needs only a non-empty selection, without the new-shape check that cut
				// adds.
				return ( m_view.getSelection().getSelectionCount() > 0 );
			}
			finally
			{
				releaseLock();
			}			
		}

		public boolean canEditPaste()
		{
			getLock();
			try
			{
				return DrawingModelImpl.this.canEditPaste();
			}
			finally
			{
				releaseLock();
			}
		}

		public void editCut() throws ShapeException, CellException
		{
			getLock();
			try
			{
				// editing autoshape text?
				if( isEditingText() )
				{

					// edit textbox area needs to cut
					m_view.getClientController().getEditTextboxArea().cut(
						null );
				}
				else
				{

					// make sure we can add new shapes to the active drawing
					m_view.shapeController.getActiveDrawingClient()
						.checkAllowNewShapes();

					// The undo edit is obtained before the cut changes the drawing and fired only
					// once the clipboard holds the contents; if any step throws, no edit is fired.
					PlotGroup undoEdit = createUndoEdit( 1073741826 );

					ShapeClipContents contents = new ShapeClipContents(
						m_view );
					contents.cut( m_view );
					m_view.getAdapter().getClipboardAdapter().setContents(
						contents );

					fireUndoableEdit( undoEdit );
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public void editCopy() throws CellException
		{
			getLock();
			try
			{
				// editing autoshape text
				if( isEditingText() )
				{

					// edit textbox area needs to copy text
					m_view.getClientController().getEditTextboxArea().copy(
						null );
				}
				else
				{
					// Copying leaves the drawing unchanged, so it skips the new-shape check and
					// the undo edit.
					ShapeClipContents contents = new ShapeClipContents(
						m_view );
					contents.copy( m_view );
					m_view.getAdapter().getClipboardAdapter().setContents(
						contents );
				}
			}
			finally
			{
				releaseLock();
			}
		}
		
		public void editPaste() throws ShapeException, CollationException,
			ClipboardException
		{
			getLock();
			try
			{
				// editing autoshape text
				if( isEditingText() )
				{

					// edit textbox area needs to paste
					m_view.getClientController().getEditTextboxArea().paste(
						null );
				}
				else
				{

					// make sure we can add new shapes to the active drawing
					m_view.shapeController.getActiveDrawingClient()
						.checkAllowNewShapes();

					// As in editCut, the undo edit is obtained before the drawing changes and
					// fired after the paste.
					PlotGroup undoEdit = createUndoEdit( 1073741827 );

					// paste from the clipboard
					ClipboardAdapter clipboard = m_view.getAdapter()
						.getClipboardAdapter();

					// Shape data wins when present; otherwise the clipboard is read as image data,
					// matching the two flavors isClipboardFlavorSupported accepts.
					if( clipboard
						.isDataFlavorSupported( ShapeClipContents.eShapeFlavor ) )
					{
						ShapeClipContents contents = (ShapeClipContents)clipboard
							.getContents( ShapeClipContents.eShapeFlavor );
						contents.paste( m_view );
					}
					else
					{
						ImageClipData contents = (ImageClipData)clipboard
							.getContents( ClipFlavor.eImageFlavor );
						ShapeClipContents.pasteImage( m_view, contents
							.getImageBytes() );
					}
					fireUndoableEdit( undoEdit );
				}
			}
			finally
			{
				releaseLock();
			}
		}

	}

}
