package com.mirafen;

import app.swing.SwingPeer;
import app.swing.SwingViewAdapter;
import app.widget.ContentPanel;

import ui.ViewBase;

import java.awt.Graphics;

/**
 * Base of the Swing panels that show a view: it owns the adapter (group) that paints the view
 * and gets the panel's events, and lends its group lock.
 */
public class ViewPanel extends ContentPanel
{
	public static final long serialVersionUID = 1L;

	protected transient SwingPeer group;
	protected transient ViewBase view;

	public ViewPanel(SwingPeer peer)
	{
		group = peer;
		setFocusable(true);
		setOpaque(true);
		setBackground(SwingViewAdapter.scWindow);
		peer.setContainer(this);
	}

	/** A panel with a peer of its own. */
	public ViewPanel()
	{
		this(new SwingPeer());
	}

	public SwingViewAdapter getAdapter()
	{
		return group;
	}

	public void getLock()
	{
		group.getLock();
	}

	public void releaseLock()
	{
		group.releaseLock();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		// Selections are painted after the content, so they lie on top of it.
		group.paint(g);
		group.paintSelections(g);
	}

	@Override
	public void doLayout()
	{
		super.doLayout();
		group.doLayout();
	}

	@Override
	public void destroy()
	{
		// The container is detached before the peer is destroyed, and view is dropped, so the
		// panel holds no sheet view after destroy.
		group.setContainer(null);
		group.destroy();
		view = null;
		super.destroy();
	}
}
