/*
 * Keeps an ordered list of shapes from one container and exposes it through an inner API that
 * implements ShapeRange. setItems keeps the shapes array pointing at the list's storage, so the
 * API indexes it directly. Actions such as flip, rotate and z-order moves run on each shape. Type,
 * flip state and z-order are read from the last shape, and name, text and id need exactly one
 * shape. A range built from a selection puts the focus shape last, so those last-shape queries
 * report the focus. groupShapes moves the members out of the container's root group into a new
 * group placed where they were.
 */
package app.props;

import text.collation.CopyableObject;

import text.collation.CopyContext;

import text.collation.ObjectList;

import text.collation.PermissionException;

import text.collation.ShapeIndexException;

import com.mirafen.CellException;

import app.Resources;
import drawing.ShapeAnchor;
import drawing.ShapeFormat;

/**
 * Ordered list of ShapeBase items with a ShapeRange view. The `shapes` array mirrors the list
 * storage, so code may index it directly below getSize().
 */
public class ShapeRangeImpl extends ObjectList
{
  /**
   * regroupShapes and ungroupShapes scan the whole array and skip null slots, while the API
   * methods stop at getSize().
   */
  ShapeBase[] shapes;
  /**
   * Owning container; supplies the client for permission checks, the document context, locking and
   * layout invalidation.
   */
  ShapeContainer container;

  private API api;

  /**
   * Each constructor builds the API object straight away, so getAPI never returns null.
   */
  public ShapeRangeImpl(ShapeContainer pDgg)
  {
    super(ShapeBase.class);

    container = pDgg;
    createAPI();
  }

  public ShapeRangeImpl(ShapeSelection selection)
  {
    super(ShapeBase.class);

    container = selection.container;
    createAPI();

    setFromSelection(selection);
  }

  /**
   * Makes an empty range bound to the destination copy of the container; items are not carried
   * over here.
   */
  @Override
  public CopyableObject newInstance(CopyContext copyContext)
  {
    return new ShapeRangeImpl((ShapeContainer)container.getDstCopy(copyContext));
  }

  /**
   * Clears, then adds each selected shape except the focus, then the focus last. Selection A, B, C
   * with focus B gives A, C, B; a null focus keeps selection order.
   */
  void setFromSelection(ShapeSelection selection)
  {
    clear();

    ShapeBase focus = selection.getFocus();

    if (selection.getSelectionCount() > 0)
    {
      for (int i=0; i<selection.getSelectionCount(); i++)
      {
        ShapeBase shape = selection.getSelection(i);
        if (shape != focus)
          add(shape);
      }
    }
    if (focus != null)
      add(focus);
  }

  public void createAPI()
  {
    api = new API();
  }

  /**
   * Works only for ShapeRange objects created by this class's API; any other implementation fails
   * the cast.
   */
  public static ShapeRangeImpl fromShapeRange(ShapeRange shapes)
  {
    return ((API)shapes).getShapeRangeImpl();
  }

  public ShapeRange getAPI()
  {
    return api;
  }

  /**
   * Starts from a clone of the first shape's anchor and unions in each other shape's, so the
   * read-only anchors are not changed; needs at least one shape.
   */
  public ClientAnchor getClientAnchor()
  {
    ClientAnchor clientAnchor = (ClientAnchor)(shapes[0].getClientAnchorReadOnly()).clone(container.m_dgg.getNullCopyInfo());
    for (int i=1;i<getSize();++i)
      clientAnchor.union(shapes[i].getClientAnchorReadOnly());
    return clientAnchor;
  }

