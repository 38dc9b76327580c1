package R;

/**
 * 
 * Hyperlink interface.  
 *
 */
public interface HyperlinkInfo
{
    /**
     * Return hyperlink type.
     */
    int getType();
    
    /**
     * Return the actual hyperlink string.  This is generally the target of the hyperlink.<br>
     */
    String getLinkString();
    
    /**
     * Return the hyperlink tooltip string.
     */
    String getToolTipString();
    
    /**
     * Return the hyperlink range.
     */
    String getRange();
}
