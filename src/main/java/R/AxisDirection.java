/*
 * Lets one piece of range code work on either rows or columns: ROWS and COLUMNS are the only two
 * instances, and each maps every axis-neutral operation on a CellPosition, RangeRef2 or Area onto
 * that type's row or column method. Callers pick an axis once and pass it around, using other() to
 * reach the crossing axis, so a routine that moves or resizes along one axis can be written once
 * instead of twice.
 */
package R;

import com.mirafen.CellException;

public abstract class AxisDirection {
	/**
	 * Row axis: index, bounds and count come from the row fields of the cell or range.
	 */
	public static final AxisDirection ROWS = new AxisDirection() {
		@Override
		public boolean isRows() {
			return true;
		}

		@Override
		public AxisDirection other() {
			return AxisDirection.COLUMNS;
		}

		@Override
		int getIndex(CellPosition cell) {
			return cell.getRow();
		}

		@Override
		boolean isInvalid(CellPosition cell) {
			return cell.isRowInvalid();
		}

		@Override
		int addIndex(CellPosition cell, int rNr) {
			return cell.addRow(rNr);
		}

		@Override
		int decIndex(CellPosition cell) {
			return cell.decRow();
		}

		@Override
		int incIndex(CellPosition cell) {
			return cell.incRow();
		}

		@Override
		void setIndex(CellPosition cell, int rNr) {
			cell.setRow(rNr);
		}

		@Override
		boolean isWithin(RangeRef2 range, int iRow1, int iRow2) {
			return range.isWithinRows(iRow1, iRow2);
		}

		@Override
		int getFirst(RangeRef2 range) {
			return range.getRow1();
		}

		@Override
		int getLast(RangeRef2 range) {
			return range.getRow2();
		}

		@Override
		int getCount(RangeRef2 range) {
			return range.getNrRows();
		}

		@Override
		boolean isSingle(RangeRef2 range) {
			return range.isSingleRow();
		}

		@Override
		boolean isWhole(RangeRef2 range) {
			return range.isWholeRows();
		}

		@Override
		void checkRange(Area range, int iRow1, int iRow2) throws CellException {
			range.checkRows(iRow1, iRow2);
		}

		@Override
		void setFirst(Area range, int rNr1) {
			range.setRow1(rNr1);
		}

		@Override
		void setLast(Area range, int rNr2) {
			range.setRow2(rNr2);
		}

		@Override
		void setRange(Area range, int rNr1, int rNr2) {
			range.setRows(rNr1, rNr2);
		}

		@Override
		void clear(Area range) {
			range.resetRows();
		}
	};
	/**
	 * Column axis, the mirror of ROWS, reading and writing the column fields instead; other() of
	 * each returns the other, so other().other() is the same axis.
	 */
	public static final AxisDirection COLUMNS = new AxisDirection() {
		@Override
		public boolean isRows() {
			return false;
		}

		@Override
		public AxisDirection other() {
			return AxisDirection.ROWS;
		}

		@Override
		int getIndex(CellPosition cell) {
			return cell.getCol();
		}

		@Override
		boolean isInvalid(CellPosition cell) {
			return cell.isColInvalid();
		}

		@Override
		int addIndex(CellPosition cell, int cNr) {
			return cell.addCol(cNr);
		}

		@Override
		int decIndex(CellPosition cell) {
			return cell.decCol();
		}

		@Override
		int incIndex(CellPosition cell) {
			return cell.incCol();
		}

		@Override
		void setIndex(CellPosition cell, int cNr) {
			cell.setCol(cNr);
		}

		@Override
		boolean isWithin(RangeRef2 range, int iCol1, int iCol2) {
			return range.isWithinCols(iCol1, iCol2);
		}

		@Override
		int getFirst(RangeRef2 range) {
			return range.getCol1();
		}

		@Override
		int getLast(RangeRef2 range) {
			return range.getCol2();
		}

		@Override
		int getCount(RangeRef2 range) {
			return range.getNrCols();
		}

		@Override
		boolean isSingle(RangeRef2 range) {
			return range.isSingleCol();
		}

		@Override
		boolean isWhole(RangeRef2 range) {
			return range.isWholeCols();
		}

		@Override
		void checkRange(Area range, int iCol1, int iCol2) throws CellException {
			range.checkCols(iCol1, iCol2);
		}

		@Override
		void setFirst(Area range, int cNr1) {
			range.setCol1(cNr1);
		}

		@Override
		void setLast(Area range, int cNr2) {
			range.setCol2(cNr2);
		}

		@Override
		void setRange(Area range, int cNr1, int cNr2) {
			range.setCols(cNr1, cNr2);
		}

		@Override
		void clear(Area range) {
			range.resetCols();
		}
	};

	/**
	 * Private, so no code outside this file can add a third axis, and axes may be compared with
	 * ==.
	 */
	private AxisDirection() {
	}

	public abstract boolean isRows();

	public abstract AxisDirection other();

	abstract int getIndex(CellPosition cell);

	abstract boolean isInvalid(CellPosition cell);

	/**
	 * Returns whatever the cell's addRow or addCol returns for the given amount; incIndex and
	 * decIndex follow the same pattern.
	 */
	abstract int addIndex(CellPosition cell, int amount);

	abstract int decIndex(CellPosition cell);

	abstract int incIndex(CellPosition cell);

	abstract void setIndex(CellPosition cell, int index);

	/**
	 * The answer comes from isWithinRows or isWithinCols on the range, given first and last on
	 * this axis.
	 */
	abstract boolean isWithin(RangeRef2 range, int first, int last);

	abstract int getFirst(RangeRef2 range);

	abstract int getLast(RangeRef2 range);

	abstract int getCount(RangeRef2 range);

	abstract boolean isSingle(RangeRef2 range);

	abstract boolean isWhole(RangeRef2 range);

	/**
	 * Delegates to checkRows or checkCols, which may throw CellException for the given first and
	 * last indices.
	 */
	abstract void checkRange(Area range, int first, int last) throws CellException;

	abstract void setFirst(Area range, int index);

	abstract void setLast(Area range, int index);

	/**
	 * Sets both ends in one call through setRows or setCols, rather than separate setFirst and
	 * setLast calls.
	 */
	abstract void setRange(Area range, int first, int last);

	abstract void clear(Area range);
}
