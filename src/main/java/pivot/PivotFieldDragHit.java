/*
 * A hit handler that finds a press on a field button in a pivot range's field area and selects
 * that field, or adds it to the pivot selection when Ctrl extends it. hit scans the sheet's ranges
 * and stores the range, field area, field index, item area and offset it matched. down relies on
 * those fields, so it needs a successful hit first. Direction 1 indexes fields by row and offsets
 * by column, and any other direction swaps the two.
 */
package pivot;

import view.ContextKind;
import R.Selection;
import R.Sheet;

class PivotFieldDragHit extends PivotHitBase {
    private short direction;

    private PivotRange pivotRange;
    private PivotFieldArea fieldArea;

    private int index;
    private PivotItemArea itemArea;

    private int offset;

    private boolean extendSelection;

    PivotFieldDragHit(SheetContext con, short direction) {
        // Direction 1 registers hit type 26, and any other direction registers 27.
        super(con, direction != 1 ? (short) 27 : (short) 26, ContextKind.eContextPivotRange);
        this.direction = direction;
    }

    @Override
    public boolean hit() {
        if (canHit()) {
            extendSelection = isControlDown() && sheetContext.getPivotView().getSelection().hasSelection();

            Sheet sheet = sheetContext.getView().getSheet();
            // Without an extended selection, a hit needs Ctrl up and a click in the leading part
            // of the cell. For directions other than 1 the fractional row must be at most 0.4, so
            // row 5.3 passes and 5.6 fails. For direction 1 the fractional column must be at most
            // 0.25.
            if (extendSelection || !(direction != 1 ? hitCell.getRowEx() - hitCell.getRow() > 0.4 : hitCell.getColEx() - hitCell.getCol() > 0.25) && !isControlDown()) {
                int count = sheet.getPivotRangeCount();
                // Ranges are scanned from last to first, and the first one whose field area
                // contains the cell decides the hit.
                while (count-- > 0) {
                    pivotRange = sheet.getPivotRangeImpl(count);
                    fieldArea = pivotRange.getFieldArea(direction);

                    index = direction != 1 ? hitCell.getCol() - pivotRange.getFirstCol() :
                            hitCell.getRow() - pivotRange.getFirstRow();

                    if (index >= 0 && index < fieldArea.getFieldCount()) {
                        itemArea = fieldArea.getField(index);

                        offset = direction != 1 ?
                                hitCell.getRow() - pivotRange.getFirstRow() + fieldArea.getOffset() :
                                hitCell.getCol() - pivotRange.getFirstCol() + fieldArea.getOffset();

                        // Offset 0 is accepted even for a field with no items, and any other
                        // offset must be below the item count.
                        if (offset >= 0 && (offset == 0 || offset < itemArea.getItemCount())) {
                            return true;
                        }
                    }
                }
            }
        }

        // Clearing on failure leaves no range or area from an earlier scan in place.
        pivotRange = null;
        fieldArea = null;
        itemArea = null;
        return false;
    }

    @Override
    public boolean down() {
        Selection selection = getSSView().getSelection();
        PivotSelection pivotSelection = sheetContext.getPivotView().getSelection();
        this.fieldArea.setActiveIndex(offset);
        // Button 1 always changes the selection. Other buttons change it only when the cell is
        // outside the sheet selection, so an existing selection survives them.
        if (getButton() == 1 || !selection.contains(hitCell.getRow(), hitCell.getCol())) {
            if (extendSelection) {
                pivotSelection.addToSelection(this.fieldArea, index, offset);
            } else {
                pivotSelection.select(this.fieldArea, index, offset);
            }
        }

        super.down();
        return true;
    }
}
