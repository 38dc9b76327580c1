package R;

/**
 * The window a BookWindow belongs to; told when the window's state changes.
 */
public interface WindowOwner
{
	/**
	 * Called as the window's state changes; nWhat and nArg describe the change.
	 */
	void modified(int nWhat, int nArg);
}
