package R;

import com.mirafen.CellException;

/**
 * The public view of a range: the entry of its first cell, and setting an entry into every cell
 * of it.
 */
public interface RangeApi
{
	String getEntry() throws CellException;

	void setEntry(String entry) throws CellException;
}
