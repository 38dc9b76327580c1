package app.graphics;

/**
 * An open line through points, such as the leader line from a data point to its label.
 */
public class Polyline extends Polygon
{
	/** Makes the first segment run from (x0, y0) to (x1, y1), keeping any further points. */
	public void setFirstSegment(int x0, int y0, int x1, int y1)
	{
		// Pads with points at the origin so that indexes 0 and 1 exist before they are written.
		while (npoints < 2)
			addPoint(0, 0);
		xpoints[0] = x0;
		ypoints[0] = y0;
		xpoints[1] = x1;
		ypoints[1] = y1;
	}
}
