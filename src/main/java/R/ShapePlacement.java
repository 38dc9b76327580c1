/*
 * Collects the placement style and print flag of floating shapes, with define bits recording which
 * of the two are known. put loads both from one shape, add clears a define bit when a further
 * shape disagrees, leaving only values common to every shape added, and get writes the defined
 * values back to a shape's client anchor and print setting.
 */
package R;

import text.collation.AttributeSet;
import text.collation.CopyContext;
import text.collation.Attributes;
import text.collation.Copyable;
import text.collation.ValidationException;

import app.props.ClientAnchor;
import app.props.PropertyAccess;
import props.PropertyContext;
import app.props.ShapeBase;

/**
 * Placement and print properties of a floating object.
 */
public class ShapePlacement extends AttributeSet
	 implements FloatingObjectProps, PropertyAccess
{

	public ShapePlacement(PropertyContext testcase)
	{
		super(testcase);
	}

	///////////////////////////////////////////////////////////////////////////
	// Copyable
	///////////////////////////////////////////////////////////////////////////

	public Copyable newInstance(CopyContext context)
	{
		// Copying is not supported; both Copyable methods throw.
		throw new UnsupportedOperationException();
	}

	public void copy(text.collation.Registrant registrant, CopyContext context)
	{
		throw new UnsupportedOperationException();
	}

	///////////////////////////////////////////////////////////////////////////
	// implementation
	///////////////////////////////////////////////////////////////////////////

	public FloatingObject.EPlacement getPlacementStyle()
	{
		return m_ePlacement;
	}

	public boolean isPrintObject()
	{
		return m_bPrint;
	}

	public void setPlacementStyle(FloatingObject.EPlacement p)
	{
		m_ePlacement = p;
		setDefineProp(ePlacement, true);
	}

	public void setPrintObject(boolean print)
	{
		m_bPrint = print;
		setDefineProp(ePrintObject, true);
	}

	///////////////////////////////////////////////////////////////////////////
	// PropertyBag implementation
	///////////////////////////////////////////////////////////////////////////

	public void validateProperty(Attributes.EProperty ex)
		throws ValidationException
	{
		// Any property key outside FloatingObjectProps.EProperty is rejected.
		if (!(ex instanceof FloatingObjectProps.EProperty))
			throw new ValidationException();
	}

	///////////////////////////////////////////////////////////////////////////
	// FloatingObjectProps implementation
	///////////////////////////////////////////////////////////////////////////

	public void get(ShapeBase obj)
	{
		ClientAnchor pa = obj.getClientAnchor();

		// Anchor flags: move and size clears both, move sets only DontSize, free floating sets
		// both; any other value leaves the anchor unchanged.
		if (m_ePlacement == FloatingObject.eMoveAndSize)
		{
			pa.m_bDontSize = false;
			pa.m_bDontMove = false;
		}
		else if (m_ePlacement == FloatingObject.eMove)
		{
			pa.m_bDontSize = true;
			pa.m_bDontMove = false;
		}
		else if (m_ePlacement == FloatingObject.eFreeFloating)
		{
			pa.m_bDontMove = true;
			pa.m_bDontSize = true;
		}

		// Pairs with getClientAnchor above, after the flags are written.
		obj.releaseClientAnchor();

		// The print setting is written only when defined, independent of placement.
		if (isDefineProp(ePrintObject))
			obj.m_cd.setPrint(m_bPrint);
	}

	public void put(ShapeBase obj)
	{
		// only add to top level objects
		if (obj.isTopLevel())
			setDefineProp(ePlacement, true);
		setDefineProp(ePrintObject, true);

		ClientAnchor pa = obj.getClientAnchorReadOnly();

		// Shapes that are not top-level always read as move and size, whatever their anchor flags.
		if (obj.isTopLevel() && pa.m_bDontSize)
			if (pa.m_bDontMove)
				m_ePlacement = FloatingObject.eFreeFloating;
			else
				m_ePlacement = FloatingObject.eMove;
		else
			m_ePlacement = FloatingObject.eMoveAndSize;

		m_bPrint = obj.m_cd.isPrint();
	}

	public void add(ShapeBase obj)
	{
		if (isDefineProp(ePlacement))
		{
			ClientAnchor pa = obj.getClientAnchorReadOnly();

			FloatingObject.EPlacement p;
			if (obj.isTopLevel() && pa.m_bDontSize)
				if (pa.m_bDontMove)
					p = FloatingObject.eFreeFloating;
				else
					p = FloatingObject.eMove;
			else
				p = FloatingObject.eMoveAndSize;

			// Once a define bit is cleared it stays clear, since both checks are skipped for later
			// shapes; placement values are compared by reference.
			setDefineProp(ePlacement, m_ePlacement == p);
		}

		if (isDefineProp(ePrintObject))
			setDefineProp(ePrintObject, m_bPrint == obj.m_cd.isPrint());
	}

	///////////////////////////////////////////////////////////////////////////
	// protected data members
	///////////////////////////////////////////////////////////////////////////

	protected FloatingObject.EPlacement m_ePlacement;
	protected boolean m_bPrint;
}
