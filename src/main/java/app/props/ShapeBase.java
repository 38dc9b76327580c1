package app.props;

import text.collation.CollationSpec;
import text.collation.CopyContext;
import text.collation.CopyUtil;
import text.collation.ReadContext;
import text.collation.Registrant;
import text.collation.Shareable;
import text.collation.TextBuffer;
import text.collation.Viewport;

import drawing.ShapeAnchor;
import R.FloatingObject;
import R.Formula;
import R.RichTextBox;
import R.ShapeClientData;
import R.SheetClientView;

import com.mirafen.CellException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.Resources;

/**
 * A shape of a drawing: its kind, its anchor, its place in a group and its client data. m_eType
 * is the family (1 auto shape, 2 control or chart, 3 picture, 4 group); m_eShape is the
 * auto-shape kind.
 */
public abstract class ShapeBase extends PropertyTable
{
	public short m_eShape;
	public short m_eType;
	public ShapeContainer m_dg;
	public RichTextBox m_ct;
	public ShapeClientData m_cd;
	public ShapeId shapeId;
	public boolean deleted;
	public boolean m_visible = true;
	public boolean m_bFlipH;
	public boolean m_bFlipV;
	GroupShape m_group;
	private ClientAnchor m_anchor;
	private API m_api;
	private byte[] m_linkedFormulaBuffer;
	private Formula m_linkedFormula;
	private boolean m_bTransient;

	protected ShapeBase(ShapeBase src, CopyContext context)
	{
		super(src, context);
	}

	/** A shape is copied through its own copy constructor (createCopy), not as a bare table. */
	@Override
	public Shareable newInstance(CopyContext context)
	{
		return (Shareable) createCopy(context);
	}

	public ShapeBase(ShapeContainer container, ClientAnchor anchor, short eType)
	{
		m_dg = container;
		m_anchor = anchor;
		m_eType = eType;
		// Every new shape takes the next id of its drawing, so the drawing's handle factory must
		// already exist.
		shapeId = container.getHandleFactory().newHandle();
	}

	/**
	 * A shape placed in a group (which then gives its place) rather than by an anchor.
	 */
	protected ShapeBase(ShapeContainer container, GroupShape group, short eType)
	{
		this(container, (ClientAnchor) null, eType);
		m_group = group;
	}

	/**
	 * A shape that takes the place of a stub read from a file: its drawing, group, id and anchor.
	 */
	protected ShapeBase(ObjectStore.Stub stub, short eType)
	{
		m_dg = stub.m_dg;
		m_group = stub.m_group;
		// The anchor object is shared with the stub, not cloned.
		m_anchor = stub.getClientAnchorReadOnly();
		// The stub's id is reused, so no new id is taken from the factory.
		shapeId = stub.shapeId;
		m_eType = eType;
	}

	public ShapeBase(ShapeContainer container, int shid, GroupShape group, short eType, ReadContext st) throws Exception
	{
		m_dg = container;
		m_group = group;
		m_eType = eType;
		// The id read from the file goes through the drawing, not through newHandle.
		shapeId = container.createHandle(shid, st);
	}

	/**
	 * The shape behind an API object made by getAPI.
	 */
	public static ShapeBase fromShape(ShapeApi shape)
	{
		// A ShapeApi that getAPI did not make throws ClassCastException.
		return ((API) shape).getShapeBase();
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		ShapeBase src = (ShapeBase) source;
		// The drawing is the one mapped for src's drawing (see MsoColors.initCopyInfo), so a copy
		// into another drawing points there.
		m_dg = (ShapeContainer) CopyUtil.getDstCopy(src.m_dg, context);
		m_eShape = src.m_eShape;
		m_eType = src.m_eType;
		m_visible = src.m_visible;
		m_bFlipH = src.m_bFlipH;
		m_bFlipV = src.m_bFlipV;
		m_bTransient = src.m_bTransient;
		// a new copy keeps the id of its source until it is placed (a paste gives it a new one)
		if (shapeId == null && src.shapeId != null)
			shapeId = new ShapeId(src.getShapeId());
		m_ct = (RichTextBox) CopyUtil.clone(src.m_ct, context);
		// The anchor is cloned, so moving the copy never moves the source.
		m_anchor = src.m_anchor == null ? null : (ClientAnchor) src.m_anchor.clone(context);
	}

	protected API createApi()
	{
		return new API();
	}

	public final ShapeApi getAPI()
	{
		// Made once; every later call returns the same object.
		if (m_api == null)
			m_api = createApi();
		return m_api;
	}

	public CollationSpec getGroup()
	{
		return m_dg.m_dgg.getGroup();
	}

