package R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import text.collation.CellValue;
import text.collation.ChartElement;
import text.collation.CopyContext;
import text.collation.StringComparator;
import text.collation.TextBuffer;

import app.props.GroupShape;
import app.props.ShapeContainer;

import graphics.AnchorList;

import links.HyperlinkList;

/**
 * The moves of a sheet's cell entries: shifting them for inserted or deleted cells, moving,
 * copying, clearing and sorting ranges, saving and restoring what an edit changed for undo, and
 * the range as tab-separated text. Formulas that refer to moved cells are sent after them
 * (followMoved).
 */
final class SheetCells
{
	/** Copy and clear flags: formulas, values, formats; clear flag 4 takes the hyperlinks. */
	static final int eFormulas = 1, eValues = 2, eFormats = 4;

	private SheetCells()
	{
	}

	static EntryMover get(Sheet s, int row, int col)
	{
		RowImpl r = s.getRow(row);
		return r != null ? r.getCell(col) : null;
	}

	static void put(Sheet s, int row, int col, EntryMover e)
	{
		if (e == null)
		{
			s.removeCell(row, col);
			return;
		}
		RowImpl r = s.initRow(row);
		// The row's cell array is grown to hold col before the entry is stored.
		r.growCells(col, false);
		r.m_cells[col] = e;
	}

	// a copy of an entry: its value and formula with eValues or eFormulas (a formula turns into its
	// value without eFormulas), its format with eFormats; null when nothing is left
	static EntryMover copyOf(EntryMover e, int flags)
	{
		// An entry that is not a Cell holds only a format. With eFormats the same entry is given
		// back, not a copy.
		if (!(e instanceof Cell))
			return (flags & eFormats) != 0 ? e : null;
		Cell src = (Cell) e, c = new Cell();
		if ((flags & (eFormulas | eValues)) != 0)
		{
			c.copy(src, new CopyContext());
			if ((flags & eFormulas) == 0)
				c.m_formula = null;
		}
		// Without eFormats, a cell left with no value and no formula becomes null, so put removes
		// the destination's entry.
		if ((flags & eFormats) != 0)
		{
			c.m_format = src.m_format;
			c.m_valueFormatIndex[0] = src.m_valueFormatIndex[0];
			c.m_bWordWrap = src.m_bWordWrap;
		}
		else if (c.m_value.isEmpty() && c.m_formula == null)
			return null;
		return c;
	}

	// takes the entries of the area out of the sheet, row by row
	static EntryMover[][] take(Sheet s, int r1, int c1, int r2, int c2)
	{
		// Rows past the last one hold nothing. A block row stays null where the row is missing or
		// ends before c1, and the block has no rows when r1 is past the last row.
		r2 = Math.min(r2, s.getLastRow());
		EntryMover[][] block = new EntryMover[Math.max(r2 - r1 + 1, 0)][];
		for (int r = r1; r <= r2; r++)
		{
			RowImpl row = s.getRow(r);
			if (row == null || c1 >= row.m_cells.length)
				continue;
			int end = Math.min(c2 + 1, row.m_cells.length);
			block[r - r1] = Arrays.copyOfRange(row.m_cells, c1, end);
			// The entries are taken out, but their rows stay in place.
			Arrays.fill(row.m_cells, c1, end, null);
		}
		return block;
	}

	static void place(Sheet s, EntryMover[][] block, int r1, int c1)
	{
		for (int r = 0; r < block.length; r++)
			if (block[r] != null)
				for (int c = 0; c < block[r].length; c++)
					if (block[r][c] != null)
						put(s, r1 + r, c1 + c, block[r][c]);
	}

	static boolean isEmpty(Sheet s, int r1, int c1, int r2, int c2)
	{
		for (int r = r1, last = Math.min(r2, s.getLastRow()); r <= last; r++)
			for (int c = c1, lc = Math.min(c2, s.getLastColForRow(r)); c <= lc; c++)
				if (get(s, r, c) != null)
					return false;
		return true;
	}

	/** Refuses (error 1) an edit of the area when the sheet is protected and a cell of it is locked. */
	static void checkUnlocked(Sheet s, int r1, int c1, int r2, int c2) throws CellException
	{
		if (!s.isProtected())
			return;
		// past the cells and the rows (columns) with a format, each row (column) is as the first one after them
		for (int r = r1, last = Math.min(r2, Math.max(r1, Math.max(s.getRow2(), lastFormatted(s.m_rowInfo)) + 1)),
				lc = Math.min(c2, Math.max(c1, Math.max(s.getLastCol(), lastFormatted(s.m_colInfo)) + 1)); r <= last; r++)
			for (int c = c1; c <= lc; c++)
				if (s.isCellLocked(r, c))
					throw new CellException((short) 1);
	}

	// the last row (column) that a run of the list gives a format, or -1
	private static int lastFormatted(RowColInfoList list)
	{
		int last = -1;
		for (RowColInfo i = list.getFirst(); i != null; i = i.next)
			if (i.format != null)
				last = i.lastRC;
		return last;
	}

