package text.collation;

import com.mirafen.CellException;

/**
 * Base of the exporters: their errors, and codec classes loaded by name.
 */
public class CellExporter {
	/** A bad argument. */
	protected static void throwBadArgument() throws CellException {
		// The code is 37, the same as eGeneric.
		throw new ChartElement();
	}

	/** The export failed. */
	protected static void throwGeneral() throws CellException {
		throw new CellException(ChartElement.eGeneric);
	}

	protected static void throwSXException(short code) throws CellException {
		throw new CellException(code);
	}

	/**
	 * The codec class that a format names by its class name; null when no class has that name
	 * (a MIME type or a symbolic name such as "JPEG" names none).
	 */
	protected static Class<?> loadCodecClass(String formatType) {
		try {
			// forName also initializes the class it finds.
			return Class.forName(formatType);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
