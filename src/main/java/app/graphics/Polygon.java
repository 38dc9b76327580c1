package app.graphics;

import text.collation.BaseRegistrant;
import text.collation.Copyable;
import text.collation.CopyContext;
import text.collation.Registrant;

import numeric.DoubleMath;

/**
 * A Polygon object with int coordinates.
 */
public class Polygon extends BaseRegistrant implements Copyable
{
    /**
	 * The x int values of the Polygon.
	 */
    public int 	xpoints[];

	/**
	 * The y int values of the Polygon.
	 */
    public int 	ypoints[];

	/**
	 * Total number of points.
	 */
    public int 	npoints;

    /**
     * The bounding rectangle of the polygon.
     */
    private Rect bounds;
    
    /**
     * Starts with room for 4 points and npoints at 0. The Polygon(int) constructor instead marks
     * all nPoints slots as used.
     */
    public Polygon ()
    {
		xpoints = new int[4];
		ypoints = new int[4];
    }
    
    public Polygon (int nPoints)
    {
		npoints = nPoints;
		xpoints = new int[npoints];
		ypoints = new int[npoints];
    }
    
    public Copyable newInstance (CopyContext context)
    {
    	Polygon polygon = new Polygon (npoints);
    	// The copy gets arrays of the right size but no points; copy() fills them in afterwards.
    	polygon.npoints = 0;
    	return polygon;
    }

    public void copy (Registrant other, CopyContext context)
    {
    	Polygon polygon = (Polygon)other;
    	
		// Grows the arrays only when they are too small. Any extra length is kept, and only the
		// first npoints entries matter.
		if (xpoints.length < polygon.npoints)
		{
			xpoints = new int [polygon.npoints];
			ypoints = new int [polygon.npoints];
		}
		npoints = polygon.npoints;
		System.arraycopy (polygon.xpoints, 0, xpoints, 0, npoints);
		System.arraycopy (polygon.ypoints, 0, ypoints, 0, npoints);
		// Keeps the cached bounds in step with the copy.
		bounds = polygon.bounds != null ? (Rect)polygon.bounds.clone (context) : null;
    }

	public void add (Polygon p)
	{
		for (int i = 0; i < p.npoints; i++)
			addPoint (p.xpoints [i], p.ypoints [i]);
	}

	public void add (Rect r)
	{
		// Adds the corners clockwise in screen coordinates, starting at the top-left.
		addPoint (r.x, r.y);
		addPoint (r.right (), r.y);
		addPoint (r.right (), r.bottom ());
		addPoint (r.x, r.bottom ());
	}
    
    /**
     * Appends the specified coordinates to this <code>Polygon</code>.
     * @param x The specified X coordinate
     * @param y The specified Y coordinate
     */
    public void addPoint (int x, int y)
    {
        if (npoints == xpoints.length)
        {
            int tmp[];
            
            // Doubles the capacity, with a minimum of 4, so repeated appends run in amortized
            // constant time. For example, capacity goes from 4 to 8 to 16.
            tmp = new int[Math.max (npoints * 2, 4)];
            System.arraycopy (xpoints, 0, tmp, 0, npoints);
            xpoints = tmp;
            
            tmp = new int[Math.max (npoints * 2, 4)];
            System.arraycopy (ypoints, 0, tmp, 0, npoints);
            ypoints = tmp;
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }
	    
    /**
     * The cheap bounding-box test rejects most outside points before the exact polygon test runs.
     */
    public boolean contains (int x, int y)
    {
	    // First, let's do a quick check to see
		// if the point is inside the bounding box
		if (getBounds ().contains (x, y))
		{
			return DoubleMath.isPointOnPolygon (xpoints, ypoints, npoints, x, y, false);
		}
		
		return false;
    }
    
    public boolean equals (Polygon p)
    {
    	if (npoints != p.npoints)
    		return false;
    	
		for (int i = 0; i < npoints; i++)
			if (xpoints [i] != p.xpoints [i] || ypoints [i] != p.ypoints [i])
			    return false;
		
		return true;
    }
    
    public Rect getBounds ()
    {
		// Recomputes on every call and returns the same cached Rect, so callers that change it
		// also change the cache.
		return computeBounds ();
    }

    public void set (Polygon p)
    {
    	// Resetting the count keeps the existing arrays for reuse. The old bounds stay until
    	// getBounds is called again.
    	npoints = 0;
    	add (p);
    }

    public void set (Rect r)
    {
    	npoints = 0;
    	add (r);
    }
    
	/**
	 * Translates the polygon by the given amount. 
	 * @param dx
	 * @param dy
	 */
	public void translate (int dx, int dy)
	{
		for (int i = npoints; i-- > 0;)
		{
		    xpoints [i] += dx;
		    ypoints [i] += dy;
		}
		// Shifts the cached bounds as well, so they stay correct without a full recompute.
		if (bounds != null)
			bounds.translate (dx, dy);
	}
	
	public String toString ()
	{
		return super.toString ();
	}
	
	//
	// private
	//
	
	private Rect computeBounds ()
	{
		// With no points the result is not empty: left is MAX_VALUE, right is MIN_VALUE, and the
		// width overflows.
		int nLeft = Integer.MAX_VALUE;
		int nTop = Integer.MAX_VALUE;
		int nRight = Integer.MIN_VALUE;
		int nBottom = Integer.MIN_VALUE;
		
		for (int i = 0; i < npoints; i++)
		{
			int x = xpoints [i];
			nLeft = DoubleMath.min (nLeft, x);
			nRight = DoubleMath.max (nRight, x);
			int y = ypoints [i];
			nTop = DoubleMath.min (nTop, y);
			nBottom = DoubleMath.max (nBottom, y);
		}

		if (bounds == null)
			bounds = new Rect ();
		
		bounds.setBounds (nLeft, nTop, nRight - nLeft, nBottom - nTop);
		return bounds;
	}
}
