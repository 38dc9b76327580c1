package drawing;

import R.FloatingObject;

/**
 * Where a shape sits, in points, and how it moves with the cells (the public form of an anchor).
 */
public interface ShapeAnchor extends FloatingObject
{
}
