package text.collation;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mirafen.CellException;

/**
 * Listeners of one kind, told of an event in the order they were added; a subclass says how one
 * listener is told.
 */
public abstract class ListenerList
{
	/**
	 * Copy-on-write: notifyAll walks a snapshot, so a listener added during a notification is not
	 * told of that event.
	 */
	private final List<EventListener> m_listeners = new CopyOnWriteArrayList<>();

	public void addListener(EventListener l)
	{
		// Null and equal listeners are ignored, so each listener is told once per event.
		if (l != null && !m_listeners.contains(l))
			m_listeners.add(l);
	}

	/** Tells every listener of the event. */
	public void notifyAll(EventObject e) throws CellException
	{
		// A listener that throws ends the loop, and later listeners are not told.
		for (EventListener l : m_listeners)
			notifyListener(l, e);
	}

	protected abstract void notifyListener(EventListener client, EventObject e) throws CellException;
}