	public boolean isPicture()
	{
		return m_eType == 3;
	}

	/** The family: 1 auto shape, 2 control or chart, 3 picture, 4 group. */
	public short getType()
	{
		return m_eType;
	}

	/**
	 * The formula whose value a text box shows, with its bytes as the file gives them.
	 */
	public void setLinkedFormulaBuffer(byte[] buffer, Formula formula)
	{
		m_linkedFormulaBuffer = buffer;
		m_linkedFormula = formula;
	}

	/** The formula whose value the shape's text shows, or null. */
	public Formula getLinkedFormula()
	{
		return m_linkedFormula;
	}

	public int getShapeId()
	{
		return shapeId.getValue();
	}

	public int getID()
	{
		// 0 when no client data is attached.
		return m_cd == null ? 0 : m_cd.getID();
	}

	/** Reads the shape's OPT record: count properties from in (little-endian). */
	public void readOptions(ByteBuffer in, int count) throws FormatException
	{
		readProperties(in, m_dg.m_dgg, count);
	}

	public GroupShape getParentGroupShape()
	{
		return m_group;
	}

	/**
	 * A shape is top-level when its group is the patriarch of its drawing.
	 */
	public boolean isTopLevel()
	{
		// A shape with no group (the patriarch itself, or one not yet placed) is not top-level.
		return m_group != null && m_group == m_dg.getPatriarchGroupShape();
	}

	public boolean hasClientTextbox()
	{
		return m_ct != null;
	}

	public void createClientTextbox()
	{
		m_ct = ShapeClientData.newTextbox();
	}

	/** The in-place edit of the shape's text in a window that shows it; null when it takes no text or no window shows it. */
	public TextboxView getTextboxView()
	{
		return isAllowText() ? SheetClientView.getTextboxView(this) : null;
	}

	public ClientAnchor getClientAnchor()
	{
		// This is the shape's own object. Changes to it must be followed by releaseClientAnchor.
		return m_anchor;
	}

	public ClientAnchor getClientAnchorReadOnly()
	{
		// This is the same object as getClientAnchor. Changes made through it bring no new layout.
		return m_anchor;
	}

	public void setClientAnchor(ClientAnchor anchor)
	{
		m_anchor = anchor;
		invalidateObjLayout();
		m_dg.setModified();
	}

	/** Ends a change made to the anchor that getClientAnchor gave: the shape is laid out again. */
	public void releaseClientAnchor()
	{
		invalidateObjLayout();
		m_dg.setModified();
	}

	public void setClientAnchorDirect(ClientAnchor anchor)
	{
		// No layout and no modified mark, as GroupShape.addShape needs while it grows a group's
		// anchor.
		m_anchor = anchor;
	}

	public void initProperties()
	{
		// pictures and controls draw their own face: no fill and no line of their own
		putBool((short) 443, false);
		putBool((short) 508, false);
	}

	/**
	 * Auto shapes have fill (443) and line (508) on, the same switches setFillColor and
	 * setLineColor turn on.
	 */
	public void initShapeDefaults()
	{
		putBool((short) 443, true);
		putBool((short) 508, true);
	}

	/**
	 * Only lines (auto-shape kind 2) carry arrow heads.
	 */
	public boolean usesArrowFormat()
	{
		return m_eType == 1 && m_eShape == 2;
	}

	public boolean usesLineFormat()
	{
		return m_eType == 1;
	}

	public boolean usesFillFormat()
	{
		// Lines take no fill, and every other auto shape does.
		return m_eType == 1 && m_eShape != 2;
	}

	public boolean isAllowSelection()
	{
		// Hidden, deleted and transient shapes cannot be selected.
		return m_visible && !deleted && !isTransient();
	}

	public boolean isAllowText()
	{
		// A shape refuses text unless a subclass allows it. ShapeApi.setText then throws code 37.
		return false;
	}

	protected String getDescription()
	{
		// The name made from the shape id is used when property 896 holds no name of its own.
		return Resources.getResources(getGroup()).formatString(1073741872, Integer.toString(getShapeId()));
	}

	public TextBuffer getName(TextBuffer name)
	{
		if (name == null)
			name = new TextBuffer();
		if (isComplexValue((short) 896))
			name.append(getString((short) 896));
		else
			name.append(String.valueOf(getDescription()));
		return name;
	}

	public void setName(String name)
	{
		putString((short) 896, name);
		m_dg.setModified();
	}

	public boolean isTransient()
	{
		// The drawing can force all its shapes to be transient, whatever each shape's own flag
		// says.
		return m_bTransient || m_dg.forcedTransient;
	}

