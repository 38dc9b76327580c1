package R;

import edit.MFTextArea;

/**
 * Host of a text edit; reports cell editing and font-format use.
 */
public interface EditHost
{
    boolean isCellEdit();
    
    MFTextArea getMFTextArea();
    
    void requestFocus();
    
    boolean usesFontFormat();
}
