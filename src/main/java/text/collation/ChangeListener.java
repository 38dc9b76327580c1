package text.collation;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when an object has changed; the event's source is the object's API.
 */
public interface ChangeListener extends EventListener
{
	/**
	 * e is a ChangeListenerList.ChangeEvent when that list sends it.
	 */
	void changed(EventObject e);
}
