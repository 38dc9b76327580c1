package ui;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A scrolling list of check boxes, one an item; its action listeners get each box's clicks (the
 * box is the event's source).
 */
public class CheckList extends JScrollPane
{
	public static final long serialVersionUID = 1L;

	private final JPanel m_panel = new JPanel();
	private final ArrayList<JCheckBox> m_boxes = new ArrayList<>();
	private final ArrayList<ActionListener> m_listeners = new ArrayList<>();
	private int m_nVisibleRows = 8;

	public CheckList()
	{
		m_panel.setLayout(new BoxLayout(m_panel, BoxLayout.Y_AXIS));
		setViewportView(m_panel);
		// No horizontal bar: checkLayout sizes the width to the widest item instead.
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
	}

	/** How many rows show without scrolling. */
	public void setVisibleRows(int rows)
	{
		// Takes effect at the next checkLayout.
		m_nVisibleRows = rows;
	}

	public void addActionListener(ActionListener l)
	{
		m_listeners.add(l);
		// Listeners added later also reach boxes that already exist; addItem does the same for new
		// boxes.
		for (JCheckBox box : m_boxes)
			box.addActionListener(l);
	}

	public void addItem(String text)
	{
		JCheckBox box = new JCheckBox(text);
		// Every box is left-aligned, so BoxLayout does not centre boxes narrower than the panel.
		box.setAlignmentX(LEFT_ALIGNMENT);
		for (ActionListener l : m_listeners)
			box.addActionListener(l);
		m_boxes.add(box);
		m_panel.add(box);
	}

	public int getItemCount()
	{
		return m_boxes.size();
	}

	public JCheckBox getCheckBox(int index)
	{
		return m_boxes.get(index);
	}

	public boolean isItemSelected(int index)
	{
		return m_boxes.get(index).isSelected();
	}

	public void setItemSelected(int index, boolean selected)
	{
		m_boxes.get(index).setSelected(selected);
	}

	/** Sizes the list to its visible rows (and at least as wide as its widest item) after items change. */
	public void checkLayout()
	{
		Dimension size = m_panel.getPreferredSize();
		// The first box sets the height of every row; 20 pixels when the list has no items.
		int rowHeight = m_boxes.isEmpty() ? 20 : m_boxes.get(0).getPreferredSize().height;
		// At least 120 wide. For example, 8 rows of 23 pixels give a view 184 pixels high.
		getViewport().setPreferredSize(new Dimension(Math.max(size.width, 120), rowHeight * m_nVisibleRows));
		// One click on a scroll arrow moves exactly one row.
		getVerticalScrollBar().setUnitIncrement(rowHeight);
		// Needed for the new preferred size to reach the layout.
		revalidate();
	}
}
