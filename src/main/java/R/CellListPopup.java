package R;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The list of a cell with a list validation: it opens under the cell, right-aligned with it and
 * at least as wide, with at most 8 rows shown. The highlight follows the mouse, a click enters the
 * item into the cell and Escape closes the list.
 */
public class CellListPopup extends JPopupMenu
{
	public static final long serialVersionUID = 1L;

	private final transient SheetView m_view;
	private final transient Sheet m_sheet;
	private final int m_row, m_col;
	private final JList<String> m_list;

	public CellListPopup(SheetView view, String[] items, int row, int col)
	{
		m_view = view;
		m_sheet = view.getSheet();
		m_row = row;
		m_col = col;
		m_list = new JList<>(items);
		m_list.setVisibleRowCount(Math.min(Math.max(items.length, 1), 8));
		m_list.setSelectedValue(m_sheet.getFormattedText(row, col), true);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e)
			{
				int i = m_list.locationToIndex(e.getPoint());
				if (i >= 0)
					m_list.setSelectedIndex(i);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				int i = m_list.locationToIndex(e.getPoint());
				if (i >= 0)
					pick(i);
			}
		};
		m_list.addMouseListener(mouse);
		m_list.addMouseMotionListener(mouse);
		m_list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pick");
		m_list.getActionMap().put("pick", new AbstractAction() {
			public static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (m_list.getSelectedIndex() >= 0)
					pick(m_list.getSelectedIndex());
			}
		});
		m_list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		m_list.getActionMap().put("close", new AbstractAction() {
			public static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		JScrollPane scroll = new JScrollPane(m_list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		add(scroll);
		setBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK));
	}

	public JList<String> getList()
	{
		return m_list;
	}

	/** Shows the list under the cell, whose pixel bounds on the host are given. */
	public void show(Component host, Rectangle cell)
	{
		Dimension size = getPreferredSize();
		int width = Math.max(size.width, cell.width);
		setPopupSize(width, size.height);
		show(host, cell.x + cell.width - width, cell.y + cell.height - 1);
		m_list.requestFocusInWindow();
	}

	/** Enters the item into the cell (on every selected sheet, as typing would). */
	private void pick(int index)
	{
		close();
		m_view.getLock();
		try
		{
			((SheetController)m_view.getController()).getAction().setEntry(m_sheet, m_row, m_col, m_list.getModel().getElementAt(index));
		}
		catch (com.mirafen.CellException e)
		{
			((SheetController)m_view.getController()).showError(e);
		}
		finally
		{
			m_view.releaseLock();
		}
	}

	private void close()
	{
		setVisible(false);
		Component host = ((app.swing.SwingViewAdapter)m_view.getAdapter()).getContainer();
		if (host instanceof JComponent)
			host.requestFocus();
		m_view.invalidate();
	}
}