	/** A transient shape (one read hidden) is kept but neither selected nor written. */
	public void setTransient(boolean bTransient)
	{
		m_bTransient = bTransient;
	}

	/** The fill colour as 0xRRGGBB (white when the shape has none of its own). */
	public int getFillColor()
	{
		// Property 385 holds the colour with blue high, and getRGB turns it into 0xRRGGBB.
		return MsoColors.getRGB(m_dg.m_dgg.m_client.getPalette(), getInt((short) 385), 0xFFFFFF);
	}

	/** Fills the shape with the colour rgb (0xRRGGBB). */
	public void setFillColor(int rgb)
	{
		// Stored with red and blue swapped: red 0xFF0000 is kept as 0x0000FF. Setting a colour
		// also turns the fill on.
		putInt((short) 385, MsoColors.flipRGB(rgb));
		putBool((short) 443, true);
		invalidate();
	}

	/** The line colour as 0xRRGGBB (black when the shape has none of its own). */
	public int getLineColor()
	{
		return MsoColors.getRGB(m_dg.m_dgg.m_client.getPalette(), getInt((short) 448), 0);
	}

	/** Draws the shape's line in the colour rgb (0xRRGGBB). */
	public void setLineColor(int rgb)
	{
		// Stored swapped like the fill colour. Setting a colour also turns the line on.
		putInt((short) 448, MsoColors.flipRGB(rgb));
		putBool((short) 508, true);
		invalidate();
	}

	/** The line width in EMUs (12700 a point). */
	public int getLineWidth()
	{
		return getInt((short) 459);
	}

	/** Sets the line width in EMUs (12700 a point). */
	public void setLineWidth(int emus)
	{
		putInt((short) 459, emus);
		invalidate();
	}

	public void invalidate()
	{
		// Does nothing while the shape has no drawing or the drawing has no group.
		if (m_dg != null && m_dg.m_dgg != null)
			m_dg.m_dgg.invalidateLayout();
	}

	public void invalidateObjLayout()
	{
		m_dg.invalidateObjLayout();
	}

	public void delete() throws CellException
	{
		// Throws when the client forbids changes, before anything is removed.
		m_dg.getClient().checkAllowChanges(this);
		m_dg.deleteShape(this);
	}

	public void flipHorizontal()
	{
		m_bFlipH = !m_bFlipH;
		invalidate();
	}

	public void flipVertical()
	{
		m_bFlipV = !m_bFlipV;
		invalidate();
	}

	public boolean isHorizontalFlip()
	{
		return m_bFlipH;
	}

	public boolean isVerticalFlip()
	{
		return m_bFlipV;
	}

	public void setRotation(double rotation)
	{
		// property 4 (rotation) in degrees, kept in 16.16 fixed point
		putDouble((short) 4, rotation % 360);
		invalidate();
	}

	public int getZOrderPosition() throws CellException
	{
		// The place within the parent group, where 0 is the back.
		return m_group.getZOrderPosition(this);
	}

	public int getRegroupID()
	{
		return getInt((short) 904);
	}

