package R;

/**
 * What a drop-down list tells its owner: the list is asked for at x, y, an item was picked, or the
 * list closed without a pick.
 */
public interface PopupListener
{
	void onShow(int x, int y);

	void onSelection();

	void onCancel();
}