  /**
   * Scans the root group: each member is removed from its slot and added to the new group, and i--
   * re-checks the slot the next shape slid into. For A, B, C, D with range B, D: B leaves index 1,
   * D leaves index 2 of A, C, D, and the group is inserted at 2, giving A, C, group. With no
   * members the group is appended.
   */
  public ShapeBase groupShapes(ShapeOptions options) throws PermissionException, CellException
  {
    container.getClient().checkAllowNewShapes();

    GroupShape shape = null;
    int index = container.getShapeCount();

    shape = new GroupShape(container);

    for (int i=0; i<container.getShapeCount(); i++)
    {
      ShapeBase si = container.getShapeImpl(i);
      if (si != null && contains(si))
      {
        index = i;

        container.getPatriarchGroupShape().m_shapes.delete(i,1);
        shape.addShape(si, options);
        i--;
      }
    }

    container.addShape(shape, index);

    container.invalidateObjLayout();

    return shape;
  }

  /**
   * Scans from the array's end: the first non-null shape is the starting pick even if its regroup
   * id is 0, and a later shape replaces it only when its id is positive and smaller. That shape
   * then regroups.
   */
  public ShapeBase regroupShapes(ShapeOptions options) throws PermissionException, CellException
  {
    ShapeBase regrouped = null;

    for (int i=shapes.length; i>0;)
    {
      ShapeBase shape = shapes[--i];
      if (shape != null)
      {
        if (regrouped == null)
          regrouped = shape;
        else
        {
          int regroupID = shape.getRegroupID();
          if (regroupID > 0 && regroupID < regrouped.getRegroupID())
            regrouped = shape;
        }
      }
    }

    return regrouped.regroupShapes(options);
  }

  /**
   * Ungroups each non-null shape, last array slot first.
   */
  public void ungroupShapes(ShapeOptions options) throws PermissionException, CellException
  {
    for (int i=shapes.length; i>0;)
    {
      ShapeBase shape = shapes[--i];
      if (shape != null)
        shape.ungroupShapes(options);
    }
  }

  /**
   * Re-reads the storage array each time the list replaces it, so shapes always matches the list's
   * items.
   */
  @Override
  protected void setItems(Object[] objects)
  {
    super.setItems(objects);

    shapes = (ShapeBase[])objects;
  }

  /**
   * ShapeRange view over the enclosing range; getSize() bounds all its loops.
   */
  public class API implements ShapeRange
  {
    /**
     * getSize() must be above zero, or the index becomes -1.
     */
    private ShapeBase lastShape()
    {
      return shapes[getSize()-1];
    }

    /**
     * Moves shapes forward in list order; sendBackward and sendToBack below walk the list in
     * reverse.
     */
    public void bringForward() throws PermissionException, CellException
    {
      for (int i=0; i<getSize(); i++)
        getShape(i).bringForward();
    }

    public void bringToFront() throws PermissionException, CellException
    {
      for (int i=0; i<getSize(); i++)
        getShape(i).bringToFront();
    }

    /**
     * True as soon as any shape can change type; the index is always in range, so the catch only
     * maps an unexpected ShapeIndexException to false.
     */
    public boolean canChangeType()
    {
      for (int i=0; i<getSize(); i++)
      {
        try
        {
          if (getShape(i).canChangeType())
            return true;
        }
        catch(ShapeIndexException e)
        {
          return false;
        }
      }

      return false;
    }

    public boolean canFlip()
    {
      for (int i=0; i<getSize(); i++)
      {
        try
        {
          if (getShape(i).canFlip())
            return true;
        }
        catch(ShapeIndexException e)
        {
          return false;
        }
      }

      return false;
    }

    /**
     * Depends on the container's regroup list, not on the shapes in this range.
     */
    public boolean canRegroup()
    {
      return container.hasRegroupItems();
    }

    public boolean canUngroup()
    {
      for (int i=0; i<getSize(); i++)
      {
        try
        {
          if (getShape(i).canUngroup())
            return true;
        }
        catch(ShapeIndexException e)
        {
          return false;
        }
      }

      return false;
    }