	/**
	 * Inserts (insert) or deletes the cells of an area. Shift type 1 shifts the cells below it down
	 * or up, 2 those right of it right or left, 4 whole rows and 3 whole columns. Cells pushed off
	 * the sheet are refused (ChartElement).
	 */
	static void shift(Sheet s, int r1, int c1, int r2, int c2, int shiftType, boolean insert) throws CellException
	{
		boolean rows = shiftType == 1 || shiftType == 4;
		if (shiftType == 4)
		{
			c1 = 0;
			c2 = RangeRef2.MAX_COL;
		}
		else if (shiftType == 3)
		{
			r1 = 0;
			r2 = RangeRef2.MAX_ROW;
		}
		int n = rows ? r2 - r1 + 1 : c2 - c1 + 1;
		int end = rows ? RangeRef2.MAX_ROW : RangeRef2.MAX_COL;
		// Inserting n rows pushes the sheet's last n rows off, so they must be empty. Inserting 3
		// rows checks MAX_ROW - 2 to MAX_ROW. Because they are empty, place never puts an entry
		// past the end.
		if (insert && !(rows ? isEmpty(s, end - n + 1, c1, end, c2) : isEmpty(s, r1, end - n + 1, r2, end)))
			throw new ChartElement();
		// whole rows or columns go in or out of a protected sheet when its protection allows that
		int allowed = shiftType == 4 ? (insert ? 32 : 256) : shiftType == 3 ? (insert ? 64 : 512) : 0;
		if (allowed == 0 || !s.isAllowed(allowed))
			checkUnlocked(s, r1, c1, rows ? end : r2, rows ? c2 : end);
		if (!insert)
		{
			int t = r1, l = c1, b = r2, rt = c2;
			FormulaVisitor remove = new FormulaVisitor()
			{
				public void visit(Sheet sh, int r, int c, Formula f)
				{
					f.removeRefs(sh, r, c, s, t, l, b, rt);
				}
			};
			// References into the deleted cells are removed while those cells and everything after
			// them still sit in their old places. The moves below come after.
			visit(s.m_book, remove);
			visitNames(s.m_book, remove);
			take(s, r1, c1, r2, c2);
		}
		// On insert, the cells from the area on move n further. On delete, those after the area
		// move n back to its start.
		EntryMover[][] rest = rows ? take(s, insert ? r1 : r2 + 1, c1, end, c2) : take(s, r1, insert ? c1 : c2 + 1, r2, end);
		int d = insert ? n : -n;
		if (rows)
			place(s, rest, (insert ? r1 : r2 + 1) + d, c1);
		else
			place(s, rest, r1, (insert ? c1 : c2 + 1) + d);
		if (shiftType == 4)
			s.m_rowInfo.shift(r1, r2, insert, end);
		else if (shiftType == 3)
			s.m_colInfo.shift(c1, c2, insert, end);
		if (shiftType == 4 || shiftType == 3)
			followDrawing(s, rows ? r1 : c1, n, insert, rows);
		if (rows)
			followMoved(s, insert ? r1 : r2 + 1, c1, end, c2, s, d, 0);
		else
			followMoved(s, r1, insert ? c1 : c2 + 1, r2, end, s, 0, d);
		s.m_book.modified(true);
	}

	/**
	 * The shapes of s follow n whole rows (or columns) that go in or out at index from, as their
	 * placement says: one that moves and sizes with its cells takes each corner along (a corner in
	 * deleted rows goes to where they were), one that only moves keeps its size (its first corner
	 * decides), and a free-floating one stays.
	 */
	static void followDrawing(Sheet s, int from, int n, boolean insert, boolean rows)
	{
		GRObject o;
		for (int i = 0; (o = s.getGRObject(i)) != null; i++)
		{
			app.props.ShapeBase shape = o.getShapeImpl();
			ShapePlacement place = new ShapePlacement(null);
			if (!(shape.getClientAnchorReadOnly() instanceof CellAnchor))
				continue;
			place.put(shape);
			if (place.getPlacementStyle() == FloatingObject.eFreeFloating)
				continue;
			CellAnchor a = (CellAnchor) shape.getClientAnchor();
			int i1 = rows ? a.getRow1() : a.getCol1(), i2 = rows ? a.getRow2() : a.getCol2();
			// On insert, indexes at or after from move up by n. On delete, those past the deleted
			// ones move back by n and one inside them goes to from. Deleting rows 5..6 (from 5, n
			// 2) sends 8 to 6 and 6 to 5, and leaves 3 where it is.
			int n1 = insert ? (i1 >= from ? i1 + n : i1) : i1 >= from + n ? i1 - n : Math.min(i1, from);
			int n2 = insert ? (i2 >= from ? i2 + n : i2) : i2 >= from + n ? i2 - n : Math.min(i2, from);
			boolean gone1 = !insert && i1 >= from && i1 < from + n, gone2 = !insert && i2 >= from && i2 < from + n;
			if (place.getPlacementStyle() == FloatingObject.eMove)
			{
				// A shape that moves without sizing keeps its span: its second corner moves as far
				// as its first and keeps its offset.
				n2 = i2 + n1 - i1;
				gone2 = false;
			}
			if (rows)
			{
				a.setRow1(n1);
				a.setRow2(n2);
				// A corner whose row was deleted loses its offset within the row, so it sits at
				// the start of the row it lands on.
				a.m_nR1 = gone1 ? 0 : a.m_nR1;
				a.m_nR2 = gone2 ? 0 : a.m_nR2;
			}
			else
			{
				a.setCol1(n1);
				a.setCol2(n2);
				a.m_nC1 = gone1 ? 0 : a.m_nC1;
				a.m_nC2 = gone2 ? 0 : a.m_nC2;
			}
			shape.releaseClientAnchor();
		}
	}

