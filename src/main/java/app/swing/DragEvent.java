package app.swing;

import java.awt.event.MouseEvent;

/**
 * One step of a drag: its id (1 drop, 2 over, 3 enter, 4 exit), the object dragged, the target,
 * the point in the target and the mouse event that caused it. A target may reject it.
 */
public class DragEvent
{
	private final int m_nID;
	private final Object m_source;
	private final DropTarget m_target;
	private final MouseEvent m_cause;
	/**
	 * In the target's coordinates, not the screen's.
	 */
	private final int m_x;
	private final int m_y;
	/**
	 * Starts false; nothing clears it once reject is called.
	 */
	private boolean m_bRejected;

	public DragEvent(int nID, Object source, DropTarget target, MouseEvent cause, int x, int y)
	{
		m_nID = nID;
		m_source = source;
		m_target = target;
		m_cause = cause;
		m_x = x;
		m_y = y;
	}

	public int getID()
	{
		return m_nID;
	}

	public Object getSource()
	{
		return m_source;
	}

	public DropTarget getTarget()
	{
		return m_target;
	}

	public MouseEvent getCause()
	{
		return m_cause;
	}

	public int getX()
	{
		return m_x;
	}

	public int getY()
	{
		return m_y;
	}

	public void reject()
	{
		m_bRejected = true;
	}

	public boolean isRejected()
	{
		return m_bRejected;
	}
}