	/**
	 * Groups again the shapes that came out of the group ungrouped last (or of the one whose
	 * regroup id this shape has), and selects the new group.
	 */
	public ShapeBase regroupShapes(ShapeOptions options) throws CellException
	{
		// When there are no regroup items, or none for this shape's regroup id, item is null and
		// the loop is skipped.
		RegroupItem item = m_dg.hasRegroupItems() ? m_dg.getRegroupItem(getRegroupID()) : null;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; item != null && i < m_dg.getShapeCount(); i++)
			if (m_dg.getShapeImpl(i).getRegroupID() == item.m_fridNew)
				ids.add(m_dg.getShapeImpl(i).getShapeId());
		// A group needs two or more shapes. With item null this always throws, so item is never
		// null below.
		if (ids.size() < 2)
			throw new UnsupportedShapeException(UnsupportedShapeException.eNotSupportedByObject);
		int[] shapeIds = new int[ids.size()];
		for (int i = 0; i < shapeIds.length; i++)
			shapeIds[i] = ids.get(i);
		ShapeBase group = m_dg.findShapes(shapeIds).groupShapes(options);
		// The new group takes back the regroup id the old group had.
		group.putInt((short) 904, item.m_fridOld);
		// Each item is used only once.
		m_dg.removeRegroupItem(item);
		return group;
	}

	/**
	 * A group puts its shapes in its place (they keep a regroup id, so that regroupShapes can
	 * group them again) and selects them; any other shape has nothing to ungroup.
	 */
	public void ungroupShapes(ShapeOptions options) throws CellException
	{
		// A family-4 shape that is not a GroupShape (a stub) is left as it is.
		if (m_eType != 4 || !(this instanceof GroupShape))
			return;
		m_dg.getClient().checkAllowChanges(this);
		GroupShape group = (GroupShape) this, parent = m_group;
		int index = parent.findShapeIndexWithException(this);
		// The group's own regroup id goes into the item, and the id returned is put on each child.
		short regroup = m_dg.addRegroupItem((short) getRegroupID());
		// The group leaves its parent first, so the children take its place in the same order:
		// index, index + 1, and so on.
		parent.m_shapes.delete(index, 1);
		deleted = true;
		ShapeSelection sel = options != null ? options.getSelection() : null;
		if (sel != null)
			sel.clearSelection();
		for (int i = 0; i < group.getShapeCount(); i++)
		{
			ShapeBase shape = group.getShapeImpl(i);
			shape.putInt((short) 904, regroup);
			// addShape makes parent the child's group.
			parent.addShape(shape, index + i);
			if (sel != null)
				sel.addSelection(shape, (short) 0);
		}
		m_dg.invalidateObjLayout();
		m_dg.setModified();
	}

	/**
	 * The public face of the shape.
	 */
	public class API implements ShapeApi
	{
		public ShapeBase getShapeBase()
		{
			return ShapeBase.this;
		}

		public ShapeAnchor getShapeAnchor()
		{
			return m_dg.getClient().getShapeAnchor(getClientAnchorReadOnly());
		}

		public void setShapeAnchor(FloatingObject anchor) throws CellException
		{
			// The client turns the sheet anchor into a drawing anchor, given the current one.
			setClientAnchor(m_dg.getClient().getClientAnchor(getClientAnchorReadOnly(), (ShapeAnchor) anchor));
			invalidate();
		}

		public AutoShapeType getAutoShapeType() throws CellException
		{
			return new AutoShapeType(m_eShape);
		}

		public void setAutoShapeType(AutoShapeType type)
		{
			m_eShape = type.getValue();
			invalidate();
		}

		public ShapeType getType() throws CellException
		{
			return new ShapeType(m_eType);
		}

		public String getName() throws CellException
		{
			return ShapeBase.this.getName(null).toString();
		}

		public void setName(String name) throws CellException
		{
			ShapeBase.this.setName(name);
		}

		public String getText() throws CellException
		{
			return m_ct == null ? null : m_ct.getText();
		}

		public void setText(String text) throws CellException
		{
			if (!ShapeBase.this.isAllowText())
				throw new CellException((short) 37);
			if (m_ct == null)
				createClientTextbox();
			m_ct.setText(text);
			invalidate();
		}

		public boolean hasText() throws CellException
		{
			// Empty text counts as no text.
			return m_ct != null && m_ct.getText().length() > 0;
		}

		public boolean isAllowText() throws CellException
		{
			return ShapeBase.this.isAllowText();
		}

		public short setZOrder(ZOrderPlacement placement) throws CellException
		{
			GroupShape group = m_group;
			int from = group.findShapeIndexWithException(ShapeBase.this);
			int last = group.getShapeCount() - 1;
			// 0 to the front, 1 to the back, 2 one step forward, 3 one step back
			int to;
			switch (placement.getValue())
			{
			case 0:
				to = last;
				break;
			case 1:
				to = 0;
				break;
			case 2:
				// Moving forward or back by one step stops at the ends.
				to = Math.min(last, from + 1);
				break;
			case 3:
				to = Math.max(0, from - 1);
				break;
			default:
				throw new CellException((short) 37);
			}
			// When the shape is already at the target there is no redraw and no modified mark.
			if (to != from)
			{
				// The shape is removed before the insert, so to is a place in the list without it:
				// to = last still puts it at the front.
				group.m_shapes.remove(ShapeBase.this);
				group.m_shapes.insert(ShapeBase.this, to);
				invalidate();
				m_dg.setModified();
			}
			return (short) to;
		}

		public void bringForward() throws CellException
		{
			setZOrder(new ZOrderPlacement((short) 2));
		}

		public void bringToFront() throws CellException
		{
			setZOrder(new ZOrderPlacement((short) 0));
		}

		public void sendBackward() throws CellException
		{
			setZOrder(new ZOrderPlacement((short) 3));
		}

		public void sendToBack() throws CellException
		{
			setZOrder(new ZOrderPlacement((short) 1));
		}

		public boolean canChangeType()
		{
			return m_eType == 1;
		}

		public boolean canFlip()
		{
			// Controls and charts (family 2) cannot be flipped.
			return m_eType == 1 || m_eType == 3 || m_eType == 4;
		}

		public boolean canUngroup()
		{
			return m_eType == 4;
		}
	}
}
