package ui;

import app.widget.TextField;
import app.widget.WidgetComponent;

/**
 * The controller side of a view/controller pair: it picks the tool that has the mouse and gets
 * the input events of its view. The hooks return true when the view must be redrawn; the base
 * controller redraws nothing for them.
 */
public class Controller
{
	protected transient ViewBase m_view;
	private final transient DragTool m_defaultMouser;
	private transient Mouser m_mouser;
	private transient Mouser m_forcedMouser;
	private transient Object m_dragSource;

	/**
	 * m_view is set before the default tool is made, because the DragTool constructor reads the
	 * view through getView().
	 */
	public Controller(ViewBase view)
	{
		m_view = view;
		// The default tool shows cursor 0, does not auto-scroll, and does nothing in its hooks.
		m_mouser = m_defaultMouser = new DragTool(this, (short)0, false) {};
	}

	public ViewBase getView()
	{
		return m_view;
	}

	public Mouser getMouser()
	{
		return m_mouser;
	}

	public boolean isDefaultMouser()
	{
		return m_mouser == m_defaultMouser;
	}

	/**
	 * Sets mouser[0] and returns true when one of this controller's tools is hit.
	 */
	protected boolean findMouser(DragTool[] mouser)
	{
		return false;
	}

	/**
	 * A forced mouser keeps the mouse until it ends; otherwise the tool is chosen again whenever
	 * no button is down.
	 */
	public void checkMouser(boolean bDown)
	{
		// While a button is down the current tool keeps the mouse, so a drag is not handed to
		// another tool midway.
		if (m_forcedMouser != null)
		{
			m_mouser = m_forcedMouser;
		}
		else if (!bDown)
		{
			// The base findMouser finds nothing, so the default tool takes over unless a subclass
			// reports a hit.
			DragTool[] found = new DragTool[1];
			m_mouser = findMouser(found) ? found[0] : m_defaultMouser;
		}
	}

	public void beginForcedMouser(DropTargetSpec target)
	{
		// target must also be a Mouser, or the cast throws ClassCastException.
		m_mouser = m_forcedMouser = (Mouser)target;
	}

	public void endForcedMouser()
	{
		m_forcedMouser = null;
		// The default tool holds the mouse until the next checkMouser with no button down picks
		// again.
		m_mouser = m_defaultMouser;
	}

	public Object getDragSource()
	{
		return m_dragSource;
	}

	public void setDragSource(Object source)
	{
		m_dragSource = source;
	}

	public boolean focusGained(WidgetComponent component)
	{
		// The whole view is marked for repainting, and true tells the caller to redraw.
		m_view.invalidate();
		return true;
	}

	public void focusLost(WidgetComponent component)
	{
		m_view.invalidate();
	}

	public boolean mouseEntered(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean mouseExited(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean mouseDown(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean mouseUp(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean mouseMove(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean mouseDblClk(WidgetComponent component, int x, int y)
	{
		return false;
	}

	public boolean keyPressed(WidgetComponent component, int keyCode)
	{
		return false;
	}

	public boolean keyReleased(WidgetComponent component, int keyCode)
	{
		return false;
	}

	public boolean keyTyped(WidgetComponent component, char keyChar)
	{
		return false;
	}

	public void scrollWheel(int clicks, int rows, int cols)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void textValueChanged(TextField field)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
