/*
 * A drag tool that accepts a hit only while the sheet view is in scroll mode; down, move and up
 * accept without acting.
 */
package R;

import ui.DragTool;

class ScrollTool extends DragTool implements RecordSource
{
    @Override
	public boolean down() {
        return true;
    }
    
    @Override
	public boolean hit() {
    	final SheetController sheetWindow = (SheetController)owner;
        return ((SheetView)this.getView()).m_bInScrollMode;
    }
    
    @Override
	public boolean move() {
        return true;
    }
    
    @Override
	public boolean up() {
        return true;
    }
    
    ScrollTool(final SheetController sheetWnd) {
        super(sheetWnd, (short)19, true);
    }
}