    /**
     * Checks every shape first, so a single grouped shape throws before any shape is deleted.
     */
    public void delete() throws PermissionException, ApiException, CellException
    {
      for (int i=0; i<getSize(); i++)
        if (!shapes[i].isTopLevel())
          throw new ApiException(ApiException.eNotSupportedByGroupedShape);

      for (int i=0; i<getSize(); i++)
        shapes[i].delete();
    }

    public void flipHorizontal() throws PermissionException, ApiException
    {
      for (int i=0; i<getSize(); i++)
        shapes[i].flipHorizontal();
    }

    public void flipVertical() throws PermissionException, ApiException
    {
      for (int i=0; i<getSize(); i++)
        shapes[i].flipVertical();
    }

    public AutoShapeType getAutoShapeType() throws CellException
    {
      return lastShape().getAPI().getAutoShapeType();
    }

    /**
     * Builds a format from the whole range through the client; a CellException yields null instead
     * of a format.
     */
    public ShapeFormat getFormat()
    {
      try
      {
        ShapeFormatImpl format = container.getClient().createShapeFormat(container.m_dgg);
        format.readFrom(ShapeRangeImpl.this);
        return (ShapeFormat)format;
      }
      catch (CellException e)
      {
        return null;
      }
    }

    /**
     * The cast needs a ShapeFormatImpl, such as one from getFormat; the container is marked
     * modified once after all shapes are updated.
     */
    public void setFormat(ShapeFormat shapeFormat)
    {
      ((ShapeFormatImpl)shapeFormat).applyTo(ShapeRangeImpl.this);
      container.setModified();
    }

