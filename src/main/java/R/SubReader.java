package R;

import com.mirafen.CellException;

/**
 * A reader of the records of one part of a book that the book reader hands on: read takes a
 * record of its part (true) or leaves it (false); onBookFinished ends the book.
 */
public interface SubReader {
	/**
	 * True means the record belongs to this reader and was taken; false leaves it for others.
	 */
	boolean read(int recordType, Sheet sheet) throws Exception;

	void onBookFinished() throws CellException;
}
