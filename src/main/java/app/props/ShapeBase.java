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

import com.mirafen.CellException;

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
		m_anchor = stub.getClientAnchorReadOnly();
		shapeId = stub.shapeId;
		m_eType = eType;
	}

	public ShapeBase(ShapeContainer container, int shid, GroupShape group, short eType, ReadContext st) throws Exception
	{
		m_dg = container;
		m_group = group;
		m_eType = eType;
		shapeId = container.createHandle(shid, st);
	}

	/**
	 * The shape behind an API object made by getAPI.
	 */
	public static ShapeBase fromShape(ShapeApi shape)
	{
		return ((API) shape).getShapeBase();
	}

	@Override
	protected void copyFrom(Registrant source, CopyContext context)
	{
		super.copyFrom(source, context);
		ShapeBase src = (ShapeBase) source;
		m_dg = (ShapeContainer) CopyUtil.getDstCopy(src.m_dg, context);
		m_eShape = src.m_eShape;
		m_eType = src.m_eType;
		m_visible = src.m_visible;
		m_bFlipH = src.m_bFlipH;
		m_bFlipV = src.m_bFlipV;
		m_anchor = src.m_anchor == null ? null : (ClientAnchor) src.m_anchor.clone(context);
	}

	protected API createApi()
	{
		return new API();
	}

	public final ShapeApi getAPI()
	{
		if (m_api == null)
			m_api = createApi();
		return m_api;
	}

	public CollationSpec getGroup()
	{
		return m_dg.m_dgg.getGroup();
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

	public int getShapeId()
	{
		return shapeId.getValue();
	}

	public int getID()
	{
		throw new UnsupportedOperationException("not joined yet");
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
		return m_group != null && m_group == m_dg.getPatriarchGroupShape();
	}

	public boolean hasClientTextbox()
	{
		return m_ct != null;
	}

	public void createClientTextbox()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public TextboxView getTextboxView()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public ClientAnchor getClientAnchor()
	{
		return m_anchor;
	}

	public ClientAnchor getClientAnchorReadOnly()
	{
		return m_anchor;
	}

	public void setClientAnchor(ClientAnchor anchor)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setClientAnchorDirect(ClientAnchor anchor)
	{
		m_anchor = anchor;
	}

	public void initProperties()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void initShapeDefaults()
	{
		throw new UnsupportedOperationException("not joined yet");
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
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean usesFillFormat()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isAllowSelection()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isAllowText()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	protected String getDescription()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public TextBuffer getName(TextBuffer name)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void setName(String name)
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public boolean isTransient()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void invalidate()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void invalidateObjLayout()
	{
		m_dg.invalidateObjLayout();
	}

	public void delete() throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void flipHorizontal()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void flipVertical()
	{
		throw new UnsupportedOperationException("not joined yet");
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
		throw new UnsupportedOperationException("not joined yet");
	}

	public int getZOrderPosition() throws CellException
	{
		return m_group.getZOrderPosition(this);
	}

	public int getRegroupID()
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public ShapeBase regroupShapes(ShapeOptions options) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
	}

	public void ungroupShapes(ShapeOptions options) throws CellException
	{
		throw new UnsupportedOperationException("not joined yet");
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
			setClientAnchorDirect(m_dg.getClient().getClientAnchor(getClientAnchorReadOnly(), (ShapeAnchor) anchor));
		}

		public AutoShapeType getAutoShapeType() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public void setAutoShapeType(AutoShapeType type)
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public ShapeType getType() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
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
			throw new UnsupportedOperationException("not joined yet");
		}

		public void setText(String text) throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public boolean hasText() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public boolean isAllowText() throws CellException
		{
			return ShapeBase.this.isAllowText();
		}

		public short setZOrder(ZOrderPlacement placement) throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public void bringForward() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public void bringToFront() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public void sendBackward() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public void sendToBack() throws CellException
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public boolean canChangeType()
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public boolean canFlip()
		{
			throw new UnsupportedOperationException("not joined yet");
		}

		public boolean canUngroup()
		{
			return m_eType == 4;
		}
	}
}
