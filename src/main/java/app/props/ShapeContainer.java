/*
 * Holds one drawing's shapes in a root GroupShape (the patriarch) and routes every add, find,
 * count and index lookup through it. The shared DocumentContext supplies the handle factory, shape
 * ids, layout invalidation and locking, and the ShapeClient supplies permission checks and change
 * notification. Each add method runs the same order: permission check, construct, initProperties,
 * insert, invalidate layout. The loading constructor leaves the patriarch null, so setDrawing must
 * run before any shape call. A list of regroup items maps new group ids to old ones, and the inner
 * API class wraps the container for outside callers.
 */
package app.props;

import text.collation.CloneableObject;

import text.collation.CopyableObject;

import text.collation.ContainerBase;

import text.collation.CopyContext;

import text.collation.ObjectList;

import text.collation.PermissionException;

import text.collation.ReadContext;

import text.collation.Registrant;

import text.collation.ShapeNotFoundException;

import text.collation.SharingClient;

import app.graphics.Margins;

import app.controls.FormControlFactory;

import app.controls.ShapeUnits;

import com.mirafen.CellException;

import drawing.ShapeAnchor;

import java.io.InputStream;

public class ShapeContainer extends ContainerBase implements HandleFactory.Client
{
  /**
   * Created on first use by getAPI through createApi, which a subclass can override to supply its
   * own API.
   */
  private API api;

  /**
   * When set through setTransient, makes isTransient report true whatever the shapes say.
   */
  boolean forcedTransient = false;
  /**
   * Kept in creation order; addRegroupItem reads the last entry to number the next one.
   */
  private final ObjectList regroupItems = new ObjectList(RegroupItem.class);
  /**
   * Root group whose shape list holds the top-level shapes in index order; deleteShape and
   * ShapeRangeImpl.groupShapes edit its m_shapes list directly.
   */
  private GroupShape patriarch;
  public final DocumentContext m_dgg;
  /**
   * Made fresh for a new drawing, loaded with a shape id for a read drawing, or mapped to a
   * destination copy when the container is copied; createHandle hands it to m_dgg.createShapeId.
   */
  private final HandleFactory handleFactory;
  private ShapeClient client;

  /**
   * Builds an empty drawing: a new handle factory from the document context and a root group with
   * no parent.
   */
  public ShapeContainer(ShapeClient pClient, DocumentContext dgg)
  {
    m_dgg = dgg;
    handleFactory = dgg.createHandleFactory((HandleFactory.Client) this);

    client = pClient;
    patriarch = new GroupShape(this, (GroupShape) null);
  }

  /**
   * Loading constructor: the handle factory is restored from shid and the read context, and the
   * root group stays null until setDrawing supplies it.
   */
  public ShapeContainer(ShapeClient pClient, DocumentContext dgg, int shid, ReadContext context)
  {
    m_dgg = dgg;

    handleFactory = dgg.loadHandleFactory(this, shid, context);

    client = pClient;
  }

  /**
   * Copy constructor: maps the document context and handle factory to their destination copies;
   * client and patriarch are filled in later by copyFromItem.
   */
  protected ShapeContainer(ShapeContainer original, CopyContext copyContext)
  {
    super(original, copyContext);

    m_dgg = (DocumentContext)original.m_dgg.getDstCopy(copyContext);

    handleFactory = (HandleFactory)original.handleFactory.makeDstCopyForClient(this, copyContext);
  }

  /**
   * Replaces the root group outright; the loading constructor depends on this call to get any
   * shapes at all.
   */
  public void setDrawing(GroupShape drawing, ReadContext reader)
  {
    patriarch = drawing;
  }

  @Override
  protected CopyableObject copyWithDst(CopyContext copyContext)
  {
    return new ShapeContainer(this, copyContext);
  }

  @Override
  public final SharingClient getBorrowingClient()
  {
    return client;
  }

  /**
   * Clones through the copy context, then registers the clone with its own document context so the
   * copy is listed as a drawing there.
   */
  @Override
  protected CloneableObject cloneAndRegister(CopyContext copyContext)
  {
    ShapeContainer clone = (ShapeContainer)clone(copyContext);
    clone.m_dgg.addDrawing(clone);
    return clone;
  }

  /**
   * When bThis is set, records the clone's document context and handle factory as this container's
   * destination copies, so later getDstCopy lookups in the same copy context resolve to them.
   */
  @Override
  protected void copyFrom(SharingClient borrowingClient, CopyContext copyContext, boolean bThis)
  {
    super.copyFrom(borrowingClient, copyContext, bThis);

    if (bThis)
    {
      ShapeContainer clone = (ShapeContainer)borrowingClient;

      m_dgg.setDstCopy(clone.m_dgg, copyContext);

      handleFactory.setDstCopy(clone.handleFactory, copyContext);
    }
  }