	/** Moves the cells of an area of s by an offset onto sheet d; the cells they land on are replaced. */
	static void move(Sheet s, int r1, int c1, int r2, int c2, Sheet d, int dr, int dc) throws CellException
	{
		checkUnlocked(s, r1, c1, r2, c2);
		checkUnlocked(d, r1 + dr, c1 + dc, r2 + dr, c2 + dc);
		// The source is taken before the destination is cleared, so cells where the two areas
		// overlap move instead of being lost.
		EntryMover[][] block = take(s, r1, c1, r2, c2);
		take(d, r1 + dr, c1 + dc, r2 + dr, c2 + dc);
		place(d, block, r1 + dr, c1 + dc);
		followMoved(s, r1, c1, r2, c2, d, dr, dc);
		s.m_book.modified(true);
	}

	/**
	 * Copies the cells of src on sheet s to dst on sheet d: the source is repeated over dst when
	 * dst is a multiple of it, else put once at dst's corner. A relative reference of a copied
	 * formula keeps its offset, so it refers to the cells beside its new place.
	 */
	static void copy(Sheet s, RangeRef2 src, Sheet d, RangeRef2 dst, int flags) throws CellException
	{
		if ((flags & eFormulas) == 0)
			s.m_book.checkRecalc();
		int h = src.getRow2() - src.getRow1() + 1, w = src.getCol2() - src.getCol1() + 1;
		// The block holds the sheet's own entries, all read before any is replaced, so a
		// destination that overlaps the source still gets the source as it was.
		EntryMover[][] block = new EntryMover[h][w];
		for (int r = 0; r < h; r++)
			for (int c = 0; c < w; c++)
				block[r][c] = get(s, src.getRow1() + r, src.getCol1() + c);
		paste(block, d, dst, flags);
	}

	/** Puts copies of a block of entries over dst, repeated as copy says. */
	static void paste(EntryMover[][] block, Sheet d, RangeRef2 dst, int flags) throws CellException
	{
		// The block must have at least one row and one column.
		int h = block.length, w = block[0].length;
		int dh = dst.getRow2() - dst.getRow1() + 1, dw = dst.getCol2() - dst.getCol1() + 1;
		// A source repeats only when its size divides the destination's exactly. 2 source rows
		// over 6 destination rows fill all 6; over 5 rows they fill only 2.
		int rows = dh % h == 0 ? dh : h, cols = dw % w == 0 ? dw : w;
		if (dst.getRow1() + rows - 1 > RangeRef2.MAX_ROW || dst.getCol1() + cols - 1 > RangeRef2.MAX_COL)
			throw new ChartElement();
		checkUnlocked(d, dst.getRow1(), dst.getCol1(), dst.getRow1() + rows - 1, dst.getCol1() + cols - 1);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				put(d, dst.getRow1() + r, dst.getCol1() + c, copyOf(block[r % h][c % w], flags));
		d.m_book.modified(true);
	}

	/** Clears the cells of an area: flags 1 their formats, 2 their contents, 4 the hyperlinks on it. */
	static void clear(Sheet s, int r1, int c1, int r2, int c2, int flags) throws CellException
	{
		checkUnlocked(s, r1, c1, r2, c2);
		boolean formats = (flags & 1) != 0;
		// whole rows or columns lose their format; the cells of formatted ones take the default
		if (formats && r1 == 0 && r2 == RangeRef2.MAX_ROW)
			s.m_colInfo.setFormat(c1, c2, null);
		if (formats && c1 == 0 && c2 == RangeRef2.MAX_COL)
			s.m_rowInfo.setFormat(r1, r2, null);
		// With formats, a bounded area is walked over every cell, so cells under formatted rows
		// and columns get overrides. An area that reaches the sheet's end is walked only over used
		// cells.
		for (int r = r1, last = formats && r2 < RangeRef2.MAX_ROW ? r2 : Math.min(r2, s.getLastRow()); r <= last; r++)
			for (int c = c1, lc = formats && c2 < RangeRef2.MAX_COL ? c2 : Math.min(c2, s.getLastColForRow(r)); c <= lc; c++)
			{
				EntryMover e = get(s, r, c);
				// An entry that is not a Cell has no content to keep, so it counts as cleared
				// contents.
				boolean contents = (flags & 2) != 0 || !(e instanceof Cell);
				if (e == null && !formats)
					continue;
				else if (formats && contents)
					put(s, r, c, null);
				else if (formats)
				{
					// Only the format goes; the value stays, and its value format index is reset
					// to -1.
					e.m_format = null;
					((Cell) e).m_valueFormatIndex[0] = -1;
				}
				else if ((flags & 2) != 0 && e instanceof Cell)
				{
					Cell cell = (Cell) e;
					FormatImpl f = cell.m_format;
					short vf = cell.m_valueFormatIndex[0];
					cell.clear();
					// The contents go, but the format and the value format index are put back
					// after clear.
					cell.m_format = f;
					cell.m_valueFormatIndex[0] = vf;
				}
				// A cell under a formatted row or column would still show that format, so it gets
				// an empty format of its own.
				if (formats && s.getFormat(r, c) != null)
					s.newCell(r, c).m_format = new FormatImpl();
			}
		HyperlinkList list = (flags & 4) != 0 ? s.getHyperlinks(r1, c1, r2, c2) : null;
		for (int i = list != null ? list.getHyperlinkCount() : 0; --i >= 0; )
			s.removeHyperlink(list.getHyperlink(i));
		s.m_book.modified(true);
	}

