package R;

import com.mirafen.CellException;

public abstract class AxisDirection {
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
		int getIndex(CellAddress cell) {
			return cell.getRow();
		}

		@Override
		boolean isInvalid(CellAddress cell) {
			return cell.isRowInvalid();
		}

		@Override
		int addIndex(MutableCellAddress cell, int rNr) {
			return cell.addRow(rNr);
		}

		@Override
		int decIndex(MutableCellAddress cell) {
			return cell.decRow();
		}

		@Override
		int incIndex(MutableCellAddress cell) {
			return cell.incRow();
		}

		@Override
		void setIndex(MutableCellAddress cell, int rNr) {
			cell.setRow(rNr);
		}

		@Override
		boolean isWithin(RangeAddress range, int iRow1, int iRow2) {
			return range.isWithinRows(iRow1, iRow2);
		}

		@Override
		int getFirst(RangeAddress range) {
			return range.getRow1();
		}

		@Override
		int getLast(RangeAddress range) {
			return range.getRow2();
		}

		@Override
		int getCount(RangeAddress range) {
			return range.getNrRows();
		}

		@Override
		boolean isSingle(RangeAddress range) {
			return range.isSingleRow();
		}

		@Override
		boolean isWhole(RangeAddress range) {
			return range.isWholeRows();
		}

		@Override
		void checkRange(MutableRangeAddress range, int iRow1, int iRow2) throws CellException {
			range.checkRows(iRow1, iRow2);
		}

		@Override
		void setFirst(MutableRangeAddress range, int rNr1) {
			range.setRow1(rNr1);
		}

		@Override
		void setLast(MutableRangeAddress range, int rNr2) {
			range.setRow2(rNr2);
		}

		@Override
		void setRange(MutableRangeAddress range, int rNr1, int rNr2) {
			range.setRows(rNr1, rNr2);
		}

		@Override
		void clear(MutableRangeAddress range) {
			range.resetRows();
		}
	};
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
		int getIndex(CellAddress cell) {
			return cell.getCol();
		}

		@Override
		boolean isInvalid(CellAddress cell) {
			return cell.isColInvalid();
		}

		@Override
		int addIndex(MutableCellAddress cell, int cNr) {
			return cell.addCol(cNr);
		}

		@Override
		int decIndex(MutableCellAddress cell) {
			return cell.decCol();
		}

		@Override
		int incIndex(MutableCellAddress cell) {
			return cell.incCol();
		}

		@Override
		void setIndex(MutableCellAddress cell, int cNr) {
			cell.setCol(cNr);
		}

		@Override
		boolean isWithin(RangeAddress range, int iCol1, int iCol2) {
			return range.isWithinCols(iCol1, iCol2);
		}

		@Override
		int getFirst(RangeAddress range) {
			return range.getCol1();
		}

		@Override
		int getLast(RangeAddress range) {
			return range.getCol2();
		}

		@Override
		int getCount(RangeAddress range) {
			return range.getNrCols();
		}

		@Override
		boolean isSingle(RangeAddress range) {
			return range.isSingleCol();
		}

		@Override
		boolean isWhole(RangeAddress range) {
			return range.isWholeCols();
		}

		@Override
		void checkRange(MutableRangeAddress range, int iCol1, int iCol2) throws CellException {
			range.checkCols(iCol1, iCol2);
		}

		@Override
		void setFirst(MutableRangeAddress range, int cNr1) {
			range.setCol1(cNr1);
		}

		@Override
		void setLast(MutableRangeAddress range, int cNr2) {
			range.setCol2(cNr2);
		}

		@Override
		void setRange(MutableRangeAddress range, int cNr1, int cNr2) {
			range.setCols(cNr1, cNr2);
		}

		@Override
		void clear(MutableRangeAddress range) {
			range.resetCols();
		}
	};

	private AxisDirection() {
	}

	public abstract boolean isRows();

	public abstract AxisDirection other();

	abstract int getIndex(CellAddress cell);

	abstract boolean isInvalid(CellAddress cell);

	abstract int addIndex(MutableCellAddress cell, int amount);

	abstract int decIndex(MutableCellAddress cell);

	abstract int incIndex(MutableCellAddress cell);

	abstract void setIndex(MutableCellAddress cell, int index);

	abstract boolean isWithin(RangeAddress range, int first, int last);

	abstract int getFirst(RangeAddress range);

	abstract int getLast(RangeAddress range);

	abstract int getCount(RangeAddress range);

	abstract boolean isSingle(RangeAddress range);

	abstract boolean isWhole(RangeAddress range);

	abstract void checkRange(MutableRangeAddress range, int first, int last) throws CellException;

	abstract void setFirst(MutableRangeAddress range, int index);

	abstract void setLast(MutableRangeAddress range, int index);

	abstract void setRange(MutableRangeAddress range, int first, int last);

	abstract void clear(MutableRangeAddress range);
}