  /**
   * Runs after the copy constructor: maps the client to its destination copy and clones the root
   * group within the same copy context.
   */
  @Override
  protected void copyFromItem(Registrant source, CopyContext copyContext)
  {
    super.copyFromItem(source, copyContext);

    ShapeContainer clone = (ShapeContainer)source;

    client = (ShapeClient)clone.client.getDstCopy(copyContext);
    patriarch = (GroupShape)MsoColors.clone(clone.patriarch, copyContext);
  }

  protected API createApi()
  {
    return new API();
  }

  /**
   * Appends: the insert index is the current shape count, so a container with 3 shapes puts the
   * new one at index 3.
   */
  public void addShape(ShapeBase shape)
  {
    addShape(shape, getShapeCount());
  }

  public void addShape(ShapeBase shape, int index)
  {
    patriarch.addShape(shape, index);
  }

  /**
   * The permission check comes first, so a refused call throws PermissionException before any
   * shape is built or inserted.
   */
  public ShapeBase addAutoShape(short autoShapeType, ClientAnchor clientAnchor) throws PermissionException
  {
    getClient().checkAllowNewShapes();

    AutoShape result = null;
    result = new AutoShape(this, clientAnchor, autoShapeType);
    result.initProperties();
    addShape( result );

    invalidateObjLayout();

    return result;
  }

  public ShapeBase addFormControl(FormControlFactory factory, ClientAnchor clientAnchor) throws PermissionException
  {
    getClient().checkAllowNewShapes();

    FormControl result = null;
    result = factory.createFormControl(clientAnchor);
    result.initProperties();
    addShape( result );

    invalidateObjLayout();

    return result;
  }

  public ShapeBase addOldPicture(ClientAnchor clientAnchor) throws PermissionException
  {
    getClient().checkAllowNewShapes();

    Picture result = null;
    result = new Picture(this, clientAnchor);
    // Starts the picture with an ImageRecord made from null and false rather than image bytes,
    // before its properties are initialized.
    result.setImage(new ImageRecord(null,false));
    result.initProperties();
    addShape( result );

    invalidateObjLayout();

    return result;
  }

  public ShapeBase addPicture(byte[] data, ClientAnchor clientAnchor) throws PermissionException, ShapeNotFoundException
  {
    getClient().checkAllowNewShapes();

    Picture result =  null;

    {
      result = new Picture(this, clientAnchor);

      result.setImageData(data);

      result.initProperties();

      addShape( result );
    }

    invalidateObjLayout();

    return result;
  }

  /**
   * Checks permission before reading, so a refused call leaves the stream unread; the byte
   * overload then checks again before building the picture.
   */
  public ShapeBase addPicture(InputStream in, ClientAnchor clientAnchor) throws PermissionException, ShapeNotFoundException
  {
    getClient().checkAllowNewShapes();

    byte[] data = readBytes(in);

    return addPicture(data, clientAnchor);
  }

  /**
   * Reads the stream to its end. Returns null on any exception.
   */
  static byte[] readBytes(InputStream stream)
  {
      try
      {
          // readAllBytes reads until end of stream and leaves the stream open for the caller to
          // close.
          return stream.readAllBytes();
      }
      catch (Exception ex)
      {
      }
      return null;
  }

  public boolean hasRegroupItems()
  {
    return regroupItems.getSize() > 0;
  }

  /**
   * Detaches first, which invalidates the shape, marks it deleted and notifies the client, then
   * removes it from the root group's list at its current index.
   */
  public void deleteShape(ShapeBase shape) throws ShapeNotFoundException
  {
    detachShape( shape, true );

    patriarch.m_shapes.delete(findShapeIndexWithException(shape), 1);

    invalidateObjLayout();

    setModified();
  }

  /**
   * Matches by reference, not by value, scanning from the last index down, so the highest-index
   * match wins; returns null when none match.
   */
  public ShapeBase findShape(ShapeId shapeId)
  {
    int index = getShapeCount();

    while (index-- > 0)
    {
      ShapeBase shape = getShapeImpl(index);
      if (shapeId == shape.shapeId)
        return shape;
    }

    return null;
  }

  /**
   * Matches the numeric shape id value, scanning from the last index down; null when absent.
   */
  public ShapeBase findShape(int id)
  {
    int index = getShapeCount();

    while (index-- > 0)
    {
      ShapeBase shape = getShapeImpl(index);
      if (id == shape.shapeId.getValue())
        return shape;
    }

    return null;
  }