	/** What is done to each formula of a book (visit). */
	interface FormulaVisitor
	{
		void visit(Sheet sheet, int row, int col, Formula f);
	}

	// the formulas of the book's defined names, as seen from A1 of the sheet a name belongs to (none for the book's),
	// then those of the sheets' shapes (a chart's series) as seen from A1 of their sheet
	static void visitNames(Workbook book, FormulaVisitor v)
	{
		for (int i = 0; i < book.getDefinedNameCount(); i++)
			if (book.getDefinedName(i).m_formula != null)
				v.visit(book.getDefinedName(i).m_sheet, 0, 0, book.getDefinedName(i).m_formula);
		for (int i = 0; i < book.getSheetCount(); i++)
			for (int k = 0; book.getSheet(i).hasDrawing() && k < book.getSheet(i).getDrawingImpl().getShapeCount(); k++)
			{
				ShapeClientData cd = clientData(book.getSheet(i).getDrawingImpl().getShapeImpl(k));
				for (int j = 0; cd != null && j < cd.getFormulaCount(); j++)
					if (cd.getFormulaContainer(j) != null)
						v.visit(book.getSheet(i), 0, 0, cd.getFormulaContainer(j).getFormula());
			}
	}

	// the client data of a shape; one pasted or moved to another sheet has none until the API asks for it
	private static ShapeClientData clientData(app.props.ShapeBase shape)
	{
		return shape.m_cd != null ? shape.m_cd : new ShapeClientData(shape);
	}

