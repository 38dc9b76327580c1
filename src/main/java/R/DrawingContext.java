package R;

import app.props.ClientAnchor;
import app.props.GroupShape;
import app.props.ObjectStore;
import app.props.ShapeBase;
import text.collation.CopyContext;
import ui.SheetHost;

/**
 * A shape on a sheet that holds a model of its own with formulas (a chart): it knows its sheet,
 * locks through it, and lets the sheet reach its formulas. m_nObjType is the object type of the
 * file format (5 for a chart).
 */
public abstract class DrawingContext extends ShapeBase
{
	public Sheet m_sheet;
	public final short m_nObjType;

	protected DrawingContext(Sheet sheet, GroupShape parent, short objType)
	{
		// All four constructors pass (short) 2 to the base, so a new constructor has to pass the
		// same.
		super(sheet.getDrawingImpl(), parent, (short) 2);
		m_sheet = sheet;
		m_nObjType = objType;
	}

	protected DrawingContext(Sheet sheet, ClientAnchor anchor, short objType)
	{
		super(sheet.getDrawingImpl(), anchor, (short) 2);
		m_sheet = sheet;
		m_nObjType = objType;
	}

	protected DrawingContext(Sheet sheet, ObjectStore.Stub stub, short objType)
	{
		// A shape made from a stub takes its sheet from the argument, not from a drawing.
		super(stub, (short) 2);
		m_sheet = sheet;
		m_nObjType = objType;
	}

	protected DrawingContext(DrawingContext src, CopyContext context)
	{
		super(src, context);
		// The copy keeps the source's sheet. m_sheet is public and not final, so a copy that goes
		// to another sheet has to set it.
		m_sheet = src.m_sheet;
		m_nObjType = src.m_nObjType;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public void getLock()
	{
		// The shape has no lock of its own. It takes the sheet's lock, so each getLock needs a
		// releaseLock.
		m_sheet.getLock();
	}

	public void releaseLock()
	{
		m_sheet.releaseLock();
	}

	/** The number of the object on its sheet, as its default name shows it. */
	public int getObjectNumber()
	{
		// 0 while m_cd is null.
		return m_cd == null ? 0 : m_cd.getID();
	}

	public abstract Formula getFormula(int index);

	public abstract FormulaContainer getFormulaContainer(int index);

	public abstract int getFormulaCount();

	public abstract SheetHost getModel();

	public abstract void recalc();

	abstract void resetData();

	protected abstract String describe();

	public abstract void setFontsAsUsed();
}
