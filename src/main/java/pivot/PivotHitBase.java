package pivot;

import R.SheetView;
import view.ContextKind;
import view.HitHandler;

import app.swing.SwingViewAdapter;

/**
 * A mouse tool over the pivot ranges of a sheet: it knows the sheet's pivot context, the modifier
 * keys and button of the press, and on a press it names what it acts on.
 */
abstract class PivotHitBase extends HitHandler
{
	/**
	 * Both names refer to the same context.
	 */
	protected final SheetContext context, sheetContext;
	private final ContextKind m_kind;

	PivotHitBase(SheetContext context, short nCursor, ContextKind kind)
	{
		super(context.getView(), nCursor, false);
		this.context = sheetContext = context;
		m_kind = kind;
	}

	protected boolean canHit()
	{
		return hasHitCell();
	}

	protected SheetView getSSView()
	{
		return context.getActiveSheetView();
	}

	private SwingViewAdapter swing()
	{
		// Null when the view's adapter is not a Swing one; the modifier then reads as up.
		return getView().getAdapter() instanceof SwingViewAdapter
			? (SwingViewAdapter) getView().getAdapter() : null;
	}

	protected boolean isControlDown()
	{
		return swing() != null && swing().isControlDown();
	}

	/** The button of the press (1 the left), 1 without a window. */
	protected int getButton()
	{
		// An adapter reporting 0 is treated like no window, so the left button is assumed.
		return swing() != null && swing().getMouseButton() != 0 ? swing().getMouseButton() : 1;
	}

	@Override
	public boolean down()
	{
		// Records the kind of thing this tool acts on. The press is always accepted.
		contextKind = m_kind;
		return true;
	}
}
