package core;

import java.io.IOException;

/**
 * A file could not be read: its contents are not what the reader expects.
 */
public class ReadException extends IOException {
	/**
	 * An IOException, so it passes through the readers' throws clauses.
	 */
	public ReadException(String message) {
		super(message);
	}
}
