/*
 * Exposes a shape's placement style as int constants: free floating is 0, move is 1, and move and
 * size is 2.
 */
package com.mirafen;

import R.FloatingObject;
import model.ShapeData;

public class ShapeFormat
{
private ShapeData shape;

int eFreeFloating = 3;
public static final int PlacementFreeFloating = 0;
public static final int PlacementMove = 1;
public static final int PlacementMoveAndSize = 2;

ShapeFormat(ShapeData shape, short eFreeFloating)
{
  this.shape = shape;
  this.eFreeFloating = eFreeFloating;
}

ShapeData getShape()
{
  return shape;
}

public int getPlacementStyle()
{
  // Any placement other than the three mapped here returns -1.
  FloatingObject.EPlacement ePlacement = shape.properties().getPlacementStyle();
  if(ePlacement == FloatingObject.eFreeFloating)
  {
    return PlacementFreeFloating;
  }
  else if(ePlacement == FloatingObject.eMove)
  {
    return PlacementMove;
  }
  else if(ePlacement == FloatingObject.eMoveAndSize)
  {
    return PlacementMoveAndSize;
  }
  else
  return -1;
}

/**
 * A value outside 0 to 2 leaves the shape's placement unchanged.
 */
public void setPlacementStyle(int ePlacement)
{
  if(ePlacement == PlacementFreeFloating)
  {
    shape.properties().setPlacementStyle(FloatingObject.eFreeFloating);
  }
  else if(ePlacement == PlacementMove)
  {
    shape.properties().setPlacementStyle(FloatingObject.eMove);
  }

  if(ePlacement == PlacementMoveAndSize)
  {
    shape.properties().setPlacementStyle(FloatingObject.eMoveAndSize);
  }
}

}
