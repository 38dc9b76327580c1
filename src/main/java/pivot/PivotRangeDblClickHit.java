/*
 * Detects a double-click inside one area of a pivot range and runs the range's double-click
 * action. The view then switches to the sheet just before the active one. hit scans ranges from
 * last to first and needs the sheet to allow permission 8192. It fails as soon as the cell lies in
 * an excluded region. Otherwise it accepts a cell in the area's selection area if that range
 * allows double-clicks.
 */
package pivot;

import R.AreaRegion;
import view.ContextKind;
import view.HitHandler;
import R.Sheet;

class PivotRangeDblClickHit extends HitHandler {
    private SheetContext context;

    private PivotRange pivotRange;
    private short areaType;
    private int areaIndex;

    PivotRangeDblClickHit(SheetContext con, short areaType) {
        super(con.getView(), (short) 22, false);
        context = con;
        this.areaType = areaType;
    }

    @Override
    public boolean hit() {
        if (!context.getView().getSheet().isAllowed(8192)) {
            return false;
        }

        Sheet sheet = context.getView().getSheet();
        int count = sheet.getPivotRangeCount();

        while (count -- > 0) {
            pivotRange = sheet.getPivotRangeImpl(count);
            PivotArea area = pivotRange.getArea(areaType);
            AreaRegion region = area.getExcludedRegion();

            // A cell in any excluded region ends the search with no hit, even when a range later
            // in the scan would contain it.
            for (areaIndex = region.getAreaCount(); areaIndex-- > 0;) {
                if (region.getArea(areaIndex).contains(hitCell.getRow(), hitCell.getCol())) {
                    return false;
                }
            }

            if (area.getSelectionArea().contains(hitCell.getRow(), hitCell.getCol())) {
                return pivotRange.allowsDblClick();
            }
        }

        return false;
    }

    @Override
    public boolean dblClk() {
        contextKind = ContextKind.eContextPivotRange;
        // When the action reports failure the active sheet is left as it is.
        if (!performAction(PivotEvent.Action.eActionDblClick)) {
            return false;
        }
        // the detail sheet went in before the table's sheet: the view shows it
        Sheet sheet = context.getActiveSheetView().getSheet();
        context.getActiveSheetView().setSheet(sheet.getBook().getSheet(sheet.getSheetNumber() - 1));
        return true;
    }
}
