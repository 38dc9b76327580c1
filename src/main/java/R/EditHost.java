/*
 * Declares what an editing host must report: cell-edit state, its text area, focus and font
 * formatting.
 */
package R;

import incell.InCellTextArea;

public interface EditHost
{
    boolean isCellEdit();
    
    InCellTextArea getMFTextArea();
    
    void requestFocus();
    
    boolean usesFontFormat();
}
