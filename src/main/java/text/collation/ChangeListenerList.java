package text.collation;

import java.util.EventListener;
import java.util.EventObject;

import com.mirafen.CellException;

/**
 * The change listeners of an object: changed tells each one with an event whose source is the
 * object's API and whose detail is what changed.
 */
public class ChangeListenerList extends ListenerList
{
	/** A change: the API of the owner, and the part that changed. */
	public static class ChangeEvent extends EventObject
	{
		private final Object m_detail;

		public ChangeEvent(Object source, Object detail)
		{
			super(source);
			m_detail = detail;
		}

	}

	private final Object m_source;

	public ChangeListenerList(Object source)
	{
		m_source = source;
	}

	public void changed(Object detail) throws CellException
	{
		// Each change makes one event, sent to every listener with the same source.
		notifyAll(new ChangeEvent(m_source, detail));
	}

	/**
	 * Every client must be a ChangeListener, else the cast fails.
	 */
	@Override
	protected void notifyListener(EventListener client, EventObject e)
	{
		((ChangeListener) client).changed(e);
	}
}
