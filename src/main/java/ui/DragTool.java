package ui;

/**
 * Base of the mouse tools of a controller. Its hooks say whether the view needs a redraw; the
 * base tool takes no part (the controller's default tool).
 */
public abstract class DragTool implements Mouser
{
	protected transient Controller owner;
	protected transient ViewBase targetView;
	private final short m_nCursor;
	private final boolean m_bAutoScroll;

	protected DragTool(Controller owner, short nCursor, boolean bAutoScroll)
	{
		this.owner = owner;
		// The view is taken once here; a view the owner gets later is not seen by this tool.
		targetView = owner.getView();
		m_nCursor = nCursor;
		m_bAutoScroll = bAutoScroll;
	}

	public ViewBase getView()
	{
		return targetView;
	}

	public int getX()
	{
		// Reads the pointer through the view's adapter, which must be set (destroy clears it).
		return targetView.getAdapter().getMouseX();
	}

	public int getY()
	{
		return targetView.getAdapter().getMouseY();
	}

	public boolean hit()
	{
		// The base tool never claims the mouse.
		return false;
	}

	public boolean down()
	{
		return false;
	}

	public boolean move()
	{
		return false;
	}

	public boolean up()
	{
		return false;
	}

	public boolean wantDblClk()
	{
		return false;
	}

	public boolean dblClk()
	{
		return false;
	}

	public short getCursor()
	{
		return m_nCursor;
	}

	public boolean wantMovesWithMouseUp()
	{
		return false;
	}

	public boolean wantViewAutoScrolling()
	{
		return m_bAutoScroll;
	}

	public DropTargetSpec getDefaultDropTarget()
	{
		return null;
	}
}