  /**
   * Calls name.equals, so name must be non-null; API.findShape(String) turns any failure here into
   * ShapeNotFoundException.
   */
  public ShapeBase findShape(String name)
  {
    int index = getShapeCount();

    while (index-- > 0)
    {
      ShapeBase shape = getShapeImpl(index);

      if (name.equals(shape.getName(null).toString()))
        return shape;
    }

    return null;
  }

  /**
   * Unknown ids are not skipped: findShape's null result is passed straight to add, keeping one
   * entry per id.
   */
  public ShapeRangeImpl findShapes(int[] ids)
  {
    ShapeRangeImpl shapes = new ShapeRangeImpl(this);

    for (int i=0; i<ids.length; i++)
      shapes.add(findShape(ids[i]));

    return shapes;
  }

  /**
   * Adds in reverse index order, so with shapes A, B, C at indexes 0 to 2 the range holds C, B, A.
   */
  public ShapeRangeImpl getAllShapes()
  {
    ShapeRangeImpl shapes = new ShapeRangeImpl(this);

    int index = getShapeCount();

    while (index-- > 0)
      shapes.add(getShapeImpl(index));

    return shapes;
  }

  public final ContainerApi getAPI()
  {
    if (api == null)
      api = createApi();

    return api;
  }

  public ShapeClient getClient()
  {
    return client;
  }

  public GroupShape getPatriarchGroupShape()
  {
    return patriarch;
  }

  public ShapeApi getShape(int index)
  {
    return patriarch.getShape(index);
  }

  public int getShapeCount()
  {
    return patriarch.getShapeCount();
  }

  public int getZOrderPosition(ShapeBase shape) throws CellException
  {
    return patriarch.getZOrderPosition(shape);
  }

  /**
   * With notifyClient false, the shape is invalidated and flagged deleted without calling the
   * client's onDeleteShape.
   */
  void detachShape(ShapeBase shape, boolean notifyClient)
  {
    shape.invalidate();
    shape.deleted = true;

    if (notifyClient)
      getClient().onDeleteShape(shape);
  }

  /**
   * Removes the container from the document context only when it is listed there, then marks the
   * client modified either way.
   */
  @Override
  protected void unregister()
  {
    if (m_dgg.containsDrawing(this))
      m_dgg.removeDrawing(this);

    setModified();
  }

  public int findShapeIndexWithException(ShapeBase shape) throws ShapeNotFoundException
  {
    return patriarch.findShapeIndexWithException(shape);
  }

  /**
   * Locking is held by the shared document context; each getLock call is paired with releaseLock.
   */
  public void getLock()
  {
    m_dgg.getLock();
  }

  public ShapeBase getShapeImpl(int index)
  {
    return patriarch.getShapeImpl(index);
  }

  public void releaseLock()
  {
    m_dgg.releaseLock();
  }

  public void setModified()
  {
    getClient().setModified();
  }

  /**
   * New ids follow the last item's id: an empty list yields 1, and a last fridNew of 4 yields 5;
   * the short cast wraps past 32767.
   */
  public short addRegroupItem(short fridOld)
  {
    short fridNew = 1;

    if (regroupItems.getSize() > 0)
    {
      RegroupItem item = (RegroupItem)regroupItems.getObject(regroupItems.getSize()-1);

      fridNew = (short)(item.m_fridNew+1);
    }

    regroupItems.add(new RegroupItem(fridNew, fridOld));

    return fridNew;
  }

  /**
   * Zero means the most recent item; otherwise finds the item with that new id, then follows
   * old-to-new links in list order. Example: items (new 1, old 7), (new 2, old 1), (new 3, old 2)
   * and a request for 1 give item 1, then item 2 since its old id is 1, then item 3 since its old
   * id is 2.
   */
  public RegroupItem getRegroupItem(int fridNew)
  {
    RegroupItem pItem = null;

    if (fridNew == 0)
    {
      pItem = (RegroupItem)regroupItems.getObject(regroupItems.getSize()-1);
    }
    else
    {
      for (int i=0;i<regroupItems.getSize();++i)
      {
        RegroupItem item = (RegroupItem)regroupItems.getObject(i);
        if (item.m_fridNew == fridNew)
        {
          pItem = item;
          break;
        }
      }

      for (int i=0;i<regroupItems.getSize();++i)
      {
        RegroupItem item = (RegroupItem)regroupItems.getObject(i);
        if (item.m_fridOld == fridNew)
        {
          fridNew = item.m_fridNew;
          pItem = item;
        }
      }
    }

    return pItem;
  }

