package R;

import com.mirafen.GRObject;

/**
 * A controller that tells the program's listeners when a drawing object (such as a drop-down
 * control) was clicked.
 */
public interface ObjectController
{
	/**
	 * obj is the drawing object that received the click.
	 */
	void notifyObjClicked(GRObject obj);
}
