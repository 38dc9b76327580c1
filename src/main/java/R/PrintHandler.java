package R;

import text.collation.PrintException;

/**
 * Prints the sheet of a view. Comes with the printing issue.
 */
public class PrintHandler {
	public PrintHandler(SheetView view, boolean preview, Object mediaset) throws PrintException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void filePrint(boolean showDialog) throws PrintException {
		throw new UnsupportedOperationException("not joined yet");
	}
}
