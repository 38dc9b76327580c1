package R;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.swing.SwingViewAdapter;

import com.mirafen.CellException;

/**
 * The edit bar over a sheet view: it shows the entry of the active cell, or the text being
 * edited, and typing into it edits the active cell. Enter stores the edit and Escape drops it.
 */
public class EditBarField extends JTextField implements DocumentListener
{
	public static final long serialVersionUID = 1L;

	private final transient SheetView m_view;
	/**
	 * Set while refresh writes the text, so that the document events of setText neither start nor
	 * change an edit.
	 */
	private transient boolean m_bRefreshing;
	/** The active cell's reference shown left of the text (ShowEditBarCellRef), else "". */
	private String m_ref = "";

	public EditBarField(SheetView view)
	{
		m_view = view;
		// Every insert or removal in the field goes to changed(), typed or set.
		getDocument().addDocumentListener(this);
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				end(true);
			}
		});
		// Escape drops the edit through end(false). Enter reaches the action listener and stores
		// it.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getActionMap().put("cancel", new AbstractAction() {
			public static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				end(false);
			}
		});
		// Tab and Shift+Tab go to the sheet, which stores the edit and moves right or left
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				// The Tab event is sent again to the sheet, with the same id, time, modifiers, key
				// code and char. Consuming it keeps the field from handling it too.
				Component sheet = (Component)((SwingViewAdapter)m_view.getAdapter()).getContainer();
				if (e.getKeyCode() == KeyEvent.VK_TAB)
				{
					sheet.requestFocus();
					sheet.dispatchEvent(new KeyEvent(sheet, e.getID(), e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar()));
					e.consume();
				}
			}
		});
	}

	private SheetController controller()
	{
		return (SheetController)m_view.getController();
	}

	/** Shows the text being edited, else the entry of the active cell; the window's flags show the bar and the cell reference. */
	public void refresh()
	{
		if (isVisible() != m_view.getBookViewInfo().isShowEditBar())
		{
			// Visibility changes only when it differs from the book view flag, so a refresh with
			// nothing new does no layout.
			setVisible(!isVisible());
			// the field is its own validate root: the window around it is laid out again
			if (getParent() != null)
				getParent().revalidate();
		}
		String ref = m_view.getBookViewInfo().isShowEditBarCellRef() ? CellRefUtil.formatRCNr(m_view.getActiveRow(), m_view.getActiveCol(), false) : "";
		if (!ref.equals(m_ref))
		{
			m_ref = ref;
			// With a reference shown, the left margin makes room for the widest reference,
			// "XFD1048576", plus 8 pixels, so the text does not move as the reference changes.
			// Without one the margin is 0.
			setMargin(new Insets(0, ref.isEmpty() ? 0 : getFontMetrics(getFont()).stringWidth("XFD1048576") + 8, 0, 0));
			repaint();
		}
		SheetController ctl = controller();
		String text;
		try
		{
			// A CellException from reading the entry shows an empty field.
			text = ctl.isEditing() ? ctl.getEditText() : m_view.getSheet().getEntry(m_view.getActiveRow(), m_view.getActiveCol());
		}
		catch (CellException e)
		{
			text = "";
		}
		// setText runs only when the text differs, so a refresh with nothing new fires no document
		// events.
		if (!text.equals(getText()))
		{
			m_bRefreshing = true;
			try
			{
				setText(text);
			}
			finally
			{
				m_bRefreshing = false;
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(getForeground());
		// The reference is drawn at x 4, inside the left margin, on a baseline that centres it:
		// (height + ascent - descent) / 2.
		g.drawString(m_ref, 4, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
	}

	private void changed()
	{
		if (m_bRefreshing)
			return;
		m_view.getLock();
		try
		{
			SheetController ctl = controller();
			// The first change starts an edit with the whole field text. Later changes replace the
			// edit text.
			if (!ctl.isEditing())
				ctl.startEditChecked(getText());
			else
				ctl.setEditText(getText());
		}
		finally
		{
			m_view.releaseLock();
		}
	}

	private void end(boolean bAccept)
	{
		m_view.getLock();
		try
		{
			if (bAccept)
				controller().acceptEdit(true);
			else
				controller().cancelEdit();
		}
		finally
		{
			m_view.releaseLock();
		}
		// This runs after the lock is released and shows the stored entry, or the entry as it was
		// before a cancelled edit. Focus then goes back to the sheet.
		refresh();
		((Component)((SwingViewAdapter)m_view.getAdapter()).getContainer()).requestFocus();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
}