  public ObjectList getRegroupItems()
  {
    return regroupItems;
  }

  public void removeRegroupItem(RegroupItem item)
  {
    regroupItems.remove(item);
  }

  /**
   * Appends the item as read, keeping its stored ids, unlike addRegroupItem which numbers new
   * items.
   */
  void attachRegroupItem(RegroupItem item, ReadContext reader)
  {
    regroupItems.add(item);
  }

  public void setRefCounts()
  {
    patriarch.setRefCounts(m_dgg);
  }

  public void invalidateObjLayout()
  {
    m_dgg.invalidateLayout();
  }

  public void setTransient(boolean bValue)
  {
    forcedTransient = bValue;
  }

  /**
   * True when forced, or when every shape reports transient; a container with no shapes counts as
   * transient.
   */
  public boolean isTransient()
  {
    if (forcedTransient)
      return true;

    for (int i=0;i<getShapeCount();++i)
      if (!getShapeImpl(i).isTransient())
        return false;

    return true;
  }

  /**
   * Shape ids are issued by the document context against this container's own handle factory.
   */
  ShapeId createHandle(int shid, ReadContext context) throws Exception
  {
    return m_dgg.createShapeId(handleFactory,shid,context);
  }

  public HandleFactory getHandleFactory()
  {
    return handleFactory;
  }

  public void convertShapeOffsetsFromEmus(ShapeUnits convertor, Margins margins)
  {
  }

  public void convertShapeOffsetsToEmus(ShapeUnits convertor, Margins margins)
  {
  }

  /**
   * Public wrapper: converts ShapeAnchor values to client anchors through the client and returns
   * each shape's own API object.
   */
  public class API implements ContainerApi
  {
    public ShapeApi addShape(AutoShapeType autoShapeType, ShapeAnchor shapeAnchor) throws PermissionException
    {
      // The anchor is converted with null as the first argument, then the new auto shape's API is
      // returned.
      return ShapeContainer.this.addAutoShape(autoShapeType.getValue(), ShapeContainer.this.getClient().getClientAnchor(null, shapeAnchor)).getAPI();
    }

    public ShapeApi addPicture(byte[] data, ShapeAnchor shapeAnchor) throws PermissionException, ShapeNotFoundException
    {
      return ShapeContainer.this.addPicture(data, ShapeContainer.this.getClient().getClientAnchor(null, shapeAnchor)).getAPI();
    }

    public ShapeApi addPicture(InputStream in, ShapeAnchor shapeAnchor) throws PermissionException, ShapeNotFoundException
    {
      return ShapeContainer.this.addPicture(in, ShapeContainer.this.getClient().getClientAnchor(null, shapeAnchor)).getAPI();
    }

    public int getShapeCount()
    {
      return ShapeContainer.this.getShapeCount();
    }

    /**
     * Rejects indexes outside 0 to count minus one with IndexOutOfBoundsException instead of
     * passing them on to the root group.
     */
    public ShapeApi getShape(int index)
    {
      if (0 <= index && index < getShapeCount())
        return ShapeContainer.this.getShape(index);

      throw new IndexOutOfBoundsException();
    }

    /**
     * Turns the null result of an unknown id into ShapeNotFoundException.
     */
    public ShapeApi findShape(int shapeId) throws ShapeNotFoundException
    {
             ShapeBase si = ShapeContainer.this.findShape(shapeId);
      if (si == null)
        throw new ShapeNotFoundException();

      return si.getAPI();
    }

    public ShapeApi findShape(String name) throws ShapeNotFoundException
    {
      // Any exception, including a null name or a failing getName, is reported as
      // ShapeNotFoundException.
      try
      {
        ShapeBase si = ShapeContainer.this.findShape(name);

        if (si == null)
          throw new ShapeNotFoundException();

        return si.getAPI();
      }
      catch(Exception e)
      {
        throw new ShapeNotFoundException();
      }
    }

    /**
     * Each id goes through the throwing findShape, so one unknown id aborts the whole call instead
     * of leaving a null entry.
     */
    public ShapeRange findShapes(int[] shapeIds) throws ShapeNotFoundException
    {
      ShapeRangeImpl shapes = new ShapeRangeImpl(ShapeContainer.this);

      for (int i=0; i<shapeIds.length; i++)
        shapes.add(ShapeBase.fromShape(findShape(shapeIds[i])));

      return shapes.getAPI();
    }

    public ShapeRange getAllShapes()
    {
      return ShapeContainer.this.getAllShapes().getAPI();
    }
  }
}
