package com.mirafen;

import app.swing.ComboPopupController;
import app.widget.WidgetComponent;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * The panel a drop-down list is painted on and takes the mouse through; it scrolls by whole items.
 */
public class PopupListPanel extends JPanel implements Scrollable, WidgetComponent
{
	public static final long serialVersionUID = 1L;

	private final transient ComboPopupController m_controller;
	private final int m_scrollUnit;

	public PopupListPanel(ComboPopupController controller, int scrollUnit)
	{
		m_controller = controller;
		// Kept at least 1, so the block increment never divides by zero and every scroll step
		// moves.
		m_scrollUnit = Math.max(scrollUnit, 1);
		// The controller learns its container here, before any layout or paint can reach it.
		controller.setContainer(this);
	}

	public void destroy()
	{
	}

	/** The adapter takes the new size, after which its repaints are posted. */
	@Override
	public void doLayout()
	{
		super.doLayout();
		m_controller.doLayout();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		m_controller.paint(g);
	}

	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return m_scrollUnit;
	}

	/** A page is the visible rows, whole items only. */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// Example: with 20-pixel items and a 150-pixel view, 150 / 20 = 7 items, so a page is 140
		// pixels. A view shorter than one item still pages one item.
		return Math.max(visibleRect.height / m_scrollUnit, 1) * m_scrollUnit;
	}

	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	public boolean getScrollableTracksViewportHeight()
	{
		return false;
	}
}
