package R;

/**
 * Cells on the clipboard. Comes with the clipboard issue.
 */
public class ClipboardData {
	public void copy(SheetView view) throws com.mirafen.CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public void cut(SheetView view) throws com.mirafen.CellException {
		throw new UnsupportedOperationException("not joined yet");
	}

	public static boolean canEditPaste(SheetView view) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public static boolean isTextOnly(SheetView view) {
		throw new UnsupportedOperationException("not joined yet");
	}

	public static void paste(SheetView view, String text) {
		throw new UnsupportedOperationException("not joined yet");
	}
}
