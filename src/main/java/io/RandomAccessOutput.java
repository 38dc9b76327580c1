package io;

import java.io.IOException;

/**
 * Byte output with a position that can be moved back, so that a length written first can be
 * filled in later. release ends the writing.
 */
public interface RandomAccessOutput {
	public void write(byte[] buffer, int off, int len) throws IOException;

	public long getPosition() throws IOException;

	/**
	 * Later writes go to pos, for example back to a length to fill it in.
	 */
	public void seek(long pos) throws IOException;

	/**
	 * The writing ends here; nothing is written after it.
	 */
	public void release() throws IOException;
}
