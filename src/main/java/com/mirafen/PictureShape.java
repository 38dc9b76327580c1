package com.mirafen;

/**
 * A picture as a ShapeObj.
 */
public class PictureShape extends ShapeObj
{
	/**
	 * Package-private, so pictures are wrapped only from within this package.
	 */
	PictureShape(GRObject picture, short eFreeFloating)
	{
		super(picture, eFreeFloating);
	}
}
