/*
 * Callbacks for hyperlink clicks, starting, ending or cancelling a cell edit, and single or double
 * object clicks.
 */
package R;

import com.mirafen.GRObject;

import text.collation.TextBuffer;

public interface SheetEditListener extends BookElement {
	boolean hyperlinkClicked(String dest, int iRow);

	boolean startEdit(TextBuffer text, boolean isFormula);

	boolean endEdit(TextBuffer text, boolean notify);

	void cancelEdit();

	void objectClicked(GRObject grObject);

	void objectDblClicked(GRObject grObject);
}
