package peer;

import app.graphics.BoundsTarget;

/**
 * The native side of a view (a panel, a popup): its bounds, focus, clipped placement and the
 * data the view keeps on it.
 */
public interface ViewPeer
{
	void destroy();

	void getBounds(BoundsTarget target);

	boolean isFocus();

	void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight);

	void setViewData(Object viewData);

	Object getViewData();
}
