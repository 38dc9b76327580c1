/*
 * Hit-tests a point against a rectangle, ellipse or line built from shape properties and bounds.
 * The constructor copies the properties, builds a ShapeKey used for hashing and equality, and
 * creates an AWT shape at the origin sized to the bounds. set later moves and resizes that shape
 * without touching the key, so the hash stays stable. hit tests either the filled interior or only
 * the outline.
 */
package app.swing;

import numeric.DoubleMath;

import app.graphics.Margins;

import app.props.HitTestable;
import app.props.ShapeBase;
import app.props.PropertyTable;
import app.props.ShapeElement;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

public class HitShape extends ShapeElement implements HitTestable
{
  PropertyTable shapeData = new PropertyTable();
  ShapeKey key;
  Shape shape;
  private double[] coords = new double[6];

  public HitShape(ShapeBase base, Margins bounds)
  {
    PropertyTable table = this.shapeData;
    this.shapeData.copySet(base, (short)320);
    // Only type 1 picks the geometry from m_eShape (0 and 3 rectangle, 1 ellipse, 2 line); every
    // other type is hit-tested as a plain rectangle.
    if(base.m_eType == 1)
    {
      this.key = new ShapeKey(base.m_eShape, this.shapeData, new Margins(bounds));
      switch(base.m_eShape)
      {
      case 0:
      case 3:
        this.shape = new Rectangle(bounds.getWidth(), bounds.getHeight());
        break;
      case 1:
        this.shape = new Ellipse2D.Double(0.0D, 0.0D, (double)bounds.getWidth(), (double)bounds.getHeight());
        break;
      case 2:
        this.shape = new Line2D.Double(0.0D, 0.0D, (double)bounds.getWidth(), (double)bounds.getHeight());
      }
    } else
    {
      this.key = new ShapeKey(this.shapeData, new Margins(bounds));
      this.shape = new Rectangle(bounds.getWidth(), bounds.getHeight());
    }

  }

  public boolean hit(int x, int y, boolean filled)
  {
    if(filled)
      return this.shape.contains(x, y);
    else
    {
      // outline only: test every segment of the flattened path
      PathIterator iterator = this.shape.getPathIterator(null, 1.0D);
      // Flatness 1.0 turns the ellipse's curves into straight segments, so each line-to (1) or
      // close (4) segment can be checked with the point-on-line test against the previous point.
      int previousX = 0;
      int previousY = 0;
      int currentX = 0;
      int currentY = 0;

      while(!iterator.isDone())
      {
        int segment = iterator.currentSegment(this.coords);
        currentX = (int)this.coords[0];
        currentY = (int)this.coords[1];
        if((segment == 1 || segment == 4) && DoubleMath.isPointOnLine(previousX, previousY, currentX, currentY, x, y))
          return true;

        previousX = currentX;
        previousY = currentY;
        iterator.next();
      }

      return false;
    }
  }

  public int hashCode()
  {
    return this.key.hashCode();
  }

  public boolean equals(Object other)
  {
    // Comparing against a bare ShapeKey lets a HitShape match a lookup made with only its key.
    if(other instanceof ShapeKey)
      return this.key.equals(other);
    else if(other instanceof HitShape)
      return this.key.equals(((HitShape)other).key);
    else
      return false;
  }

  /**
   * Takes corners, not a size: for a rectangle, set(2, 3, 12, 8) gives x 2, y 3, width 10, height
   * 5, while a line runs from corner to corner.
   */
  public void set(int left, int top, int right, int bottom)
  {
    switch(this.key.shapeType)
    {
    case 0:
    case 3:
      ((Rectangle)this.shape).setBounds(left, top, right - left, bottom - top);
      break;
    case 1:
      ((Ellipse2D.Double)this.shape).setFrame(left, top, right - left, bottom - top);
      break;
    case 2:
      ((Line2D.Double)this.shape).setLine(left, top, right, bottom);
    }

  }
}