	static void visit(Workbook book, FormulaVisitor v)
	{
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Sheet sh = book.getSheet(i);
			for (int r = 0, last = sh.getLastRow(); r <= last; r++)
			{
				RowImpl row = sh.getRow(r);
				for (int c = row != null ? row.getLastCol() : -1; c >= 0; c--)
					if (row.m_cells[c] instanceof Cell && ((Cell) row.m_cells[c]).isFormula())
						v.visit(sh, r, c, ((Cell) row.m_cells[c]).m_formula);
			}
		}
	}

	/**
	 * Sends the references of the book's formulas to the cells of the area of s after them, moved
	 * by dr rows and dc columns onto sheet d (called when they have moved: a formula moved with
	 * them is told its old place; moved to another sheet, its references name their sheets).
	 */
	static void followMoved(Sheet s, int r1, int c1, int r2, int c2, Sheet d, int dr, int dc)
	{
		// Anchored ranges follow only a move within one sheet.
		if (d == s)
			s.m_anchors.cellsMoved(r1, c1, r2, c2, dr, dc);
		visit(s.m_book, new FormulaVisitor()
		{
			public void visit(Sheet sh, int r, int c, Formula f)
			{
				// A formula now at (r, c) on d inside the moved area was at (r - dr, c - dc) on s
				// before the move, and it is shifted as seen from there.
				boolean moved = sh == d && r - dr >= r1 && r - dr <= r2 && c - dc >= c1 && c - dc <= c2;
				// When moved to another sheet, references that named no sheet are bound to s, so
				// they still point at the source sheet's cells.
				if (moved && d != s)
					f.bindSheet(s);
				f.shiftRefs(moved ? s : sh, moved ? r - dr : r, moved ? c - dc : c, r, c, s, r1, c1, r2, c2, dr, dc, d);
			}
		});
		visitNames(s.m_book, new FormulaVisitor()
		{
			public void visit(Sheet sh, int r, int c, Formula f)
			{
				f.shiftRefs(sh, r, c, r, c, s, r1, c1, r2, c2, dr, dc, d);
			}
		});
	}

	// ---- undo: what an edit may change, saved before it; then only what it changed

	// the key under which save keeps the area of each sheet's cells it saved
	private static final Object AREA = new Object();

	// a copy of an entry that undo keeps or puts back; a formula read that keeps the file's value keeps it
	private static EntryMover undoCopy(Sheet s, EntryMover e)
	{
		EntryMover c = copyOf(e, eFormulas | eFormats);
		s.m_book.getCalcEngine().keepAs(e, c);
		return c;
	}

	static Map<Long, EntryMover> save(Sheet s, RangeRef2 a)
	{
		Map<Long, EntryMover> cells = new HashMap<Long, EntryMover>();
		for (int r = a.getRow1(), last = Math.min(a.getRow2(), s.getLastRow()); r <= last; r++)
			for (int c = Math.min(a.getCol2(), s.getLastColForRow(r)); c >= a.getCol1(); c--)
			{
				EntryMover e = get(s, r, c);
				// The key packs the row above 14 bits of column, so a column must stay below 16384
				// for restore to split it back. Row 5, column 3 gives 5 * 16384 + 3 = 81923.
				if (e != null)
					cells.put(((long) r << 14) | c, undoCopy(s, e));
			}
		return cells;
	}

	/**
	 * What an edit of the book may change, by the part that holds it: the entries of each sheet,
	 * its row and column runs, the areas of its conditional formats, hyperlinks, validation rules,
	 * autofilter, controls' linked cells and pivot tables' cells and source lists, its shapes with
	 * their places and formulas, and the names' formulas. Of the entries, those of the area (null:
	 * all) that the edit can change.
	 */
	static Map<Object, Object> save(Workbook book, RangeRef2 area)
	{
		// Keys are compared by identity, so the AREA marker and each part stay distinct even where
		// two parts are equal.
		Map<Object, Object> parts = new IdentityHashMap<Object, Object>();
		parts.put(AREA, area != null ? area : new RangeRef2(0, 0, RangeRef2.MAX_ROW, RangeRef2.MAX_COL));
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Sheet s = book.getSheet(i);
			parts.put(s, save(s, (RangeRef2) parts.get(AREA)));
			for (Object part : new Object[] { s.m_rowInfo, s.m_colInfo })
				parts.put(part, state(part));
			for (int type = RangeAnchor.eConditionalFormat; type <= RangeAnchor.ePivotTable; type++)
				for (AnchorList.Iterator it = s.m_anchors.getIterator(type); it.next(); )
					parts.put(it.get(), state(it.get()));
			for (int k = 0; s.hasDrawing() && k < s.getDrawingImpl().getShapeCount(); k++)
				parts.put(s.getDrawingImpl().getShapeImpl(k), state(s.getDrawingImpl().getShapeImpl(k)));
			if (s.hasDrawing())
				parts.put(s.getDrawingImpl(), state(s.getDrawingImpl()));
		}
		for (int i = 0; i < book.getDefinedNameCount(); i++)
			parts.put(book.getDefinedName(i), state(book.getDefinedName(i)));
		return parts;
	}

	// a part as save keeps it
	private static Object state(Object part)
	{
		if (part instanceof DefinedName)
			return ((DefinedName) part).m_formula != null ? ((DefinedName) part).m_formula.clone(new R.CopyContext()) : null;
		if (part instanceof RangeAnchor)
		{
			RangeAnchor a = (RangeAnchor) part;
			return Arrays.asList(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), a.getSheet());
		}
		ArrayList<Object> list = new ArrayList<Object>();
		if (part instanceof ShapeContainer)
		{
			// a sheet's drawing: its shapes in order
			for (int k = 0; k < ((ShapeContainer) part).getShapeCount(); k++)
				list.add(((ShapeContainer) part).getShapeImpl(k));
			return list;
		}
		if (part instanceof app.props.ShapeBase)
		{
			// a shape: its cell anchor, then its formulas (a chart's series)
			app.props.ShapeBase sh = (app.props.ShapeBase) part;
			if (sh.getClientAnchorReadOnly() instanceof CellAnchor)
			{
				CellAnchor a = (CellAnchor) sh.getClientAnchorReadOnly();
				list.addAll(Arrays.asList(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), a.m_nR1, a.m_nC1, a.m_nR2, a.m_nC2));
			}
			ShapeClientData cd = clientData(sh);
			for (int j = 0; j < cd.getFormulaCount(); j++)
				list.add(cd.getFormulaContainer(j) != null ? cd.getFormulaContainer(j).getFormula().clone(null) : null);
			return list;
		}
		for (RowColInfo i = ((RowColInfoList) part).getFirst(); i != null; i = i.getNext())
			list.add(Arrays.asList(i.firstRC, i.lastRC, i.size, i.manual, i.autoSize, i.format, i.outlineLevel, i.collapsed, i.hidden));
		return list;
	}

	/**
	 * What an edit changed of the parts saved before it: {what they were, what they are}, of a
	 * sheet's entries only the changed ones (null for an empty cell).
	 */
	@SuppressWarnings("unchecked")
	static Map<Object, Object>[] changes(Map<Object, Object> saved)
	{
		Map<Object, Object>[] was = new Map[] { new IdentityHashMap<Object, Object>(), new IdentityHashMap<Object, Object>() };
		for (Map.Entry<Object, Object> e : saved.entrySet())
		{
			if (e.getKey() == AREA)
				continue;
			Object before = e.getValue(), now = e.getKey() instanceof Sheet ? save((Sheet) e.getKey(), (RangeRef2) saved.get(AREA)) : state(e.getKey());
			// Entry maps are compared cell by cell below; any other part has changed when its
			// state is not equal.
			boolean changed = !(before instanceof Map) && !Objects.equals(before, now);
			if (before instanceof Map)
			{
				Map<Long, EntryMover> b = (Map<Long, EntryMover>) before, n = (Map<Long, EntryMover>) now;
				Map<Long, EntryMover> b2 = new HashMap<Long, EntryMover>(), n2 = new HashMap<Long, EntryMover>();
				HashSet<Long> keys = new HashSet<Long>(b.keySet());
				keys.addAll(n.keySet());
				for (Long k : keys)
					if (!same(b.get(k), n.get(k)))
					{
						b2.put(k, b.get(k));
						n2.put(k, n.get(k));
					}
				changed = !b2.isEmpty();
				before = b2;
				now = n2;
			}
			else if (changed && e.getKey() instanceof RowColInfoList)
			{
				// of row (column) runs, only the stretches whose settings changed
				RowColInfoList l = (RowColInfoList) e.getKey();
				List<Object> b2 = new ArrayList<Object>(), n2 = new ArrayList<Object>();
				TreeSet<Integer> cuts = new TreeSet<Integer>();
				for (List<?> list : new List<?>[] { (List<?>) before, (List<?>) now })
					for (Object run : list)
					{
						cuts.add((Integer) ((List<?>) run).get(0));
						cuts.add((Integer) ((List<?>) run).get(1) + 1);
					}
				// Each pair of neighbouring cuts bounds a stretch that no run starts or ends
				// inside, so the stretch has one setting before and one now. Runs 2..4 before and
				// 3..6 now give cuts 2, 3, 5, 7 and stretches 2..2, 3..4, 5..6.
				for (Integer from = cuts.pollFirst(), to; (to = cuts.pollFirst()) != null; from = to)
				{
					List<Object> x = runAt(l, (List<?>) before, from, to - 1), y = runAt(l, (List<?>) now, from, to - 1);
					if (!x.equals(y))
					{
						b2.add(x);
						n2.add(y);
					}
				}
				changed = !b2.isEmpty();
				before = b2;
				now = n2;
			}
			if (changed)
			{
				was[0].put(e.getKey(), before);
				was[1].put(e.getKey(), now);
			}
		}
		return was;
	}

	// the settings of rows (columns) first..last in runs as state keeps them, as one run
	private static List<Object> runAt(RowColInfoList l, List<?> runs, int first, int last)
	{
		// The fields follow state's order: first, last, size, manual, auto size, format, outline
		// level, collapsed, hidden. Rows that no run covers get the list's defaults, and a
		// covering run overwrites every field from index 2 on.
		List<Object> at = new ArrayList<Object>(Arrays.asList(first, last, l.defaultSize, false, l.defaultOption, null, (byte) 0, false, false));
		for (Object run : runs)
			if ((Integer) ((List<?>) run).get(0) <= first && first <= (Integer) ((List<?>) run).get(1))
				for (int k = 2; k < 9; k++)
					at.set(k, ((List<?>) run).get(k));
		return at;
	}

	// whether two entries hold the same: a formula (its value follows), else the value; format, runs
	private static boolean same(EntryMover a, EntryMover b)
	{
		if (a == b || !(a instanceof Cell) || !(b instanceof Cell))
			return a == b;
		Cell x = (Cell) a, y = (Cell) b;
		// Format, value format and runs are compared by identity. The value counts only when there
		// is no formula, since a formula's value follows from it.
		return x.m_format == y.m_format && x.m_valueFormatIndex[0] == y.m_valueFormatIndex[0] && x.m_bWordWrap == y.m_bWordWrap
				&& x.m_runs == y.m_runs && Objects.equals(x.m_formula, y.m_formula) && (x.m_formula != null
				|| x.m_value.m_eType == y.m_value.m_eType && x.m_value.m_nNumber == y.m_value.m_nNumber
				&& Objects.equals(x.m_value.m_text, y.m_value.m_text));
	}

	/** Puts the parts back as changes gave them. */
	@SuppressWarnings("unchecked")
	static void restore(Map<Object, Object> parts)
	{
		for (Map.Entry<Object, Object> e : parts.entrySet())
		{
			Object part = e.getKey();
			if (part instanceof Sheet)
			{
				// This splits the key the way save packed it. The entry put back is a fresh copy,
				// so the saved map stays untouched and can be put back again.
				for (Map.Entry<Long, EntryMover> c : ((Map<Long, EntryMover>) e.getValue()).entrySet())
					put((Sheet) part, (int) (c.getKey() >> 14), (int) (c.getKey() & 0x3fff), undoCopy((Sheet) part, c.getValue()));
				((Sheet) part).m_book.modified(true);
			}
			else if (part instanceof DefinedName)
				((DefinedName) part).setFormula(e.getValue() != null ? ((Formula) e.getValue()).clone(new R.CopyContext()) : null);
			else if (part instanceof RangeAnchor)
			{
				RangeAnchor a = (RangeAnchor) part;
				List<?> v = (List<?>) e.getValue();
				a.set((Integer) v.get(0), (Integer) v.get(1), (Integer) v.get(2), (Integer) v.get(3));
				// The anchor leaves the sheet it is on now and joins the saved one. A saved sheet
				// of null leaves it on no sheet.
				if (a.getSheet() != null)
					a.deleteAnchor(a.getSheet(), false);
				if (v.get(4) != null)
					a.insertAnchor((Sheet) v.get(4), false);
				a.onChanged();
			}
			else if (part instanceof ShapeContainer)
			{
				// a sheet's shapes: those that went come back, those that came go
				GroupShape g = ((ShapeContainer) part).getPatriarchGroupShape();
				// The current shapes are marked deleted and removed, then the saved ones are added
				// back in their saved order and unmarked.
				for (int k = 0; k < g.getShapeCount(); k++)
					g.getShapeImpl(k).deleted = true;
				g.m_shapes.delete(0, g.getShapeCount());
				for (Object sh : (List<?>) e.getValue())
				{
					((app.props.ShapeBase) sh).deleted = false;
					g.addShape((app.props.ShapeBase) sh, g.getShapeCount());
				}
				g.invalidateObjLayout();
			}
			else if (part instanceof app.props.ShapeBase)
			{
				app.props.ShapeBase sh = (app.props.ShapeBase) part;
				List<?> v = (List<?>) e.getValue();
				int i = 0;
				if (sh.getClientAnchorReadOnly() instanceof CellAnchor)
				{
					CellAnchor a = (CellAnchor) sh.getClientAnchor();
					a.set((Integer) v.get(1), (Integer) v.get(0), (Integer) v.get(3), (Integer) v.get(2));
					a.m_nR1 = (Short) v.get(4);
					a.m_nC1 = (Short) v.get(5);
					a.m_nR2 = (Short) v.get(6);
					a.m_nC2 = (Short) v.get(7);
					sh.releaseClientAnchor();
					// The first 8 fields hold the cell anchor, so the formulas start after them;
					// without a cell anchor they start at 0.
					i = 8;
				}
				ShapeClientData cd = clientData(sh);
				// Only the tokens are replaced, so each formula container keeps its own formula
				// object.
				for (int j = 0; i < v.size() && j < cd.getFormulaCount(); i++, j++)
					if (v.get(i) != null && cd.getFormulaContainer(j) != null)
						cd.getFormulaContainer(j).getFormula().m_tokens = ((Formula) v.get(i)).clone(null).m_tokens;
			}
			else
			{
				RowColInfoList l = (RowColInfoList) part;
				for (Object o : (List<?>) e.getValue())
				{
					List<?> i = (List<?>) o;
					int first = (Integer) i.get(0), last = (Integer) i.get(1);
					l.setSize(first, last, (Integer) i.get(2), (Boolean) i.get(3), (Boolean) i.get(4));
					l.setFormat(first, last, (FormatImpl) i.get(5));
					l.setOutlineLevel(first, last, (Byte) i.get(6), (Boolean) i.get(7));
					l.setHiddenRange(first, last, (Boolean) i.get(8));
				}
			}
		}
	}

	// ---- sort

	/**
	 * Sorts the rows of an area (byRows false: its columns) by keys, each the 1-based number of a
	 * column (row) of the area; a negative key sorts that key the other way. Numbers come before
	 * texts, texts (in the book's collation, ignoring case) before logicals, then errors; empty
	 * cells go last either way.
	 */
	static void sort(Sheet s, int r1, int c1, int r2, int c2, boolean byRows, boolean descending, int[] keys, int nKeys)
			throws CellException
	{
		checkUnlocked(s, r1, c1, r2, c2);
		// With byRows each line is a column of the area and a key picks one of its rows. Without
		// it, each line is a row and a key picks a column. A key of 0 or one past the line's
		// length is refused.
		int n = byRows ? c2 - c1 + 1 : r2 - r1 + 1, len = byRows ? r2 - r1 + 1 : c2 - c1 + 1;
		for (int k = 0; k < nKeys; k++)
			if (keys[k] == 0 || Math.abs(keys[k]) > len)
				throw new ChartElement();
		ArrayList<EntryMover[]> lines = new ArrayList<EntryMover[]>();
		for (int i = 0; i < n; i++)
		{
			EntryMover[] line = new EntryMover[len];
			for (int j = 0; j < len; j++)
				line[j] = byRows ? get(s, r1 + j, c1 + i) : get(s, r1 + i, c1 + j);
			lines.add(line);
		}
		StringComparator strings = s.m_book.getGroup().getStringComparator();
		// List.sort is stable, so lines that are equal on every key keep their order.
		lines.sort(new Comparator<EntryMover[]>()
		{
			public int compare(EntryMover[] a, EntryMover[] b)
			{
				for (int k = 0; k < nKeys; k++)
				{
					int j = Math.abs(keys[k]) - 1;
					CellValue va = a[j] instanceof Cell ? ((Cell) a[j]).m_value : null;
					CellValue vb = b[j] instanceof Cell ? ((Cell) b[j]).m_value : null;
					boolean ea = va == null || va.isEmpty(), eb = vb == null || vb.isEmpty();
					if (ea || eb)
					{
						// Empty cells are placed last before the direction is applied, so they
						// stay last when descending.
						if (ea != eb)
							return ea ? 1 : -1;
						continue;
					}
					int d = SheetCells.compare(va, vb, strings);
					// A negative key turns the direction once more: descending with key -2 sorts
					// on the second cell ascending.
					if (d != 0)
						return descending != keys[k] < 0 ? -d : d;
				}
				return 0;
			}
		});
		for (int i = 0; i < n; i++)
			for (int j = 0; j < len; j++)
				if (byRows)
					put(s, r1 + j, c1 + i, lines.get(i)[j]);
				else
					put(s, r1 + i, c1 + j, lines.get(i)[j]);
		s.m_book.modified(true);
	}

	static int compare(CellValue a, CellValue b, StringComparator strings)
	{
		int ta = a.getType(), tb = b.getType();
		// Values of different types are ordered by type code alone.
		if (ta != tb)
			return ta < tb ? -1 : 1;
		if (ta == CellValue.eText)
			return strings.compare(a.m_text.toCharArray(), a.m_text.length(), b.m_text.toCharArray(), b.m_text.length(), true);
		return Double.compare(a.getNumber(), b.getNumber());
	}

	// ---- tab-separated text

	/** The area as lines of tab-separated fields: the values, or the entries (formulas) unless values. */
	static String getText(Sheet s, int r1, int c1, int r2, int c2, boolean values) throws CellException
	{
		TextBuffer out = new TextBuffer();
		// Columns stop at the sheet's last column for every row, so all lines have the same number
		// of fields.
		for (int r = r1, last = Math.min(r2, s.getLastRow()), lc = Math.min(c2, s.getLastCol()); r <= last; r++)
		{
			for (int c = c1; c <= lc; c++)
			{
				if (c > c1)
					out.append('\t');
				String t = values ? s.getFormattedText(r, c) : s.getEntry(r, c);
				// A field holding a tab, a break or a quote is quoted, with its quotes doubled:
				// a"b becomes "a""b".
				if (t.indexOf('\t') >= 0 || t.indexOf('\n') >= 0 || t.indexOf('"') >= 0)
					t = '"' + t.replace("\"", "\"\"") + '"';
				out.append(t);
			}
			out.append("\r\n");
		}
		return out.toString();
	}

	/** Splits tab-separated text into lines of fields; a field in quotes may hold tabs, breaks and "". */
	static ArrayList<ArrayList<String>> split(String text)
	{
		ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
		ArrayList<String> line = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		int i = 0, n = text.length();
		while (i < n)
		{
			char ch = text.charAt(i++);
			// A quote opens a quoted field only at the start of a field; anywhere else it is kept
			// as a character.
			if (ch == '"' && field.length() == 0)
			{
				// Inside quotes, a doubled quote adds one quote, since the first is stepped over
				// by i++. A single quote ends the field, and a missing closing quote runs the
				// field to the end of the text.
				while (i < n && (text.charAt(i) != '"' || (i + 1 < n && text.charAt(i + 1) == '"' && i++ >= 0)))
					field.append(text.charAt(i++));
				i++;
			}
			else if (ch == '\t')
			{
				line.add(field.toString());
				field.setLength(0);
			}
			else if (ch == '\r' || ch == '\n')
			{
				// \r\n counts as one break, and a lone \r or \n counts as one too.
				if (ch == '\r' && i < n && text.charAt(i) == '\n')
					i++;
				line.add(field.toString());
				field.setLength(0);
				lines.add(line);
				line = new ArrayList<String>();
			}
			else
				field.append(ch);
		}
		// A break at the end of the text adds no empty line, and empty text gives no lines.
		if (field.length() > 0 || !line.isEmpty())
		{
			line.add(field.toString());
			lines.add(line);
		}
		return lines;
	}

	/**
	 * Puts tab-separated text into the sheet from the range's first cell and sets the range to the
	 * cells it covers. Each field is entered as typed, or with values as a constant (a text that
	 * would read as a formula stays text).
	 */
	static void setText(Sheet s, String text, RangeRef range, boolean values) throws CellException
	{
		ArrayList<ArrayList<String>> lines = split(text);
		int r1 = range.getRow1(), c1 = range.getCol1(), cols = 1;
		for (ArrayList<String> line : lines)
			cols = Math.max(cols, line.size());
		// Even empty text covers one cell, so the range is at least one row by one column.
		int r2 = r1 + Math.max(lines.size(), 1) - 1, c2 = c1 + cols - 1;
		if (r2 > RangeRef2.MAX_ROW || c2 > RangeRef2.MAX_COL)
			throw new ChartElement();
		checkUnlocked(s, r1, c1, r2, c2);
		for (int r = 0; r < lines.size(); r++)
			for (int c = 0; c < lines.get(r).size(); c++)
			{
				String f = lines.get(r).get(c);
				// With values, a field that starts with = goes in as text.
				if (values && f.startsWith("="))
					s.setText(r1 + r, c1 + c, f);
				else
					s.setEntry(r1 + r, c1 + c, f);
			}
		range.setRow2(r2);
		range.setCol2(c2);
	}
}
