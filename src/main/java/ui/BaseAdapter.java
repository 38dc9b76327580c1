package ui;

import editing.Destroyable;

import text.collation.CollationSpec;

import java.util.ArrayList;

/**
 * Host-neutral part of an adapter: the view and controller it serves, the group whose lock
 * guards both, and the UI listeners attached to it.
 */
public abstract class BaseAdapter implements ViewAdapter
{
	protected transient ViewBase viewHandler;
	protected transient Controller controller;
	protected transient boolean destroyed;
	protected transient int cachedWidth;
	protected transient int cachedHeight;
	private transient boolean m_bRepaint = true;
	private transient ArrayList<Destroyable> m_uiListeners;

	public void init(ViewBase view, Controller ctl)
	{
		viewHandler = view;
		controller = ctl;
		// Links the view to this adapter and controller first, then marks the layout stale so it
		// is laid out with them.
		view.setAdapter(this);
		view.setController(ctl);
		invalidateLayout();
	}

	public ViewBase getView()
	{
		return viewHandler;
	}

	/** The view this adapter shows (getView). */
	public ViewBase getClient()
	{
		return getView();
	}

	public Controller getController()
	{
		return controller;
	}

	public CollationSpec getGroup()
	{
		// Null before init and after destroy. getLock, releaseLock and rewindLock call through it
		// without a null check, so they need a view.
		return viewHandler != null ? viewHandler.getGroup() : null;
	}

	public void getLock()
	{
		// Each getLock must be matched by a releaseLock on the same group.
		getGroup().getLock();
	}

	public void releaseLock()
	{
		getGroup().releaseLock();
	}

	/**
	 * Takes the group lock again as often as unwindLock gave it back.
	 */
	public void rewindLock(int count)
	{
		getGroup().rewindLock(count);
	}

	public boolean isRepaint()
	{
		// False after destroy or without a view, whatever setRepaint last set.
		return m_bRepaint && !destroyed && viewHandler != null;
	}

	public void setRepaint(boolean bRepaint)
	{
		m_bRepaint = bRepaint;
		// Turning repaint on repaints at once; turning it off does not repaint.
		if (bRepaint && viewHandler != null)
		{
			viewHandler.invalidate();
		}
	}

	public void invalidateLayout()
	{
		if (viewHandler != null)
		{
			viewHandler.invalidateLayout();
		}
	}

	public String getToolTipText()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void addUIListener(Destroyable listener)
	{
		if (m_uiListeners == null)
		{
			// Created on first add; removing when none were added does nothing.
			m_uiListeners = new ArrayList<Destroyable>();
		}
		m_uiListeners.add(listener);
	}

	public void removeUIListener(Destroyable listener)
	{
		if (m_uiListeners != null)
		{
			m_uiListeners.remove(listener);
		}
	}

	public void destroy()
	{
		// Set first, so isRepaint is already false while the view is torn down.
		destroyed = true;
		if (viewHandler != null)
		{
			viewHandler.destroy();
		}
		viewHandler = null;
		controller = null;
		// Listeners are only dropped here; none is destroyed.
		m_uiListeners = null;
	}
}
