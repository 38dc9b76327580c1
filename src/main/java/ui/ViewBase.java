package ui;

import app.graphics.BoundsTarget;
import app.graphics.ColorPalette;
import app.graphics.DrawContext;

import text.collation.CollationSpec;

import java.awt.Rectangle;

/**
 * The view side of a view/controller pair: the model it shows, the host (adapter) it is shown
 * on, and the part of it that waits to be repainted. The adapter calls paint with the clip and
 * updateGUI when the group lets it redraw.
 */
public abstract class ViewBase
{
	protected transient Object m_model;
	protected transient ViewAdapter m_adapter;
	protected transient Controller m_controller;
	protected transient CollationSpec m_group;
	/**
	 * Views start visible; setVisible invalidates only when the value changes.
	 */
	private transient boolean m_bVisible = true;
	private transient boolean m_bLayoutValid;
	/**
	 * Empty (0 by 0) when nothing waits; otherwise the union of all rectangles invalidated since
	 * the last update.
	 */
	private final transient Rectangle m_rcInvalid = new Rectangle();

	protected ViewBase(Object model, ViewAdapter adapter)
	{
		m_model = model;
		m_adapter = adapter;
		if (adapter != null)
		{
			// Without an adapter the group stays null.
			m_group = adapter.getGroup();
		}
	}

	public Object getModel()
	{
		return m_model;
	}

	public ViewAdapter getAdapter()
	{
		return m_adapter;
	}

	public void setAdapter(ViewAdapter adapter)
	{
		m_adapter = adapter;
	}

	public Controller getController()
	{
		return m_controller;
	}

	public void setController(Controller controller)
	{
		m_controller = controller;
	}

	public CollationSpec getGroup()
	{
		return m_group;
	}

	public abstract ColorPalette getPalette();

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public void setVisible(boolean bVisible)
	{
		if (m_bVisible != bVisible)
		{
			m_bVisible = bVisible;
			invalidate();
		}
	}

	/**
	 * Marks the whole view for repainting.
	 */
	public void invalidate()
	{
		// Half of Integer.MAX_VALUE keeps x + width inside int range for a rectangle at 0,0;
		// updateGUI clips it to the host's bounds.
		invalidate(0, 0, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
	}

	/**
	 * Adds the rectangle to the part that updateGUI repaints, and asks the host for an update.
	 */
	public void invalidate(int x, int y, int width, int height)
	{
		// Empty rectangles add nothing and do not ask the host for an update.
		if (width <= 0 || height <= 0)
		{
			return;
		}
		// Rectangle.add would stretch the empty 0,0 rectangle to take in the origin, so the first
		// rectangle is copied instead.
		if (m_rcInvalid.isEmpty())
		{
			m_rcInvalid.setBounds(x, y, width, height);
		}
		else
		{
			m_rcInvalid.add(new Rectangle(x, y, width, height));
		}
		// After destroy the rectangle is still kept, but no host is asked.
		if (m_adapter != null)
		{
			m_adapter.updateGUILater();
		}
	}

	public void invalidateLayout()
	{
		m_bLayoutValid = false;
		invalidate();
	}

	/**
	 * Lays the view out again if its size changed since the last layout.
	 */
	public void checkLayout()
	{
		if (!m_bLayoutValid)
		{
			// The flag is set before layout(), so an invalidateLayout during layout leaves it
			// false and the next check lays out again.
			m_bLayoutValid = true;
			layout();
		}
	}

	/**
	 * Places the parts of the view within the host's bounds.
	 */
	protected void layout()
	{
	}

	/**
	 * Repaints what was invalidated since the last update.
	 */
	public void updateGUI()
	{
		if (m_rcInvalid.isEmpty() || m_adapter == null)
		{
			return;
		}
		BoundsTarget bounds = new BoundsTarget();
		m_adapter.getBounds(bounds);
		// Parts outside the host's bounds are dropped: the whole-view rectangle becomes the
		// bounds.
		Rectangle rc = m_rcInvalid.intersection(new Rectangle(0, 0, bounds.width, bounds.height));
		// Cleared before the repaint, so what is invalidated during it waits for the next update.
		m_rcInvalid.setBounds(0, 0, 0, 0);
		if (!rc.isEmpty())
		{
			m_adapter.repaint(rc.x, rc.y, rc.width, rc.height);
		}
	}

	/**
	 * Paints the part of the view within the clip. Subclasses draw their content and then call
	 * this.
	 */
	public void paint(DrawContext dc, int x, int y, int width, int height)
	{
	}

	/**
	 * Paints the selection marks within the clip over what paint drew.
	 */
	public void paintSelections(DrawContext dc, int x, int y, int width, int height)
	{
	}

	public void onResize()
	{
		invalidateLayout();
	}

	public void onMove()
	{
	}

	public void onShow()
	{
		invalidate();
	}

	public void onHide()
	{
	}

	/**
	 * While a tool that wants it drags the pointer past the edge of what the view shows, the view
	 * scrolls one step toward it, at most every 50 ms.
	 */
	public void checkScroll(Mouser mouser, int x, int y)
	{
		long now = System.currentTimeMillis();
		// The cheap checks come first, so autoScroll is not called within 50 ms of the last
		// scroll; m_lastScroll starting at 0 lets the first one through.
		if (mouser.wantViewAutoScrolling() && now - m_lastScroll >= 50 && autoScroll(x, y))
		{
			m_lastScroll = now;
			invalidate();
		}
	}

	/** The drag ended: the next drag past the edge scrolls at once. */
	public void invalidateCheckScroll()
	{
		m_lastScroll = 0;
	}

	/** Scrolls one step toward the point when it lies past the shown part; true when it scrolled. */
	protected boolean autoScroll(int x, int y)
	{
		return false;
	}

	private transient long m_lastScroll;

	public void destroy()
	{
		// After this, invalidate no longer reaches a host.
		m_controller = null;
		m_adapter = null;
		m_model = null;
	}
}
