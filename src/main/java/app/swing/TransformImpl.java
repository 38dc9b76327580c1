/*
 * Subclass of Transform that overrides its composition, inversion, copy, rotation, scale,
 * translation, identity and point and region mapping operations. Each of these overrides throws
 * UnsupportedOperationException, so any of them called through a Transform reference fails with
 * that exception rather than changing or mapping anything.
 */
package app.swing;

import app.graphics.Point;
import app.graphics.Region;
import app.graphics.Transform;

/**
 * A transform over Java2D's affine transform.
 */
public class TransformImpl extends Transform
{
	@Override
	public void concatenate(Transform rhs)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void copy(Transform other)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public Transform createInverse()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void preConcatenate(Transform rhs)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void rotate(double radians)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void rotate(double radians, long x, long y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void scale(double scale_x, double scale_y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setToIdentity()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setToRotation(double radians)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setToRotation(double radians, long x, long y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setToScale(double scale_x, double scale_y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void setToTranslation(long x, long y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void transform(Point point)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void transform(Region region)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	@Override
	public void translate(long x, long y)
	{
		throw new UnsupportedOperationException("not joined yet");
	}
}