    /**
     * Needs exactly one shape; an empty range throws the same ApiException as a multi-shape one.
     */
    public int getID() throws ApiException
    {
      if (getSize() == 1)
        return shapes[0].getID();
      throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    public void getLock()
    {
      container.getLock();
    }

    public String getName() throws ApiException, CellException
    {
      if (getSize() == 1)
        return shapes[0].getAPI().getName();
      throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    public void setName(String name) throws ApiException, CellException
    {
      if (getSize() == 1)
        shapes[0].getAPI().setName(name);
      else
        throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    public ShapeApi getShape(int index) throws ShapeIndexException
    {
      if (index >= 0 && index < getSize())
        return shapes[index].getAPI();
      throw new ShapeIndexException();
    }

    /**
     * Converts the union of all anchors, so an empty range fails in getClientAnchor.
     */
    public ShapeAnchor getShapeAnchor()
    {
      ClientAnchor clientAnchor = getClientAnchor();
      return container.getClient().getShapeAnchor(clientAnchor);
    }

    public int getShapeCount()
    {
      return getSize();
    }

    public String getText() throws ApiException, CellException
    {
      if (getSize() == 1)
        return shapes[0].getAPI().getText();
      throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    public ShapeType getType() throws CellException
    {
      return lastShape().getAPI().getType();
    }

    public int getZOrderPosition() throws CellException
    {
      return lastShape().getZOrderPosition();
    }

    public boolean hasText() throws ApiException, CellException
    {
      if (getSize() == 1)
        return shapes[0].getAPI().hasText();
      throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    /**
     * False at the first shape the client refuses; an empty range yields true.
     */
    public boolean isAllowChanges()
    {
      try
      {
        for (int i=0; i<getSize(); i++)
          container.getClient().checkAllowChanges(shapes[i]);
        return true;
      }
      catch(PermissionException pe)
      {
        return false;
      }
    }

    public boolean isAllowSelection()
    {
      try
      {
        for (int i=0; i<getSize(); i++)
          container.getClient().checkAllowSelection(shapes[i], (short) 0);
        return true;
      }
      catch(PermissionException pe)
      {
        return false;
      }
    }

    public boolean isAllowText() throws ApiException, CellException
    {
      if (getSize() == 1)
        return shapes[0].getAPI().isAllowText();
      throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    public boolean isHorizontalFlip()
    {
      return lastShape().isHorizontalFlip();
    }

    public boolean isVerticalFlip()
    {
      return lastShape().isVerticalFlip();
    }

    public void releaseLock()
    {
      container.releaseLock();
    }

    public void sendBackward() throws PermissionException, CellException
    {
      for (int i=getSize(); i>0; )
        getShape(--i).sendBackward();
    }

    public void sendToBack() throws PermissionException, CellException
    {
      for (int i=getSize(); i>0; )
        getShape(--i).sendToBack();
    }

    public void setAutoShapeType(AutoShapeType shapeType)
    {
      for (int i=0; i<getSize(); i++)
        shapes[i].getAPI().setAutoShapeType(shapeType);
    }

    public void setRotation(double rotation) throws PermissionException
    {
      for (int i=0; i<getSize(); i++)
        shapes[i].setRotation(rotation);
    }

    /**
     * More than one shape throws; an empty range does nothing; a single shape gets a client anchor
     * derived from its current one.
     */
    public void setShapeAnchor(ShapeAnchor shapeAnchor) throws PermissionException, AnchorException, ApiException
    {
      if (getSize() > 1)
        throw new ApiException(ApiException.eNotSupportedByShapeRange);

      if (getSize() == 1)
      {
        ClientAnchor clientAnchor = container.getClient().getClientAnchor(shapes[0].getClientAnchorReadOnly(), shapeAnchor);
        shapes[0].setClientAnchor(clientAnchor);
      }
    }

    public void setText(String text) throws ApiException, CellException
    {
      if (getSize() == 1)
          shapes[0].getAPI().setText(text);
      else
          throw new ApiException(ApiException.eNotSupportedByShapeRange);
    }

    /**
     * Only the last shape moves; the short result is whatever its own setZOrder returns.
     */
    public short setZOrder(ZOrderPlacement placement) throws PermissionException, CellException
    {
      return lastShape().getAPI().setZOrder(placement);
    }

    /**
     * True when any shape has the type; an empty range or a CellException gives false.
     */
    public boolean isTypeInRange(ShapeType shapeType)
    {
      try
      {
        for (int i=getSize(); i>0;)
          if (getShape(--i).getType() == shapeType)
            return true;
      }
      catch (CellException e)
      {
      }

      return false;
    }

    /**
     * The final getSize() check makes an empty range report false.
     */
    public boolean isRangeAllType(ShapeType shapeType)
    {
      try
      {
        for (int i=getSize(); i>0;)
          if (getShape(--i).getType() != shapeType)
            return false;
      }
      catch (CellException e)
      {
        return false;
      }

      return getSize() > 0;
    }

    public boolean isRangeAllAutoShapeType(AutoShapeType shapeType)
    {
      try
      {
        for (int i=getSize(); i>0;)
          if (getShape(--i).getAutoShapeType() != shapeType)
            return false;
      }
      catch (CellException e)
      {
        return false;
      }

      return getSize() > 0;
    }

    /**
     * Tries the most specific case first: all pictures, then all auto shapes split by whether
     * every one is a text box. An empty range fails both checks and keeps the first id. Any
     * Throwable while choosing or loading the string gives null.
     */
    public String getDescription()
    {
      try
      {
        // resource string ids for the description of the range
        int stringId = 1073741839;

        if (isRangeAllType(ShapeKind.ePicture))
          stringId = 1073741840;
        else if (isRangeAllType(ShapeKind.eAutoShape))
        {
          if (isRangeAllAutoShapeType(AutoShapeKind.eShapeTextBox))
            stringId = 1073741842;
          else
            stringId = 1073741841;
        }

        return Resources.getResources(container.m_dgg.getGroup()).getString(stringId);
      }
      catch(Throwable e)
      {
        return null;
      }
    }

    /**
     * Lets fromShapeRange recover the backing range from this view.
     */
    public ShapeRangeImpl getShapeRangeImpl()
    {
        return ShapeRangeImpl.this;
    }
  }
}
