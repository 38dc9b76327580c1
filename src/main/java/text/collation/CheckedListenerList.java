package text.collation;

import java.util.EventListener;
import java.util.EventObject;

import com.mirafen.CellException;

/**
 * Listeners that may refuse what they are told of: the first refusal (VetoException) ends the
 * notification and reaches the caller.
 */
public abstract class CheckedListenerList extends ListenerList
{
	@Override
	public void notifyAll(EventObject e) throws VetoException
	{
		try
		{
			super.notifyAll(e);
		}
		catch (VetoException ve)
		{
			// A veto is rethrown as it is, so the listener's own exception reaches the caller.
			throw ve;
		}
		catch (CellException ce)
		{
			// Any other CellException becomes a VetoException with it as the cause, so callers
			// catch one type.
			throw (VetoException) new VetoException().initCause(ce);
		}
	}

	@Override
	protected abstract void notifyListener(EventListener client, EventObject e) throws VetoException;
}
