package com.mirafen;

import app.swing.SwingPeer;

import text.collation.CollationSpec;

import R.EditBarField;
import R.SheetController;
import R.SheetEditListener;
import R.SheetView;
import R.Workbook;
import R.Workbook2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JOptionPane;

import filter.FilterButtons;

/**
 * The Swing component that shows a workbook: a sheet grid with row and column headers and sheet
 * tabs. It makes a new book, the sheet view and controller over it, and the adapter that paints
 * the view on this panel and sends it the panel's events.
 */
public class View extends ViewPanel
{
	public static final long serialVersionUID = 1L;

	private final transient SheetView m_sheetView;
	private final transient SheetController m_controller;
	private final transient Workbook2 m_model;
	private transient EditBarField m_editBar;
	private transient SheetScrollBar m_vBar, m_hBar;
	private final transient FilterButtons m_filterButtons = new FilterButtons(this);
	private boolean m_bShowContextMenus = true;

	public View()
	{
		this((CollationSpec)null);
	}

	public View(CollationSpec group)
	{
		super(new SwingPeer());
		Workbook book = new Workbook(group);
		// The book stays locked while the view, controller and model are wired over it, and is
		// freed even if one of them throws.
		book.getLock();
		try
		{
			m_sheetView = new SheetView(book, this.group);
			m_controller = new SheetController(m_sheetView);
			m_sheetView.setController(m_controller);
			// The adapter gets the view and controller only after they have been linked to each
			// other.
			this.group.init(m_sheetView, m_controller);
			// This is the ViewPanel field; it is set here because the sheet view did not yet exist
			// when the super constructor ran.
			view = m_sheetView;
			m_model = new Workbook2(m_sheetView, m_controller);
		}
		finally
		{
			book.releaseLock();
		}
		// pack sizes the window from this preferred size.
		setPreferredSize(new Dimension(640, 400));
		// Tab moves the active cell, not the focus
		setFocusTraversalKeysEnabled(false);
	}

	/** The pixel bounds in this view of an object position given in points; returns its flags. */
	public short objectPosToPixels(double left, double top, double right, double bottom, Rectangle pixels)
		throws CellException
	{
		return m_model.objectPosToPixels(left, top, right, bottom, pixels);
	}

	/** The public model of the book that this view shows. */
	public Workbook2 getBookModel()
	{
		return m_model;
	}

	/** The edit bar that shows and edits the active cell; a window puts it above this view. */
	public EditBarField getEditBar()
	{
		// Made on the first call; paintComponent refreshes it only once it exists.
		if (m_editBar == null)
			m_editBar = new EditBarField(m_sheetView);
		return m_editBar;
	}

	/** The vertical or horizontal scroll bar of the view; a window puts it beside this view. */
	public SheetScrollBar getScrollBar(boolean bVertical)
	{
		// Each bar is made on its first call and then reused; paintComponent refreshes only the
		// bars already made.
		if (bVertical && m_vBar == null)
			m_vBar = new SheetScrollBar(m_sheetView, SheetScrollBar.VERTICAL);
		else if (!bVertical && m_hBar == null)
			m_hBar = new SheetScrollBar(m_sheetView, SheetScrollBar.HORIZONTAL);
		return bVertical ? m_vBar : m_hBar;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		m_filterButtons.paint(g);
		// The edit bar and scroll bars follow the view each time the view paints.
		if (m_editBar != null)
			m_editBar.refresh();
		if (m_vBar != null)
			m_vBar.refresh();
		if (m_hBar != null)
			m_hBar.refresh();
	}

	/** Whether the view's popup menus (such as a filter's menu) show. */
	public boolean isShowContextMenus()
	{
		return m_bShowContextMenus;
	}

	/** Adds a listener that hears of in-cell edits, clicks on hyperlinks and clicks on objects. */
	public void addSheetEditListener(SheetEditListener l)
	{
		m_controller.addEditListener(l);
	}

	public void removeSheetEditListener(SheetEditListener l)
	{
		m_controller.removeEditListener(l);
	}

	public SheetView getSheetView()
	{
		return m_sheetView;
	}

	/**
	 * Shows a message box over this view: an option type of -1 shows only OK and returns 0.
	 */
	public int showConfirmDialog(String caption, String text, int optionType, int messageType)
	{
		if (optionType == -1)
		{
			JOptionPane.showMessageDialog(this, text, caption, messageType);
			return 0;
		}
		return JOptionPane.showConfirmDialog(this, text, caption, optionType, messageType);
	}
}
