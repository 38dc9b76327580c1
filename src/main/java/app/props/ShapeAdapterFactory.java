/*
 * Declares a factory that wraps bitmap bytes in an image adapter and makes a shape adapter for a
 * shape with given margins.
 */
package app.props;

import java.nio.ByteBuffer;

import app.graphics.Margins;

import app.image.ImageSource;

public interface ShapeAdapterFactory
{
  ImageAdapter createImageAdapter(ByteBuffer bitmap, ImageSource source);
  
  public ShapeAdapter getShapeAdapter(ShapeBase shape, Margins margins);
}
