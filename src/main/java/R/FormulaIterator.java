/*
 * Walks every formula on a sheet in three phases: cell formulas row by row, then the two formulas
 * of each conditional format, then each drawing shape's formula containers. Cursor fields hold the
 * position between calls. `first` resets every cursor and must run before `next`. Each call
 * returns true with `getFormulaContainer` set, or false once all phases are done; with
 * `cellsOnly`, only the cells are walked. `getCell` is null after the cell phase.
 */
package R;

import app.props.ShapeBase;

public final class FormulaIterator
{
	private boolean cellsOnly;
	private Sheet sheet;

	private int col;
	private int lastCol = -1;
	private int row;
	private int lastRow = -1;
	private RowImpl rowImpl;

	private int objectCount = -1;
	private int objectIndex;
	private int shapesInObject = -1;
	private int shapeIndex;
	private int slot;
	private ConditionalFormatCollection objectCollection;
	private ConditionalFormat shapeFormat;

	private int drawingShapeCount = -1;
	private ShapeClientData shapeData;
	private int drawingIndex;
	private int formulaCount = -1;
	private int formulaIndex;

	private FormulaContainer current;

	private EntryMover cell;

	public boolean first(Sheet sheetSrc, boolean cellsOnlyArg)
	{
		this.sheet = sheetSrc;
		this.cellsOnly = cellsOnlyArg;

		// With `col` and `lastCol` both at -1, the first `next` skips straight to loading row 0.
		this.col = -1;
		this.lastCol = -1;
		this.row = -1;
		// `lastRow` is inclusive, since the loop runs while `row <= lastRow`.
		this.lastRow = sheet.getRow2();

		this.objectIndex = -1;
		this.objectCount = sheet.getConditionalFormatInfoCount();
		this.shapeIndex = -1;
		this.shapesInObject = -1;
		// `slot` at 2 and the counts at -1 make the later phases fall through to loading their
		// first object.
		this.slot = 2;

		this.drawingIndex = -1;
		this.drawingShapeCount = sheet.hasDrawing() ?
			sheet.getDrawingImpl().getShapeCount() : 0;
		this.formulaIndex = -1;
		this.formulaCount = -1;

		return next();
	}

	public final FormulaContainer getFormulaContainer()
	{
		return current;
	}

	public final EntryMover getCell()
	{
		return cell;
	}

	public final int getRow()
	{
		return row;
	}

	public final int getCol()
	{
		return col;
	}

	public boolean next()
	{
		while (row <= lastRow)
		{
			while (++col <= lastCol)
			{
				EntryMover e = rowImpl.getCell(col);
				if (e != null && e.isFormula())
				{
					cell = e;
					current = (FormulaContainer)e;
					return true;
				}
			}

			if (++row <= lastRow)
			{
				this.rowImpl = sheet.getRow(row);
				// A null row leaves `col` past `lastCol`, so that row yields nothing.
				if (rowImpl != null)
				{
					lastCol = rowImpl.getColCount() - 1;
					col = -1;
				}
			}
		}

		cell = null;

		if (cellsOnly)
			return false;

		// Iterate through each Conditional Format formula.
		while (objectIndex < objectCount)
		{
			while (shapeIndex < shapesInObject)
			{
				// `slot` 0 means a format was just loaded. The increment to 1 reads `m_formula1`,
				// the next call's increment to 2 reads `m_formula2`, and 3 moves on to the next
				// format.
				while (++slot <= 2)
				{
					ConditionalFormat.CalcFormulaContainerImpl obj = (slot != 1) ?
						shapeFormat.m_formula2 : shapeFormat.m_formula1;
					if (obj != null)
					{
						current = obj;
						return true;
					}
				}

				if (++shapeIndex < shapesInObject)
				{
					shapeFormat = objectCollection.getConditionalFormat(
						shapeIndex);

					// A null format leaves `slot` at 3, so it is skipped.
					if (shapeFormat != null)
						slot = 0;
				}

			}

			if (++objectIndex < objectCount)
			{
				objectCollection = sheet.getConditionalFormatInfo(objectIndex);

				// A null collection keeps `shapeIndex` at `shapesInObject`, so it is skipped.
				if (objectCollection != null)
				{
					shapesInObject = objectCollection.getConditionalFormatCount();
					shapeIndex = -1;
					slot = 2;
				}
			}
		}

		// Iterate through each formula of the drawing shapes.
		while (drawingIndex < drawingShapeCount)
		{
			while (++formulaIndex < formulaCount)
			{
				FormulaContainer fc = shapeData.getFormulaContainer(formulaIndex);
				if (fc != null)
				{
					current = fc;
					return true;
				}
			}
			if (++drawingIndex < drawingShapeCount)
			{
				ShapeBase shape = sheet.getDrawingImpl().getShapeImpl(
					drawingIndex);
				// A shape with no client data keeps the old `formulaIndex` at `formulaCount`, so
				// it yields nothing.
				if (shape != null)
				{
					shapeData = shape.m_cd;
					if (shapeData != null)
					{
						formulaCount = shapeData.getFormulaCount();
						formulaIndex = -1;
					}
				}
			}
		}


		return false;
	}
}
