package editing;

/**
 * Told of each change in a text component: type 1 changed, 2 inserted, 3 removed, 4 the caret
 * moved; pos and len give the place.
 */
public interface TextChangeListener
{
	/**
	 * type is one of 1 to 4 above; source is the component that changed.
	 */
	void update(TextComponentBridge source, int type, int pos, int len);
}
