/*
 * Declares the operations of a two-dimensional transform without implementing any of them and
 * holds no state itself. The operations are combining with another transform in either order,
 * inverting, rotating, scaling, translating and resetting. A transform can also be applied to
 * points, regions or coordinate arrays.
 */
package app.graphics;

import text.collation.BaseRegistrant;

/**
 * A Transform object. A Transform in a two-dimensional plane can translate, rotate and scale.
 */
public abstract class Transform extends BaseRegistrant
{
    public abstract void concatenate (Transform rhs);
    
    public abstract void copy (Transform other);
    
    public abstract Transform createInverse ();
    
    public abstract void preConcatenate (Transform rhs);
    
    public abstract void rotate (double radians);
    
    /**
     * The rotation centre and the translation offsets are taken as long values, while transform
     * works on double coordinate arrays.
     */
    public abstract void rotate (double radians, long x, long y);
    
    public abstract void scale (double scale_x, double scale_y);
    
    public abstract void setToIdentity ();
    
    public abstract void setToRotation (double radians);
    
    public abstract void setToRotation (double radians, long x, long y);
    
    public abstract void setToScale (double scale_x, double scale_y);
    
    public abstract void setToTranslation (long x, long y);
    
    public abstract void transform (double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts);
    
    public abstract void transform (Point point);
    
    public abstract void transform (Region region);
    
    public abstract void translate (long x, long y);
}
