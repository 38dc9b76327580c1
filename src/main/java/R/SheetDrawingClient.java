package R;

import app.graphics.EmuRect;
import app.props.ClientAnchor;
import app.props.DocumentContext;
import app.props.ShapeBase;
import app.props.ShapeClient;
import app.props.ShapeFormatImpl;

import drawing.ShapeAnchor;
import drawing.ShapeFormat;

import text.collation.PermissionException;

/**
 * The client of a sheet's drawing: it turns cell anchors into points and back (rows in twips,
 * columns in the book's width units) and refuses changes while the sheet is protected.
 */
public class SheetDrawingClient implements ShapeClient
{
	public final Sheet m_sheet;

	public SheetDrawingClient(Sheet sheet)
	{
		m_sheet = sheet;
	}

	public void checkAllowNewShapes() throws PermissionException
	{
		if (m_sheet.isProtected)
			throw new PermissionException();
	}

	public void checkAllowChanges(ShapeBase shape) throws PermissionException
	{
		// Changing a shape follows the same protection rule as adding one; the shape itself is not
		// checked.
		checkAllowNewShapes();
	}

	public void checkAllowSelection(ShapeBase shape, short selectionType) throws PermissionException
	{
		if (!shape.isAllowSelection())
			throw new PermissionException();
	}

	public void onDeleteShape(ShapeBase shape)
	{
		setModified();
	}

	public void setModified()
	{
		m_sheet.m_book.modified(false);
	}

	/** The width of a column in points (0 when hidden). */
	double colPoints(int col)
	{
		return m_sheet.isColHidden(col) ? 0 : colSize(col);
	}

	/** The width of a column in points, hidden or not. */
	double colSize(int col)
	{
		int w = size(m_sheet.m_colInfo, col);
		if (!m_sheet.m_book.isColWidthInTwips())
			w = new SheetPainter.Units().convertColWidth(w, true);
		// The size is in twips, 20 to the point, so 300 twips give 15 points. Widths that are not
		// in twips are converted to twips first.
		return w / 20.0;
	}

	/** The height of a row in points (0 when hidden). */
	double rowPoints(int row)
	{
		return m_sheet.isRowHidden(row) ? 0 : rowSize(row);
	}

	/** The height of a row in points, hidden or not. */
	double rowSize(int row)
	{
		return size(m_sheet.m_rowInfo, row) / 20.0;
	}

	// the size that a row or column has, hidden or not
	private static int size(RowColInfoList list, int rc)
	{
		RowColInfo i = list.find(rc);
		return i != null ? i.size : list.defaultSize;
	}

	double colStart(int col)
	{
		double x = 0;
		// The start is the sum of all shown widths before the column, so each call takes time in
		// proportion to col.
		for (int c = 0; c < col; c++)
			x += colPoints(c);
		return x;
	}

	double rowStart(int row)
	{
		double y = 0;
		for (int r = 0; r < row; r++)
			y += rowPoints(r);
		return y;
	}

	public ShapeAnchor getShapeAnchor(ClientAnchor anchor)
	{
		CellAnchor a = (CellAnchor) anchor;
		// Column offsets are in 1/1024 of the column's width and row offsets in 1/256 of the row's
		// height. For example, m_nC1 = 512 on a 48-point column puts the left edge 24 points into
		// it.
		double left = colStart(a.getCol1()) + colPoints(a.getCol1()) * a.m_nC1 / 1024;
		double top = rowStart(a.getRow1()) + rowPoints(a.getRow1()) * a.m_nR1 / 256;
		double right = colStart(a.getCol2()) + colPoints(a.getCol2()) * a.m_nC2 / 1024;
		double bottom = rowStart(a.getRow2()) + rowPoints(a.getRow2()) * a.m_nR2 / 256;
		FloatingObject.EPlacement p = a.m_bDontMove ? FloatingObject.eFreeFloating
			: a.m_bDontSize ? FloatingObject.eMove : FloatingObject.eMoveAndSize;
		return new SheetShapeAnchor(left, top, right, bottom, p);
	}

	/** The cell anchor of a place in points; base, when given, is left as it was. */
	public ClientAnchor getClientAnchor(ClientAnchor base, ShapeAnchor anchor)
	{
		// The base anchor is cloned, so the caller's anchor keeps its values.
		CellAnchor a = base == null ? new CellAnchor() : (CellAnchor) base.clone(null);
		int[] cell = new int[2];
		a.m_nC1 = (short) find(anchor.getLeft(), false, 1024, cell);
		a.setCol1(cell[0]);
		a.m_nC2 = (short) find(anchor.getRight(), false, 1024, cell);
		a.setCol2(cell[0]);
		a.m_nR1 = (short) find(anchor.getTop(), true, 256, cell);
		a.setRow1(cell[0]);
		a.m_nR2 = (short) find(anchor.getBottom(), true, 256, cell);
		a.setRow2(cell[0]);
		FloatingObject.EPlacement p = anchor.getPlacementStyle();
		// With no placement given, the flags stay as the base (or a new anchor) had them.
		if (p != null)
		{
			a.m_bDontMove = p == FloatingObject.eFreeFloating;
			a.m_bDontSize = p != FloatingObject.eMoveAndSize;
		}
		return a;
	}

	/** The row (or column) in which pos points falls, into cell[0]; returns the offset in 1/scale of it. */
	private int find(double pos, boolean bRows, int scale, int[] cell)
	{
		int max = bRows ? RangeRef2.MAX_ROW : RangeRef2.MAX_COL;
		int i = 0;
		double size = bRows ? rowPoints(0) : colPoints(0);
		// Cell sizes are taken off pos until pos falls inside a cell. Hidden cells have size 0 and
		// are passed over. A place beyond the last row or column ends in that last one.
		while (pos >= size && i < max)
		{
			pos -= size;
			size = bRows ? rowPoints(++i) : colPoints(++i);
		}
		cell[0] = i;
		// The offset is rounded to 1/scale of the cell and capped at scale - 1, so an edge never
		// spills into the next cell. A cell of size 0 gives offset 0. For example, 10 points into
		// a 15-point row at scale 256 gives round(170.67) = 171.
		return size <= 0 ? 0 : (int) Math.min(scale - 1, Math.round(pos * scale / size));
	}

	public void getRectEMUs(ClientAnchor anchor, EmuRect rect)
	{
		ShapeAnchor a = getShapeAnchor(anchor);
		// There are 12700 EMUs to a point, so 72 points give 914400.
		rect.set((int) Math.round(a.getLeft() * 12700), (int) Math.round(a.getTop() * 12700),
			(int) Math.round(a.getRight() * 12700), (int) Math.round(a.getBottom() * 12700));
	}

	public void setRectEMUs(ClientAnchor anchor, EmuRect rect)
	{
		ShapeAnchor a = new SheetShapeAnchor(rect.left / 12700.0, rect.top / 12700.0, rect.right / 12700.0, rect.bottom / 12700.0, null);
		((CellAnchor) anchor).set((CellAnchor) getClientAnchor(anchor, a));
	}

	public ShapeFormatImpl createShapeFormat(DocumentContext dgg)
	{
		return new ShapeFormat();
	}
}
