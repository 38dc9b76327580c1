/*
 * Fans a component's AWT input events into one SwingViewAdapter. A single instance registers
 * itself as up to seven listener kinds on each component passed to addListeners, and it forwards
 * every callback to the adapter given by setAdapter. All the components it listens to share that
 * one adapter, so events from a host and from its children reach the same place. setAdapter has to
 * be called before the first event is dispatched, and removeListeners undoes the same
 * registrations.
 */
package app.swing;

import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Listens to the AWT events of a host and of the children it adds, and hands each to the adapter.
 */
public class ListenerHelper implements MouseListener, MouseMotionListener, MouseWheelListener,
	KeyListener, FocusListener, ComponentListener, TextListener
{
	/**
	 * Transient, so it is not serialized and is null after deserialization until setAdapter runs
	 * again; each forwarding method dereferences it, so a null here makes them throw
	 * NullPointerException.
	 */
	private transient SwingViewAdapter m_adapter;

	public void setAdapter(SwingViewAdapter adapter)
	{
		m_adapter = adapter;
	}

	public void addListeners(Component c)
	{
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
		c.addMouseWheelListener(this);
		c.addKeyListener(this);
		c.addFocusListener(this);
		c.addComponentListener(this);
		// Only java.awt.TextComponent (such as TextField or TextArea) has text listeners; Swing
		// text components are not of this type and get no text events here.
		if (c instanceof TextComponent)
		{
			((TextComponent)c).addTextListener(this);
		}
	}

	public void removeListeners(Component c)
	{
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
		c.removeMouseWheelListener(this);
		c.removeKeyListener(this);
		c.removeFocusListener(this);
		c.removeComponentListener(this);
		if (c instanceof TextComponent)
		{
			((TextComponent)c).removeTextListener(this);
		}
	}

	public void mouseClicked(MouseEvent e)
	{
		m_adapter.mouseClicked(e);
	}

	public void mousePressed(MouseEvent e)
	{
		m_adapter.mousePressed(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		m_adapter.mouseReleased(e);
	}

	public void mouseEntered(MouseEvent e)
	{
		m_adapter.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e)
	{
		m_adapter.mouseExited(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		m_adapter.mouseDragged(e);
	}

	public void mouseMoved(MouseEvent e)
	{
		m_adapter.mouseMoved(e);
	}

	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// Only the wheel rotation reaches the adapter, for example -1 for one notch away from the
		// user and 1 for one notch toward; the rest of the event is dropped.
		m_adapter.mouseWheelMoved(e.getWheelRotation());
	}

	public void keyPressed(KeyEvent e)
	{
		m_adapter.keyPressed(e);
	}

	public void keyReleased(KeyEvent e)
	{
		m_adapter.keyReleased(e);
	}

	public void keyTyped(KeyEvent e)
	{
		m_adapter.keyTyped(e);
	}

	public void focusGained(FocusEvent e)
	{
		m_adapter.focusGained(e);
	}

	public void focusLost(FocusEvent e)
	{
		m_adapter.focusLost(e);
	}

	public void componentResized(ComponentEvent e)
	{
		m_adapter.componentResized(e);
	}

	public void componentMoved(ComponentEvent e)
	{
		m_adapter.componentMoved(e);
	}

	public void componentShown(ComponentEvent e)
	{
		m_adapter.componentShown(e);
	}

	public void componentHidden(ComponentEvent e)
	{
		m_adapter.componentHidden(e);
	}

	public void textValueChanged(TextEvent e)
	{
		m_adapter.textValueChanged(e);
	}
}
