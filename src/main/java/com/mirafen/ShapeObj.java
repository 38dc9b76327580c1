/*
 * Wraps a GRObject as a shape, reading and writing its position through the shape's anchor and
 * walking the object chain to the next object. The position methods cast the anchor to
 * FloatingObject, so they need a shape anchored that way.
 */
package com.mirafen;

import R.ChartObject;
import R.FloatingObject;

import app.props.Picture;
import app.props.ShapeBase;

public class ShapeObj
{
protected GRObject grObject;
int eFreeFloating = 3;

ShapeObj(GRObject grObject, short eFreeFloating)
{
  this.grObject = grObject;
  this.eFreeFloating = eFreeFloating;
}

GRObject getGRObject()
{
  return grObject;
}

public ShapeFormat getFormat()
throws Exception
{
  // Passes the stored placement value, narrowed back to short, along with the object's format.
  return new ShapeFormat(grObject.getFormat(), (short) eFreeFloating);
}

public void setFormat()
{
  grObject.setFormat();
}

public double getLeft()
{
  FloatingObject floatingObject = (FloatingObject) grObject.getShape().getShapeAnchor();
  return floatingObject.getLeft();
}

public double getRight()
{
  FloatingObject floatingObject = (FloatingObject) grObject.getShape().getShapeAnchor();
  return floatingObject.getRight();
}

public double getTop()
{
  FloatingObject floatingObject = (FloatingObject) grObject.getShape().getShapeAnchor();
  return floatingObject.getTop();
}

public double getBottom()
{
  FloatingObject floatingObject = (FloatingObject)grObject.getShape().getShapeAnchor();
  return floatingObject.getBottom();
}

/**
 * The arguments come in the order left, right, top, bottom, not left, top, right, bottom.
 */
public void setPosition(double left, double right, double top, double bottom)
throws Exception
{
  // The anchor is changed in place and then set back on the shape, so the shape takes the new
  // position.
  FloatingObject floatingObject = (FloatingObject) grObject.getShape().getShapeAnchor();
  floatingObject.setPosition(left, right, top, bottom);
  grObject.getShape().setShapeAnchor(floatingObject);
}

public ShapePos getPos()
{
  GRObjectPos grObjectPos = grObject.getPos();
  return new ShapePos(grObjectPos);
}

/**
 * Returns null at the end of the chain; otherwise the next object is wrapped according to its
 * implementation type.
 */
public ShapeObj getNextShapeObj()
{
  GRObject go = grObject.getNextObject();
  if(go == null)
  return null;
  return getNextShapeObj(go);
}

/**
 * The wrapper type follows the shape implementation: pictures become PictureShape and charts
 * become ChartShape, which needs go to be a GRChart. Anything else becomes a plain ShapeObj with
 * -1.
 */
protected static ShapeObj getNextShapeObj(GRObject go)
{
  ShapeBase sb = go.getShapeImpl();

  if(sb instanceof Picture)
  {
    return new PictureShape(go, (short) 3);
  }
  else if(sb instanceof ChartObject)
  {
    // The cast needs the object to be a GRChart whenever its shape is a chart. The ChartShape
    // wraps the chart API rather than the GRObject.
    ChartObject.API chart = ((GRChart)go).getFcChart();
    return new ChartShape(chart);
  }
  else if(sb instanceof ChartObject)
  {
    ChartObject.API chart = ((GRChart)go).getFcChart();
    return new ChartShape(chart);
  }
  else
  return new ShapeObj(go, (short) -1);
}

public ShapeObj getShapeObjFromGRObject(GRObject go)
{
  // Applies the same wrapping as getNextShapeObj to the given object itself, and null gives null.
  if(go==null)
  return null;
  return getNextShapeObj(go);

}

public String getName()
{
  return grObject.getName();
}

}
