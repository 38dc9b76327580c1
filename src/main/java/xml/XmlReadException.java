package xml;

/**
 * Malformed XML met by an XmlReader. It is unchecked so that it can leave the iterations of
 * childElements and attributes.
 */
public class XmlReadException extends RuntimeException {
	public XmlReadException(Throwable cause) {
		// The parser's exception is kept as the cause.
		super(cause);
	}
}
